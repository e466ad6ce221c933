package alrirex.thaumicattempts.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's copy of each player's amber count, as last sent by the server.
 */
public final class TAGemCountCache {
    private static final Map<UUID, Integer> CLIENT_AMBER = new ConcurrentHashMap<>();

    private TAGemCountCache() {
    }

    /** A null id is ignored. */
    public static void setClientAmberCount(UUID playerId, int count) {
        if (playerId != null) CLIENT_AMBER.put(playerId, count);
    }

    /** Players never reported read as 0. */
    public static int getClientAmberCount(UUID playerId) {
        Integer count = playerId == null ? null : CLIENT_AMBER.get(playerId);
        return count == null ? 0 : count;
    }
}

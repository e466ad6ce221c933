/*
 * Holds the ward values the client last received. update writes all four; the getters read them
 * back. Each field is volatile, so a write made on one thread is visible to reads on another.
 * Before the first update the ward reads as inactive with zeros.
 */
package alrirex.thaumicattempts.client;

/**
 * The runic ward's state as last sent by the server (S2C_RunicWardState); RunicWardHud draws it.
 */
public final class RunicWardClientState {
    private static volatile boolean active;
    private static volatile float current;
    private static volatile int max;
    private static volatile float fortification;

    private RunicWardClientState() {
    }

    /**
     * The arguments replace the stored values outright; nothing is accumulated between calls.
     */
    public static void update(boolean active, float current, int max, float fortification) {
        RunicWardClientState.active = active;
        RunicWardClientState.current = current;
        RunicWardClientState.max = max;
        RunicWardClientState.fortification = fortification;
    }

    public static boolean isActive() {
        return active;
    }

    public static float getCurrent() {
        return current;
    }

    public static int getMax() {
        return max;
    }

    public static float getFortification() {
        return fortification;
    }
}

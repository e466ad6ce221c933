/*
 * A server-to-client message that carries one player's UUID and amber count. toBytes writes two
 * longs and an int, 20 bytes in all, and fromBytes must read them back in that same order. The
 * nested Handler passes the decoded message to the current proxy and sends nothing back.
 */
package alrirex.thaumicattempts.net.msg;

import java.util.UUID;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * Tells the client how much amber a player holds. The player id must be non-null when sent.
 */
public class S2C_AmberCountUpdate implements IMessage {
    private UUID playerId;
    private int count;

    /**
     * The no-argument constructor lets the network code create an empty message before fromBytes
     * fills it.
     */
    public S2C_AmberCountUpdate() {
    }

    public S2C_AmberCountUpdate(UUID playerId, int count) {
        this.playerId = playerId;
        this.count = count;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The id travels as its two halves, most significant first.
        buf.writeLong(playerId.getMostSignificantBits());
        buf.writeLong(playerId.getLeastSignificantBits());
        buf.writeInt(count);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Java evaluates arguments from left to right, so the first long read becomes the most
        // significant half, which matches the order written.
        playerId = new UUID(buf.readLong(), buf.readLong());
        count = buf.readInt();
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public int getCount() {
        return count;
    }

    public static class Handler implements IMessageHandler<S2C_AmberCountUpdate, IMessage> {
        @Override
        public IMessage onMessage(S2C_AmberCountUpdate msg, MessageContext ctx) {
            // Returning null means no reply message is sent.
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

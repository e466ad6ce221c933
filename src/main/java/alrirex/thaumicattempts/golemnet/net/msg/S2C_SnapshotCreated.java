/*
 * Tells the client that a new catalog snapshot exists for the craft or the other tab, with its id.
 * The tab flag and the id are written and read in that order, and the handler passes the message
 * to the proxy's handleClientPacket.
 */
package alrirex.thaumicattempts.golemnet.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * Announces a new catalog snapshot for one tab; the client then treats that tab's screen as opened.
 */
public class S2C_SnapshotCreated implements IMessage {
    private boolean craftTab;
    private int snapshotId;

    public S2C_SnapshotCreated() {
    }

    public S2C_SnapshotCreated(boolean craftTab, int snapshotId) {
        this.craftTab = craftTab;
        this.snapshotId = snapshotId;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // fromBytes reads the boolean and then the int, so these two writes must stay in this
        // order.
        buf.writeBoolean(craftTab);
        buf.writeInt(snapshotId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        craftTab = buf.readBoolean();
        snapshotId = buf.readInt();
    }

    public boolean isCraftTab() {
        return craftTab;
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public static class Handler implements IMessageHandler<S2C_SnapshotCreated, IMessage> {
        @Override
        public IMessage onMessage(S2C_SnapshotCreated msg, MessageContext ctx) {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

/*
 * Carries one item-flight animation from server to client: the manager's position, the stack, the
 * target and source ring slots, a mode, a duration, a path seed and a start delay. toBytes and
 * fromBytes handle the fields in the same fixed order, so a field added to one must go into the
 * other at the same place. On receipt the handler hands the whole message to the proxy's
 * handleClientPacket.
 */
package alrirex.thaumicattempts.golemnet.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * An item flying between two ring slots of the mirror manager at managerPos. duration and delay
 * are in ticks; seed varies the path.
 */
public class S2CFlyAnim implements IMessage {
    public BlockPos managerPos;
    public ItemStack stack = ItemStack.field_190927_a;
    public int ring;
    public int slot;
    public int srcRing;
    public int srcSlot;
    public int mode;
    public int duration;
    public long seed;
    public int delay;

    /**
     * Used by the network layer, which fills the message through fromBytes; until then managerPos
     * is null.
     */
    public S2CFlyAnim() {
    }

    public S2CFlyAnim(BlockPos managerPos, ItemStack stack, int ring, int slot, int srcRing, int srcSlot,
                      int mode, int duration, long seed, int delay) {
        this.managerPos = managerPos;
        this.stack = stack;
        this.ring = ring;
        this.slot = slot;
        this.srcRing = srcRing;
        this.srcSlot = srcSlot;
        this.mode = mode;
        this.duration = duration;
        this.seed = seed;
        this.delay = delay;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The position goes as one packed long, undone by the matching unpack in fromBytes, so
        // managerPos has to be set before the message is sent.
        buf.writeLong(managerPos.func_177986_g());
        ByteBufUtils.writeItemStack(buf, stack);
        buf.writeInt(ring);
        buf.writeInt(slot);
        buf.writeInt(srcRing);
        buf.writeInt(srcSlot);
        buf.writeInt(mode);
        buf.writeInt(duration);
        buf.writeLong(seed);
        buf.writeInt(delay);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        managerPos = BlockPos.func_177969_a(buf.readLong());
        stack = ByteBufUtils.readItemStack(buf);
        ring = buf.readInt();
        slot = buf.readInt();
        srcRing = buf.readInt();
        srcSlot = buf.readInt();
        mode = buf.readInt();
        duration = buf.readInt();
        seed = buf.readLong();
        delay = buf.readInt();
    }

    public static class Handler implements IMessageHandler<S2CFlyAnim, IMessage> {
        @Override
        public IMessage onMessage(S2CFlyAnim msg, MessageContext ctx) {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            // Null means no reply is sent back to the server.
            return null;
        }
    }
}

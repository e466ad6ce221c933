/*
 * Carries one item-flight animation aimed at a pattern requester: its position, the stack, a mode,
 * a duration, a path seed and a start delay. toBytes and fromBytes share one fixed field order.
 * The handler passes the decoded message to the proxy's handleClientPacket and answers nothing.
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
 * An item flying at the pattern requester at requesterPos. duration and delay are in ticks; seed
 * varies the path.
 */
public class S2CPatternRequesterAnim implements IMessage {
    public BlockPos requesterPos;
    public ItemStack stack = ItemStack.field_190927_a;
    public int mode;
    public int duration;
    public long seed;
    public int delay;

    /**
     * For the network layer, which fills the fields through fromBytes; requesterPos stays null
     * until then.
     */
    public S2CPatternRequesterAnim() {
    }

    public S2CPatternRequesterAnim(BlockPos requesterPos, ItemStack stack, int mode, int duration, long seed, int delay) {
        this.requesterPos = requesterPos;
        this.stack = stack;
        this.mode = mode;
        this.duration = duration;
        this.seed = seed;
        this.delay = delay;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // requesterPos must be set before sending, since it is packed into a single long here and
        // unpacked in fromBytes.
        buf.writeLong(requesterPos.func_177986_g());
        ByteBufUtils.writeItemStack(buf, stack);
        buf.writeInt(mode);
        buf.writeInt(duration);
        buf.writeLong(seed);
        buf.writeInt(delay);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        requesterPos = BlockPos.func_177969_a(buf.readLong());
        stack = ByteBufUtils.readItemStack(buf);
        mode = buf.readInt();
        duration = buf.readInt();
        seed = buf.readLong();
        delay = buf.readInt();
    }

    public static class Handler implements IMessageHandler<S2CPatternRequesterAnim, IMessage> {
        @Override
        public IMessage onMessage(S2CPatternRequesterAnim msg, MessageContext ctx) {
            // No reply message is returned to the server.
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

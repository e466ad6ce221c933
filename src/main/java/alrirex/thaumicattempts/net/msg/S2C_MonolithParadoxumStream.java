/*
 * Carries a pair of block positions from the server to nearby clients so each client can draw a
 * stream effect between them. dispatch runs on the server side only and sends the packet to
 * players within 64 blocks of the source in the same dimension. The network layer calls toBytes
 * when sending and fromBytes on the client, and then Handler passes the decoded message to the
 * proxy.
 */
package alrirex.thaumicattempts.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

public class S2C_MonolithParadoxumStream implements IMessage
{
    private BlockPos source;
    private BlockPos target;

    public S2C_MonolithParadoxumStream()
    {
    }

    public S2C_MonolithParadoxumStream(BlockPos source, BlockPos target)
    {
        this.source = source;
        this.target = target;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        // Each position is packed into one long, so the payload is a fixed 16 bytes, and fromBytes
        // must read source before target to match.
        buf.writeLong(source.func_177986_g());
        buf.writeLong(target.func_177986_g());
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.source = BlockPos.func_177969_a(buf.readLong());
        this.target = BlockPos.func_177969_a(buf.readLong());
    }

    public BlockPos getSource()
    {
        return this.source;
    }

    public BlockPos getTarget()
    {
        return this.target;
    }

    public static void dispatch(World world, BlockPos source, BlockPos target)
    {
        // Returns without sending on the client side (the world's remote flag) or when any
        // argument is null, so packets sent from here always carry both positions.
        if (world == null || world.field_72995_K || source == null || target == null)
        {
            return;
        }

        NetworkRegistry.TargetPoint point = new NetworkRegistry.TargetPoint(
                world.field_73011_w.getDimension(),
                source.func_177958_n() + 0.5,
                source.func_177956_o() + 0.5,
                source.func_177952_p() + 0.5,
                64.0);

        ThaumicAttempts.NET.sendToAllAround(new S2C_MonolithParadoxumStream(source, target), point);
    }

    public static class Handler implements IMessageHandler<S2C_MonolithParadoxumStream, IMessage>
    {
        @Override
        public IMessage onMessage(S2C_MonolithParadoxumStream msg, MessageContext ctx)
        {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

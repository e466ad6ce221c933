/*
 * Sends a batch of colored essentia trails, each from its own source block toward one shared
 * matrix position, to clients within 32 blocks of that matrix. The server calls dispatch with a
 * list of Stream entries. toBytes writes the matrix, a count byte and then each entry, and
 * fromBytes rebuilds the list in the same order. Handler then forwards the result to the proxy for
 * drawing.
 */
package alrirex.thaumicattempts.net.msg;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

public class S2C_ParallelEssentiaStreams implements IMessage
{
    private BlockPos matrix;
    /**
     * Starts as an empty list, so getStreams on a message built with the no-argument constructor
     * gives no entries rather than null before fromBytes runs.
     */
    private List<Stream> streams = Collections.emptyList();

    public S2C_ParallelEssentiaStreams()
    {
    }

    public S2C_ParallelEssentiaStreams(BlockPos matrix, List<Stream> streams)
    {
        this.matrix = matrix;
        this.streams = new ArrayList<Stream>(streams);
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        buf.writeLong(this.matrix.func_177986_g());
        // The count is sent as one byte and the loop stops at the same cap, so at most 255 entries
        // travel: for 300 entries the byte holds 255 and the last 45 are dropped.
        buf.writeByte(Math.min(255, this.streams.size()));
        for (int i = 0; i < this.streams.size() && i < 255; i++)
        {
            Stream stream = this.streams.get(i);
            buf.writeLong(stream.source.func_177986_g());
            buf.writeInt(stream.color);
            // Length is written as 16 bits and read back unsigned, so only values from 0 to 65535
            // arrive unchanged, and each entry costs 14 bytes.
            buf.writeShort(stream.length);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.matrix = BlockPos.func_177969_a(buf.readLong());
        int size = buf.readUnsignedByte();
        this.streams = new ArrayList<Stream>(size);
        for (int i = 0; i < size; i++)
        {
            this.streams.add(new Stream(
                    BlockPos.func_177969_a(buf.readLong()),
                    buf.readInt(),
                    buf.readUnsignedShort()));
        }
    }

    public BlockPos getMatrix()
    {
        return this.matrix;
    }

    public List<Stream> getStreams()
    {
        return this.streams;
    }

    public static void dispatch(World world, BlockPos matrix, List<Stream> streams)
    {
        // Sends nothing on the client side or for a null or empty list, so a message sent from
        // here names a matrix and at least one stream.
        if (world == null || world.field_72995_K || matrix == null || streams == null || streams.isEmpty())
        {
            return;
        }
        ThaumicAttempts.NET.sendToAllAround(
                new S2C_ParallelEssentiaStreams(matrix, streams),
                new NetworkRegistry.TargetPoint(
                        world.field_73011_w.getDimension(),
                        matrix.func_177958_n() + 0.5,
                        matrix.func_177956_o() + 0.5,
                        matrix.func_177952_p() + 0.5,
                        32.0));
    }

    public static final class Stream
    {
        private final BlockPos source;
        private final int color;
        private final int length;

        public Stream(BlockPos source, int color, int length)
        {
            // Stores the position in immutable form and clamps negative lengths to 0, so a length
            // of -5 becomes 0.
            this.source = source.func_185334_h();
            this.color = color;
            this.length = Math.max(0, length);
        }

        public BlockPos getSource()
        {
            return this.source;
        }

        public int getColor()
        {
            return this.color;
        }

        public int getLength()
        {
            return this.length;
        }
    }

    public static class Handler implements IMessageHandler<S2C_ParallelEssentiaStreams, IMessage>
    {
        @Override
        public IMessage onMessage(S2C_ParallelEssentiaStreams msg, MessageContext ctx)
        {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

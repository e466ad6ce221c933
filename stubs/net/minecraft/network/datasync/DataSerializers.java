// Stand-in for Minecraft's DataSerializers: the serializer kinds the mod names.
package net.minecraft.network.datasync;

import io.netty.buffer.ByteBuf;
import net.minecraft.util.math.BlockPos;

public final class DataSerializers {
    public static final DataSerializer<Integer> field_187192_b = new DataSerializer<Integer>() {
        // Writes four fixed bytes, where vanilla's int serializer writes a VarInt.
        @Override public void write(ByteBuf buf, Integer value) { buf.writeInt(value); }
        @Override public Integer read(ByteBuf buf) { return buf.readInt(); }
    };
    public static final DataSerializer<BlockPos> field_187200_j = new DataSerializer<BlockPos>() {
        @Override public void write(ByteBuf buf, BlockPos value) { buf.writeLong(value.toLong()); }
        @Override public BlockPos read(ByteBuf buf) { return BlockPos.fromLong(buf.readLong()); }
    };

    private DataSerializers() {}
}

// Stand-in for Minecraft's DataSerializers: the serializer kinds the mod names.
package net.minecraft.network.datasync;

import net.minecraft.util.math.BlockPos;

public final class DataSerializers {
    public static final DataSerializer<Integer> field_187192_b = new DataSerializer<Integer>() {};
    public static final DataSerializer<BlockPos> field_187200_j = new DataSerializer<BlockPos>() {};

    private DataSerializers() {}
}

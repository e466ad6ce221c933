// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (air: no box, no drops, replaceable, invisible).
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

import java.util.Random;

/**
 * Holds only air, an anonymous block that renders invisible and drops nothing, while vanilla
 * Blocks lists every block.
 */
public final class Blocks {
    public static final Block AIR = new Block(Material.AIR) {
        @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
        @Override public boolean func_149662_c(IBlockState state) { return false; }
        @Override public boolean func_149686_d(IBlockState state) { return false; }
        @Override public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) { return field_185506_k; }
        @Override public int func_149745_a(Random random) { return 0; }
    }.setRegistryName("minecraft", "air");

    private Blocks() {}
}

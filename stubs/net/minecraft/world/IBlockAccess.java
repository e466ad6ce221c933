// Stand-in for Minecraft's IBlockAccess: read access to block states and tile entities.
package net.minecraft.world;

import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public interface IBlockAccess {
    TileEntity func_175625_s(BlockPos pos);
    default TileEntity getTileEntity(BlockPos pos) { return func_175625_s(pos); }
    IBlockState func_180495_p(BlockPos pos);
    default IBlockState getBlockState(BlockPos pos) { return func_180495_p(pos); }
}

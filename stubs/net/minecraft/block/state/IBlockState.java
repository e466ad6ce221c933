// Stand-in for Minecraft's IBlockState: one block with one value per property of its BlockStateContainer.
package net.minecraft.block.state;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;

import java.util.Map;

public interface IBlockState {
    Block func_177230_c();
    default Block getBlock() { return func_177230_c(); }
    <T extends Comparable<T>> T func_177229_b(IProperty<T> property);
    default <T extends Comparable<T>> T getValue(IProperty<T> property) { return func_177229_b(property); }
    <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value);
    default <T extends Comparable<T>, V extends T> IBlockState withProperty(IProperty<T> property, V value) { return func_177226_a(property, value); }
    Map<IProperty<?>, Comparable<?>> getProperties();
    default Material getMaterial() { return getBlock().getMaterial(this); }
    default net.minecraft.util.math.AxisAlignedBB getCollisionBoundingBox(net.minecraft.world.IBlockAccess world, net.minecraft.util.math.BlockPos pos) { return getBlock().getCollisionBoundingBox(this, world, pos); }
}

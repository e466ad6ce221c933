// Stand-in for Minecraft's ItemBlock: the item form of a block; using it on a block places the block (next to the
// clicked one unless that is replaceable) through getStateForPlacement and onBlockPlacedBy, keeping the metadata
// given by getMetadata(int).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemBlock extends Item {
    protected final Block block;

    public ItemBlock(Block block) {
        this.block = block;
        BLOCK_TO_ITEM.put(block, this);
    }

    public Block getBlock() { return block; }
    /** An item block is named after its block. */
    @Override public String func_77667_c(ItemStack stack) { return block.func_149739_a(); }

    @Override public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (!world.getBlockState(pos).getBlock().isReplaceable(world, pos)) pos = pos.offset(facing);
        ItemStack stack = player.getHeldItem(hand);
        if (stack.isEmpty() || !player.func_175151_a(pos, facing, stack) || !block.func_176196_c(world, pos)) return EnumActionResult.FAIL;
        IBlockState state = block.getStateForPlacement(world, pos, facing, hitX, hitY, hitZ, getMetadata(stack.getMetadata()), player, hand);
        if (placeBlockAt(stack, player, world, pos, state) && !player.capabilities.isCreativeMode) stack.shrink(1);
        return EnumActionResult.SUCCESS;
    }

    public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, BlockPos pos, IBlockState state) {
        if (!world.setBlockState(pos, state, 11)) return false;
        IBlockState placed = world.getBlockState(pos);
        if (placed.getBlock() == block) block.func_180633_a(world, pos, placed, player, stack);
        return true;
    }
}

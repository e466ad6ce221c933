/*
 * Hidden stone block that fills the non-controller cells of the rift well multiblock. It draws
 * nothing, drops nothing of its own, and forwards comparator reads and right-clicks to the
 * controller that RiftWellStructure.findController locates. When broken on the server, it asks
 * MultiblockBreakHelper to turn the other formed cells back into their blueprint source blocks.
 * The helper's restoring flag stops the replaced parts, whose own breakBlock runs again, from
 * starting nested restores. Its drops come from the blueprint source block of the broken cell.
 */
package alrirex.thaumicattempts.world.block;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import alrirex.thaumicattempts.data.TAMultiblockTriggers;

public class BlockRiftWellPart extends Block {
    public BlockRiftWellPart() {
        super(Material.ROCK);
        setRegistryName("thaumicattempts", "rift_well_part");
        setUnlocalizedName("thaumicattempts.rift_well_part");
        setHardness(8.0F);
        setResistance(40.0F);
        setSoundType(SoundType.STONE);
        // Passing null keeps the block out of every creative tab.
        setCreativeTab(null);
    }

    @Override public EnumBlockRenderType getRenderType(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean isOpaqueCube(IBlockState state) { return false; }
    /**
     * Reports a full cube while not opaque, so it collides and is selected as a whole block yet
     * never culls its neighbours' faces, which matters because the block itself renders nothing.
     */
    @Override public boolean isFullCube(IBlockState state) { return true; }
    @Override public int quantityDropped(Random random) { return 0; }
    @Override public boolean hasComparatorInputOverride(IBlockState state) { return true; }

    @Override
    public int getComparatorInputOverride(IBlockState state, World world, BlockPos partPos) {
        // With no controller found the comparator reads 0; otherwise the controller block's own
        // comparator value is returned, so a comparator beside any part reads the well.
        BlockPos controller = RiftWellStructure.findController(world, partPos);
        return controller == null
                ? 0
                : world.getBlockState(controller).getBlock().getComparatorInputOverride(world.getBlockState(controller), world, controller);
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos partPos, IBlockState state, EntityPlayer player, EnumHand hand,
                                    EnumFacing side, float hitX, float hitY, float hitZ) {
        BlockPos controller = RiftWellStructure.findController(world, partPos);
        // Returning false when no controller is found leaves the click unhandled, so the held
        // item's normal use can still proceed.
        if (controller == null) return false;
        return ((BlockRiftWell) world.getBlockState(controller).getBlock()).onBlockActivated(
                world,
                controller,
                world.getBlockState(controller),
                player,
                hand,
                side,
                hitX,
                hitY,
                hitZ);
    }

    @Override
    public void breakBlock(World world, BlockPos pos, IBlockState state) {
        // Skipped on the client and while a restore is already running, because the restore itself
        // replaces neighbouring parts and would otherwise recurse into another restore.
        if (!world.isRemote && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state, TAMultiblockTriggers.RIFT_WELL_MB_ID);
        }
        super.breakBlock(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        // The helper adds the drops of the blueprint source block this cell was formed from, or
        // nothing when no blueprint cell matches this state.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune, TAMultiblockTriggers.RIFT_WELL_MB_ID);
    }
}

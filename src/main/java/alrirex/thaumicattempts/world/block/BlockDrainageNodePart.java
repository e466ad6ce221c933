/*
 * Invisible, non-opaque filler block of the drainage node structure, kept out of the creative tab.
 * Right-clicks on a part are forwarded to the controller that DrainageNodeStructure.findController
 * locates, so every part behaves like the controller itself. Breaking a part only asks
 * MultiblockBreakHelper to restore the blueprint, with no direct part removal, and its drops come
 * from the same source-drop helper the controller uses.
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
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import alrirex.thaumicattempts.data.TAMultiblockTriggers;

public class BlockDrainageNodePart extends Block {
    public BlockDrainageNodePart() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "drainage_node_part");
        func_149663_c("thaumicattempts.drainage_node_part");
        func_149711_c(6.0F); func_149752_b(30.0F); func_149672_a(SoundType.field_185851_d);
        func_149647_a(null); func_149713_g(0);
    }
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }
    /**
     * The random drop count is zero. Real drops come from the getDrops override below.
     */
    @Override public int func_149745_a(Random random) { return 0; }
    @Override public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) { return field_185505_j; }
    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand,
                              EnumFacing facing, float hitX, float hitY, float hitZ) {
        // With no controller found, the click is not handled. The cast below assumes
        // findController returns only positions that hold a BlockDrainageNode.
        BlockPos controller = DrainageNodeStructure.findController(world, pos);
        if (controller == null) return false;
        return ((BlockDrainageNode) world.func_180495_p(controller).func_177230_c()).func_180639_a(world, controller,
                world.func_180495_p(controller), player, hand, facing, hitX, hitY, hitZ);
    }
    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // Unlike the controller, a part never calls removeParts. Beyond the blueprint restore,
        // tearing down the structure is left to other code.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring())
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state, TAMultiblockTriggers.DRAINAGE_NODE_MB_ID);
        super.func_180663_b(world, pos, state);
    }
    @Override public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune, TAMultiblockTriggers.DRAINAGE_NODE_MB_ID);
    }
}

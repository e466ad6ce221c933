/*
 * Output port of the paradox distillator. It sits directly on top of the controller and carries a
 * TileParadoxDistillatorPort, which BlockParadoxDistillator.ensureOutputPort links to the
 * controller. Clicks on the port go to the controller below, so the port gives the same insert and
 * remove behaviour. A neighbour update removes the port once the block below is no longer the
 * distillator. Its removal restores the multiblock through MultiblockBreakHelper, as the other
 * distillator blocks do.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillatorPort;

/** Выходной порт парадокс-дистиллятора. */
public class BlockParadoxDistillatorPort extends Block {

    /**
     * Inset by 0.125 on each horizontal side and 0.875 high. The same box is returned for both
     * bounds overrides below.
     */
    private static final AxisAlignedBB PORT_BOUNDS = new AxisAlignedBB(
            0.125, 0.0, 0.125,
            0.875, 0.875, 0.875
    );

    public BlockParadoxDistillatorPort() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "paradox_distillator_port");
        func_149663_c("thaumicattempts.paradox_distillator_port");
        func_149711_c(6.0f);
        func_149752_b(30.0f);
        func_149713_g(0);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileParadoxDistillatorPort();
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return PORT_BOUNDS;
    }

    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return PORT_BOUNDS;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos,
                                 IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing side,
                                 float hitX, float hitY, float hitZ) {
        // Only the block directly below is checked. If it is not a BlockParadoxDistillator, the
        // click is left unhandled.
        BlockPos controller = pos.func_177977_b(); // порт всегда сверху контроллера
        Block controllerBlock = world.func_180495_p(controller).func_177230_c();
        if (controllerBlock instanceof BlockParadoxDistillator) {
            return ((BlockParadoxDistillator) controllerBlock)
                    .func_180639_a(world, controller, world.func_180495_p(controller),
                            player, hand, side, hitX, hitY, hitZ);
        }
        return false;
    }

    @Override
    public void func_189540_a(IBlockState state,
                              World world,
                              BlockPos pos,
                              Block neighborBlock,
                              BlockPos neighborPos) {
        // Runs on the server only, and not while a restore is running, so the port is not removed
        // partway through one.
        if (world.field_72995_K) return;
        if (MultiblockBreakHelper.isRestoring()) return;
        BlockPos bottom = pos.func_177977_b();
        // Any neighbour update that finds something other than the distillator below turns the
        // port to air. This also covers controller removals where no blueprint restore took place.
        if (world.func_180495_p(bottom).func_177230_c() != TABlocks.PARADOX_DISTILLATOR) {
            world.func_175698_g(pos);
        }
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // The restore is requested under the distillator id, on the server only, and not during a
        // running restore.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state,
                    TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
        }
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops,
                         IBlockAccess world,
                         BlockPos pos,
                         IBlockState state,
                         int fortune) {
        // All drops come from the helper under the distillator id.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune,
                TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
    }
}

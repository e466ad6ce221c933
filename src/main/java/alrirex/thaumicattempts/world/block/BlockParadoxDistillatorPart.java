/*
 * Invisible full-size filler blocks placed around the paradox distillator controller, with no
 * creative tab and no drop count of their own. A click finds a controller within one block
 * horizontally on the same level. It turns the part's offset from the controller into a corner
 * slot 0..3 and passes the click to BlockParadoxDistillator.onSlotActivated. Removal restores the
 * multiblock through MultiblockBreakHelper under the distillator id, and drops come from that
 * helper.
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
import alrirex.thaumicattempts.init.TABlocks;

public class BlockParadoxDistillatorPart extends Block {

    public BlockParadoxDistillatorPart() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "paradox_distillator_part");
        func_149663_c("thaumicattempts.paradox_distillator_part");
        func_149711_c(6.0f);
        func_149752_b(30.0f);
        func_149672_a(SoundType.field_185851_d);
        func_149647_a(null);
        func_149713_g(0);
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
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
    public int func_149745_a(Random random) {
        return 0;
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess source, BlockPos pos) {
        // The box is a full block, unlike the controller's wide box.
        return field_185505_j;
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        BlockPos controllerPos = findController(world, pos);
        if (controllerPos == null) return false;
        // Parts on a side rather than a corner get -1, and their clicks are left unhandled.
        int slot = cornerSlot(controllerPos, pos);
        if (slot < 0) return false;

        // The controller block is read again and type-checked instead of cast. If it is not a
        // BlockParadoxDistillator, the click returns false.
        Block block = world.func_180495_p(controllerPos).func_177230_c();
        if (block instanceof BlockParadoxDistillator) {
            return ((BlockParadoxDistillator) block).onSlotActivated(world, controllerPos, player, hand, slot);
        }
        return false;
    }

    public static BlockPos findController(IBlockAccess world, BlockPos partPos) {
        // Returns null for a null world or position. Otherwise it scans the 3x3 area at the same
        // height, z outer and x inner, from -1 to 1, and returns the first distillator found. With
        // two controllers in reach, the earlier offset wins: for example, (-1,-1) is found before
        // (1,1).
        if (world == null || partPos == null) return null;

        for (int zOff = -1; zOff <= 1; zOff++) {
            for (int xOff = -1; xOff <= 1; xOff++) {
                BlockPos candidate = partPos.func_177982_a(xOff, 0, zOff);
                if (world.func_180495_p(candidate).func_177230_c() == TABlocks.PARADOX_DISTILLATOR) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** Узнаём, какой именно угол (0..3) мы нажали, по offset от контроллера. */
    public static int cornerSlot(BlockPos controllerPos, BlockPos partPos) {
        // Only diagonal neighbours qualify, so both |dx| and |dz| must be 1. With x growing east
        // and z growing south: dx=1, dz=1 gives 0 (SE); dx=-1, dz=1 gives 1 (SW); dx=-1, dz=-1
        // gives 2 (NW); and dx=1, dz=-1 gives 3 (NE). Once the first two checks fail, dz must be
        // -1, so dx alone picks between 2 and 3.
        int dx = partPos.func_177958_n() - controllerPos.func_177958_n();
        int dz = partPos.func_177952_p() - controllerPos.func_177952_p();
        if (Math.abs(dx) != 1 || Math.abs(dz) != 1) return -1;

        if (dx > 0 && dz > 0) return 0; // SE
        if (dx < 0 && dz > 0) return 1; // SW
        if (dx < 0) return 2;           // NW
        return 3;                        // NE
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // Runs on the server only, and not while a restore is already running.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state,
                    TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
        }
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world,
                         BlockPos pos, IBlockState state, int fortune) {
        // All drops come from the helper under the distillator id.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune,
                TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
    }
}

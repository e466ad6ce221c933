/*
 * Invisible filler block of the otherworld needle multiblock, with no creative tab and no drop
 * count of its own. A right-click on it goes to the needle controller directly below or above it.
 * The controller receives its own position and state, so it responds as if it had been clicked.
 * When it is removed on the server, it asks MultiblockBreakHelper to restore the structure from
 * the needle blueprint. Its drops also come from that helper, using the same multiblock id.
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
import alrirex.thaumicattempts.init.TABlocks;

public class BlockOtherworldNeedlePart extends Block {

    public BlockOtherworldNeedlePart() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "otherworld_needle_part");
        func_149663_c("thaumicattempts.otherworld_needle_part");
        func_149711_c(8f);
        func_149752_b(40f);
        func_149672_a(SoundType.field_185851_d);
        func_149647_a(null);
        func_149713_g(0);
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return true;
    }

    @Override
    public int func_149745_a(Random random) {
        return 0;
    }

    // Кликами по part — обрабатываем как контроллер
    private static BlockPos findController(World world, BlockPos partPos) {
        // Only the two vertical neighbours are checked, and below is checked first. A part
        // touching needle controllers both below and above resolves to the lower one. Null means
        // no controller is adjacent.
        BlockPos below = partPos.func_177977_b();
        if (world.func_180495_p(below).func_177230_c() == TABlocks.OTHERWORLD_NEEDLE) return below;
        BlockPos above = partPos.func_177984_a();
        if (world.func_180495_p(above).func_177230_c() == TABlocks.OTHERWORLD_NEEDLE) return above;
        return null;
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing side, float hitX, float hitY, float hitZ) {
        BlockPos controller = findController(world, pos);
        // With no controller next to it, the part returns false and leaves the click unhandled.
        if (controller == null) return false;
        // The block was just matched against TABlocks.OTHERWORLD_NEEDLE, so the cast targets that
        // block. The player's hand, side and hit offsets pass through unchanged.
        return ((BlockOtherworldNeedle) world.func_180495_p(controller).func_177230_c())
                .func_180639_a(world, controller, world.func_180495_p(controller),
                        player, hand, side, hitX, hitY, hitZ);
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // Runs on the server only, and not while MultiblockBreakHelper reports a restore in
        // progress, so blocks removed during a restore do not start a restore of their own.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state, TAMultiblockTriggers.OTHERWORLD_NEEDLE_MB_ID);
        }
        // The superclass removal runs after the restore request, on both sides.
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world,
                         BlockPos pos, IBlockState state, int fortune) {
        // All drops come from the helper, keyed by the same needle id as the restore above; this
        // block adds nothing itself.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune,
                TAMultiblockTriggers.OTHERWORLD_NEEDLE_MB_ID);
    }
}

/*
 * Controller of the Otherworld Needle, backed by a TileOtherworldNeedle that holds one primordial
 * pearl and interceptor stones. Right-click branches are tried in order: an interceptor stone is
 * installed, a pearl with damage below 8 is inserted, sneaking with an empty hand takes something
 * out, and a plain empty hand shows diagnostic status. On removal the tile is told its controller
 * broke, its contents are spilled, and MultiblockBreakHelper restores the blueprint. Comparator
 * output is the tile's power times three, capped at 15.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

/** Контроллер Иглы Иномирья — принимает первозданные жемчужины и камни-перехватчики. */
public class BlockOtherworldNeedle extends Block {
    public BlockOtherworldNeedle() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "otherworld_needle");
        func_149663_c("thaumicattempts.otherworld_needle");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(8.0F);
        func_149752_b(40.0F);
        func_149672_a(SoundType.field_185851_d);
        func_149713_g(0);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }

    @Nullable
    @Override
    public TileEntity createTileEntity(World world, IBlockState state) { return new TileOtherworldNeedle(); }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }

    @Override
    public boolean func_149662_c(IBlockState state) { return false; }

    @Override
    public boolean func_149686_d(IBlockState state) { return false; }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                              EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        TileEntity raw = world.func_175625_s(pos);
        if (!(raw instanceof TileOtherworldNeedle)) return false;
        TileOtherworldNeedle needle = (TileOtherworldNeedle) raw;
        ItemStack held = player.func_184586_b(hand);

        // Stones are handled entirely by ItemInterceptorStone, including the click result.
        if (held.func_77973_b() instanceof ItemInterceptorStone)
            return ItemInterceptorStone.installInNeedle(world, pos, player, hand);

        // Only pearls with damage below 8 are accepted. Others fall through, and because the hand
        // is not empty they end with false.
        if (!held.func_190926_b() && held.func_77973_b() == ItemsTC.primordialPearl && held.func_77952_i() < 8) {
            if (!world.field_72995_K) {
                // A sound plays on success. A failed insert is reported to the player as the
                // needle being full.
                if (needle.insertPearl(held, player)) world.func_184133_a(null, pos, SoundEvents.field_190021_aL, SoundCategory.BLOCKS, 0.75F, 1.05F);
                else player.func_146105_b(new TextComponentTranslation("thaumicattempts.otherworld_needle.pearl_full"), true);
            }
            return true;
        }

        if (player.func_70093_af() && held.func_190926_b()) {
            if (!world.field_72995_K) {
                // The pearl comes out first. Stones are removed one at a time, once no pearl is
                // left.
                ItemStack extracted = needle.hasPearl() ? needle.removePearl() : needle.removeLastStone();
                if (!extracted.func_190926_b() && !player.field_71071_by.func_70441_a(extracted)) player.func_71019_a(extracted, false);
            }
            return true;
        }

        if (held.func_190926_b()) {
            // Returns true even with diagnostics off, so an empty-hand click always counts as
            // handled.
            if (!world.field_72995_K && TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS) player.func_146105_b(needle.statusText(), true);
            return true;
        }
        return false;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        TileEntity raw = world.func_175625_s(pos);
        if (!world.field_72995_K && raw instanceof TileOtherworldNeedle) {
            TileOtherworldNeedle needle = (TileOtherworldNeedle) raw;
            // The tile is told its controller broke before its contents are taken and dropped at
            // the block.
            needle.onControllerBroken();
            for (ItemStack stack : needle.takeContents())
                InventoryHelper.func_180173_a(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), stack);
        }
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring())
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state, TAMultiblockTriggers.OTHERWORLD_NEEDLE_MB_ID);
        // Super runs last because it removes the tile entity that the steps above read.
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune, TAMultiblockTriggers.OTHERWORLD_NEEDLE_MB_ID);
    }

    @Override
    public boolean func_149740_M(IBlockState state) { return true; }

    @Override
    public int func_180641_l(IBlockState state, World world, BlockPos pos) {
        TileEntity raw = world.func_175625_s(pos);
        // Power is scaled by three and capped. For example, power 4 gives 12, and power 6 gives
        // 18, which is capped to 15.
        return raw instanceof TileOtherworldNeedle ? Math.min(15, ((TileOtherworldNeedle) raw).getPower() * 3) : 0;
    }
}

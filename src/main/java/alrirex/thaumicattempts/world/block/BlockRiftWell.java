/*
 * Controller block of the rift well: an invisible stone block with a TileRiftWell, listed in the
 * creative tab. A right-click always reports as handled. On the server, with rift network
 * diagnostics enabled in TAConfig, it also sends the player the tile's two status lines. On
 * server-side removal, the tile is told the controller broke, its installed stones are spawned at
 * the block, and the multiblock is restored from its blueprint. Drops come from
 * MultiblockBreakHelper under the rift well id.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

public class BlockRiftWell extends Block {

    public BlockRiftWell() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "rift_well");
        func_149663_c("thaumicattempts.rift_well");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(8.0f);
        func_149752_b(40.0f);
        func_149672_a(SoundType.field_185851_d);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileRiftWell();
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
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state,
                                 EntityPlayer player, EnumHand hand, EnumFacing side,
                                 float hitX, float hitY, float hitZ) {
        // Status text is sent only when the config flag is on. The method returns true in every
        // case, including on the client and when no tile is found.
        if (!world.field_72995_K && TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS) {
            TileEntity tile = world.func_175625_s(pos);
            if (tile instanceof TileRiftWell) {
                TileRiftWell well = (TileRiftWell) tile;
                player.func_145747_a(well.statusTextPrimary());
                player.func_145747_a(well.statusTextSecondary());
            }
        }
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        if (!world.field_72995_K) {
            TileEntity tile = world.func_175625_s(pos);
            // The tile is notified first, then its installed stones are taken out and each one
            // spawned at the block position. All of this happens before the superclass removal,
            // while the tile still exists.
            if (tile instanceof TileRiftWell) {
                ((TileRiftWell) tile).onControllerBroken();
                for (ItemStack stone : ((TileRiftWell) tile).takeInstalledStones()) {
                    InventoryHelper.func_180173_a(
                            world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), stone
                    );
                }
            }
        }
        // Runs on the server only, and not while a restore is already running.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.restoreFromBlueprint(world, pos, state,
                    TAMultiblockTriggers.RIFT_WELL_MB_ID);
        }
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world,
                         BlockPos pos, IBlockState state, int fortune) {
        // All drops come from the helper under the rift well id.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune,
                TAMultiblockTriggers.RIFT_WELL_MB_ID);
    }

    @Override
    public boolean func_149740_M(IBlockState state) {
        // A comparator reading is offered, but it is always 0 whatever the tile holds.
        return true;
    }

    @Override
    public int func_180641_l(IBlockState state, World world, BlockPos pos) {
        return 0;
    }
}

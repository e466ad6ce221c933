/*
 * The block of the anomalous monolith. It has a tile entity that draws it and holds an interceptor
 * stone. A right click with a stone in hand hands the install over to ItemInterceptorStone. A
 * sneaking click with an empty hand takes an installed stone back out, and the world changes only
 * on the server.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;

/** Block of the anomalous monolith; the GeckoLib renderer draws it, so the block itself is invisible. */
public class BlockAnomalousMonolith extends Block {

    public BlockAnomalousMonolith() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "anomalous_monolith");
        func_149663_c("thaumicattempts.anomalous_monolith");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        // Hardness 8 and resistance 40, as for the anomaly archive.
        func_149711_c(8.0F);
        func_149752_b(40.0F);
        func_149672_a(SoundType.field_185851_d);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }

    @Nullable
    @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileAnomalousMonolith(); }

    /**
     * INVISIBLE, not opaque and not a full cube: only the tile entity's renderer draws the
     * monolith, and neighbouring faces stay drawn.
     */
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        ItemStack held = player.func_184586_b(hand);
        // A held interceptor stone always goes to installInMonolith, sneaking or not, and that
        // method's result decides whether the click is used.
        if (held.func_77973_b() instanceof ItemInterceptorStone) return ItemInterceptorStone.installInMonolith(world, pos, player, hand);
        // Any other click goes on only while sneaking with an empty hand. Returning false lets the
        // click pass through to the normal handling.
        if (!player.func_70093_af() || !held.func_190926_b()) return false;
        // Sneaking with an empty hand takes an installed stone back into that hand.
        TileEntity raw = world.func_175625_s(pos);
        // With no monolith tile, or no stone installed, the click is not used.
        if (!(raw instanceof TileAnomalousMonolith) || !((TileAnomalousMonolith) raw).hasInterceptorStone()) return false;
        // Only the server removes the stone, and it gives one back only if the removal succeeds.
        // The hand is known to be empty, so nothing is overwritten.
        if (!world.field_72995_K && ((TileAnomalousMonolith) raw).removeInterceptorStone())
            player.func_184611_a(hand, new ItemStack(ModBlocksItems.INTERCEPTOR_STONE));
        // True on both sides, so the client treats the click as used even though it changes
        // nothing.
        return true;
    }
}

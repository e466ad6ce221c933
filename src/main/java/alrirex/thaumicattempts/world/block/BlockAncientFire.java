/*
 * A decorative fire block that is drawn by its tile entity's renderer rather than by a block
 * model. Its FACING property is kept to the four horizontal directions. Placement points it back
 * toward the player, and metadata decoding replaces any vertical or unknown value with NORTH.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.world.tile.TileAncientFire;

/** Decorative fire drawn by its GeckoLib renderer; it faces horizontally, toward the player who placed it. */
public class BlockAncientFire extends Block {
    /**
     * The property type admits all six directions, so the horizontal limit comes from
     * func_176203_a and placement alone.
     */
    public static final PropertyEnum<EnumFacing> FACING = PropertyEnum.func_177709_a("facing", EnumFacing.class);

    public BlockAncientFire() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "ancient_fire");
        func_149663_c("thaumicattempts.ancient_fire");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(3.0F);
        func_149752_b(15.0F);
        // NORTH is the default and also the fallback used by decoding and by placement.
        func_180632_j(field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.NORTH));
    }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, new IProperty[]{FACING}); }
    /** Metas of UP and DOWN (and unknown ones) read as NORTH, so the facing stays horizontal. */
    @Override public IBlockState func_176203_a(int meta) {
        EnumFacing facing = EnumFacing.func_82600_a(meta);
        // Example: meta 1 is UP, which lies on the vertical axis, so it reads as NORTH. Meta 5 is
        // EAST, which is horizontal and is kept as it is.
        return func_176223_P().func_177226_a(FACING, facing == null || !facing.func_176740_k().func_176722_c() ? EnumFacing.NORTH : facing);
    }
    /**
     * Only the horizontal indices 2 to 5 come out here, because no vertical facing is ever stored.
     */
    @Override public int func_176201_c(IBlockState state) { return state.func_177229_b(FACING).func_176745_a(); }

    @Override public IBlockState func_180642_a(World world, BlockPos pos, EnumFacing clickedFace, float hitX, float hitY, float hitZ, int meta, EntityLivingBase placer) {
        // The placer's horizontal facing is reversed. A player looking south places a fire that
        // faces north, toward them. With no placer the fire faces NORTH.
        return func_176223_P().func_177226_a(FACING, placer == null ? EnumFacing.NORTH : placer.func_174811_aO().func_176734_d());
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }
    @Nullable @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileAncientFire(); }
    /**
     * The block draws nothing itself; the tile entity's renderer draws the fire.
     */
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }
}

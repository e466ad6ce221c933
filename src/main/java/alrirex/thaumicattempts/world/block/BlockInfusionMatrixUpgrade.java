/*
 * Invisible upgrade block that must touch a Thaumcraft TileInfusionMatrix. FACING points from the
 * matrix toward this block, so the matrix always sits one step along the opposite of FACING.
 * Placement picks FACING by scanning the six neighbours. Adding or removing the block tells the
 * matrix, through IParallelInfusionMatrixAccess, to re-check its surroundings. A neighbour update
 * that leaves no matrix at that spot breaks the block. Caster right-clicks are passed on to the
 * matrix, and metadata stores only the facing index.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import thaumcraft.api.casters.IInteractWithCaster;
import thaumcraft.common.tiles.crafting.TileInfusionMatrix;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.integration.infusion.IParallelInfusionMatrixAccess;
import alrirex.thaumicattempts.world.tile.TileInfusionMatrixUpgrade;

/** Невидимый блок-апгрейд, прикреплённый к соседней матрице инфузии. */
public class BlockInfusionMatrixUpgrade extends Block implements IInteractWithCaster {
    /**
     * This holds the direction from the matrix to this block, the opposite of the direction from
     * this block to the matrix.
     */
    public static final PropertyEnum<EnumFacing> FACING = PropertyEnum.func_177709_a("facing", EnumFacing.class);

    public BlockInfusionMatrixUpgrade() {
        super(Material.field_151573_f);
        setRegistryName("thaumicattempts", "infusion_matrix_upgrade");
        func_149663_c("thaumicattempts.infusion_matrix_upgrade");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(4.0F);
        func_149752_b(12.0F);
        func_180632_j(field_176227_L.func_177621_b().func_177226_a(FACING, EnumFacing.UP));
    }

    @Override protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this, new IProperty[]{FACING}); }
    /**
     * Meta is the facing index written by the method below, and UP is used if the lookup gives
     * null.
     */
    @Override public IBlockState func_176203_a(int meta) {
        EnumFacing facing = EnumFacing.func_82600_a(meta);
        return func_176223_P().func_177226_a(FACING, facing == null ? EnumFacing.UP : facing);
    }
    /**
     * A facing index runs from 0 to 5, so the whole state fits in metadata.
     */
    @Override public int func_176201_c(IBlockState state) { return state.func_177229_b(FACING).func_176745_a(); }

    /**
     * Example: a matrix directly below gives FACING UP. The clicked face is used only when no
     * matrix is adjacent, which the placement check below already rejects.
     */
    @Override public IBlockState func_180642_a(World world, BlockPos pos, EnumFacing clickedFace, float hitX, float hitY, float hitZ, int meta, EntityLivingBase placer) {
        EnumFacing relative = findRelativeFacing(world, pos);
        return func_176223_P().func_177226_a(FACING, relative == null ? clickedFace : relative);
    }

    @Override public boolean func_176196_c(World world, BlockPos pos) { return super.func_176196_c(world, pos) && findRelativeFacing(world, pos) != null; }
    @Override public void func_176213_c(World world, BlockPos pos, IBlockState state) { super.func_176213_c(world, pos, state); notifyMatrix(world, pos, state.func_177229_b(FACING)); }

    @Override public void func_189540_a(IBlockState state, World world, BlockPos pos, Block blockIn, BlockPos fromPos) {
        EnumFacing facing = state.func_177229_b(FACING);
        // Every neighbour change re-checks the matrix position. If the matrix is gone, the block
        // breaks with drops.
        if (!(world.func_175625_s(pos.func_177972_a(facing.func_176734_d())) instanceof TileInfusionMatrix)) world.func_175655_b(pos, true);
    }

    /**
     * The matrix is notified before super removes this block's tile entity.
     */
    @Override public void func_180663_b(World world, BlockPos pos, IBlockState state) { notifyMatrix(world, pos, state.func_177229_b(FACING)); super.func_180663_b(world, pos, state); }

    @Nullable
    private EnumFacing findRelativeFacing(World world, BlockPos pos) {
        // Neighbours are scanned in EnumFacing's fixed order, so when several matrices touch the
        // block, the first one found wins.
        for (EnumFacing fromBlockToMatrix : EnumFacing.field_82609_l)
            if (world.func_175625_s(pos.func_177972_a(fromBlockToMatrix)) instanceof TileInfusionMatrix) return fromBlockToMatrix.func_176734_d();
        return null;
    }

    private void notifyMatrix(World world, BlockPos pos, EnumFacing relativeFacing) {
        // This does nothing on the client or without a facing. Tiles that do not implement the
        // access interface are also ignored.
        if (world == null || world.field_72995_K || relativeFacing == null) return;
        TileEntity tile = world.func_175625_s(pos.func_177972_a(relativeFacing.func_176734_d()));
        if (tile instanceof IParallelInfusionMatrixAccess) {
            ((IParallelInfusionMatrixAccess) tile).ta$setCheckSurroundings(true);
            // Marks the matrix tile dirty so the changed flag is saved with the chunk.
            tile.func_70296_d();
        }
    }

    @Override
    public boolean onCasterRightClick(World world, ItemStack caster, EntityPlayer player, BlockPos pos, EnumFacing side, EnumHand hand) {
        IBlockState state = world.func_180495_p(pos);
        // Guards against being called for a position that no longer holds this block.
        if (state.func_177230_c() != this) return false;
        EnumFacing relativeFacing = state.func_177229_b(FACING);
        BlockPos matrixPos = pos.func_177972_a(relativeFacing.func_176734_d());
        TileEntity tile = world.func_175625_s(matrixPos);
        // The matrix receives its own position and this block's FACING as the side, not the face
        // the player clicked.
        return tile instanceof TileInfusionMatrix && ((TileInfusionMatrix) tile).onCasterRightClick(world, caster, player, matrixPos, relativeFacing, hand);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }
    @Nullable @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileInfusionMatrixUpgrade(); }
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }
    @Override public boolean func_176205_b(IBlockAccess world, BlockPos pos) { return true; }
    @Nullable @Override public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) { return field_185506_k; }
    @Override public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) { return BlockFaceShape.UNDEFINED; }
    @Override public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) { return 0; }
}

/*
 * Defines the invisible part block placed around a well controller. It holds a
 * TileAnomalyWellCollision that stores the controller position and has no collision box of its
 * own. It builds its collision in func_185477_a by asking BlockAnomalyWell for the wall slices
 * inside its own cell. Ray traces always return null, so parts never catch a ray.
 */
package alrirex.thaumicattempts.world.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.EntityAnomalyWellResult;
import alrirex.thaumicattempts.world.tile.TileAnomalyWellCollision;

public class BlockAnomalyWellCollision extends Block {

    public BlockAnomalyWellCollision() {
        super(Material.field_175972_I);
        setRegistryName("thaumicattempts", "anomaly_well_collision");
        func_149663_c("thaumicattempts.anomaly_well_collision");
        func_149722_s();
        func_149752_b(6_000_000.0F);
        func_149713_g(0);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileAnomalyWellCollision();
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
    }

    @Nullable
    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess worldIn, BlockPos pos) {
        return field_185506_k;
    }

    /**
     * Adds nothing for EntityAnomalyWellResult entities, for a part without its tile or controller
     * link, or when the controller cell fails func_175667_e or no longer holds ANOMALY_WELL. A
     * part whose controller is gone therefore lets entities through instead of keeping old walls.
     */
    @Override
    public void func_185477_a(IBlockState state, World worldIn, BlockPos pos, AxisAlignedBB entityBox,
                              List<AxisAlignedBB> collidingBoxes, @Nullable Entity entityIn, boolean isActualState) {
        if (entityIn instanceof EntityAnomalyWellResult) {
            return;
        }
        TileEntity te = worldIn.func_175625_s(pos);
        if (!(te instanceof TileAnomalyWellCollision)) {
            return;
        }
        BlockPos controller = ((TileAnomalyWellCollision) te).getControllerPos();
        if (controller == null || !worldIn.func_175667_e(controller)
                || worldIn.func_180495_p(controller).func_177230_c() != TABlocks.ANOMALY_WELL) {
            return;
        }
        BlockAnomalyWell.addCollisionBoxesForPart(controller, pos, entityBox, collidingBoxes);
    }

    @Nullable
    @Override
    public RayTraceResult func_180636_a(IBlockState state, World worldIn, BlockPos pos, Vec3d start, Vec3d end) {
        // Returning null means rays never stop on a part; selection and clicks use the
        // controller's MODEL_BOUNDS trace instead.
        return null;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) {
        return 0;
    }
}

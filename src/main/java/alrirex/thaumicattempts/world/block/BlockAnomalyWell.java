/*
 * Defines the controller block of the well. It owns a TileAnomalyWell, renders as INVISIBLE, and
 * uses MODEL_BOUNDS, a box 3.25 blocks wide and 0.75 tall that spans its own cell and its
 * neighbours, for selection and ray tracing. The walls form a square ring of four boxes around an
 * open middle. createCollisionPartOffsets finds the neighbouring cells the ring overlaps, and
 * ensureCollisionParts places collision blocks in them and links each one to this controller.
 * removeCollisionParts deletes only the parts linked to this controller, and
 * BlockAnomalyWellCollision calls addCollisionBoxesForPart so each part adds only the slice of
 * wall inside its own cell.
 */
package alrirex.thaumicattempts.world.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;
import alrirex.thaumicattempts.world.tile.TileAnomalyWellCollision;

/**
 * Invisible controller block of the anomaly well.
 * It holds the tile entity, while invisible collision parts around it
 * provide the wall collision.
 */
public class BlockAnomalyWell extends Block {

    /**
     * Coordinates are relative to the controller cell: x and z run from -1.125 to 2.125, so the
     * box reaches 1.125 past the cell on each side (1 + 2 × 1.125 = 3.25 wide).
     */
    private static final AxisAlignedBB MODEL_BOUNDS = new AxisAlignedBB(
            -1.125D, 0.0D, -1.125D,
            2.125D, 0.75D, 2.125D
    );
    /**
     * The four walls fill the ring inside MODEL_BOUNDS with thickness 0.6875 (2.125 − 1.4375),
     * leaving an open square from -0.4375 to 1.4375 on x and z; NORTH and SOUTH span the full
     * width while WEST and EAST stop at the inner z edges, so no two walls overlap.
     */
    private static final AxisAlignedBB NORTH = new AxisAlignedBB(-1.125D, 0.0D, -1.125D, 2.125D, 0.75D, -0.4375D);
    private static final AxisAlignedBB SOUTH = new AxisAlignedBB(-1.125D, 0.0D, 1.4375D, 2.125D, 0.75D, 2.125D);
    private static final AxisAlignedBB WEST = new AxisAlignedBB(-1.125D, 0.0D, -0.4375D, -0.4375D, 0.75D, 1.4375D);
    private static final AxisAlignedBB EAST = new AxisAlignedBB(1.4375D, 0.0D, -0.4375D, 2.125D, 0.75D, 1.4375D);
    private static final AxisAlignedBB[] COLLISION_WALLS = new AxisAlignedBB[]{NORTH, SOUTH, WEST, EAST};
    /**
     * Must stay declared after COLLISION_WALLS, because static fields initialise in textual order
     * and createCollisionPartOffsets reads the walls.
     */
    private static final List<BlockPos> COLLISION_PART_OFFSETS = createCollisionPartOffsets();

    public static AxisAlignedBB getModelBounds(BlockPos controllerPos) {
        return MODEL_BOUNDS.func_186670_a(controllerPos);
    }

    public BlockAnomalyWell() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "anomaly_well");
        func_149663_c("thaumicattempts.anomaly_well");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149722_s();
        func_149752_b(40f);
        func_149672_a(SoundType.field_185851_d);
        func_149713_g(0);
    }

    @Override public boolean hasTileEntity(IBlockState s) { return true; }
    @Nullable @Override public TileEntity createTileEntity(World w, IBlockState s) { return new TileAnomalyWell(); }

    @Override public EnumBlockRenderType func_149645_b(IBlockState s) { return EnumBlockRenderType.INVISIBLE; }

    /**
     * An empty hand returns false so the click is not consumed; every other click reports true,
     * even when the tile is missing or refuses the item, and when w.field_72995_K is set it
     * returns before touching the tile.
     */
    @Override
    public boolean func_180639_a(World w, BlockPos pos, IBlockState st, EntityPlayer player, EnumHand hand,
                                  EnumFacing face, float hx, float hy, float hz) {
        ItemStack held = player.func_184586_b(hand);
        if (held.func_190926_b()) return false;
        if (w.field_72995_K) return true;

        TileEntity te = w.func_175625_s(pos);
        if (te instanceof TileAnomalyWell) {
            TileAnomalyWell tile = (TileAnomalyWell) te;
            // insertOne decides whether the stack is accepted; on success one item is taken from
            // the held stack unless the player's field_75098_d flag is set, and the pitch is
            // randomised between 0.85 and 1.05.
            if (tile.insertOne(held)) {
                if (!player.field_71075_bZ.field_75098_d) held.func_190918_g(1);
                // Без частиц — просто короткий звук
                w.func_184133_a(null, pos, SoundEvents.field_187638_cR, SoundCategory.BLOCKS,
                        0.45f, 0.85f + w.field_73012_v.nextFloat() * 0.2f);
                return true;
            }
        }
        return true;
    }

    // Выделение — по модели, собственной коллизии у контроллера нет
    @Override public AxisAlignedBB func_185496_a(IBlockState s, IBlockAccess w, BlockPos p) { return MODEL_BOUNDS; }
    @Nullable @Override public AxisAlignedBB func_180646_a(IBlockState s, IBlockAccess w, BlockPos p) { return field_185506_k; }

    /**
     * Does nothing for a null world, when world.field_72995_K is set, or when the collision block
     * is not registered. It skips cells that fail func_175667_e and never replaces a block that is
     * not already a part unless func_175623_d holds there. Calling it again keeps existing parts
     * and just relinks them, so a part already owned by another controller is taken over by this
     * one.
     */
    public static void ensureCollisionParts(World world, BlockPos controllerPos) {
        if (world == null || world.field_72995_K || TABlocks.ANOMALY_WELL_COLLISION == null) {
            return;
        }
        for (BlockPos offset : COLLISION_PART_OFFSETS) {
            BlockPos partPos = controllerPos.func_177971_a(offset);
            if (!world.func_175667_e(partPos)) {
                continue;
            }
            IBlockState current = world.func_180495_p(partPos);
            if (current.func_177230_c() != TABlocks.ANOMALY_WELL_COLLISION) {
                if (!world.func_175623_d(partPos)) {
                    continue;
                }
                world.func_180501_a(partPos, TABlocks.ANOMALY_WELL_COLLISION.func_176223_P(), 3);
            }
            TileEntity te = world.func_175625_s(partPos);
            if (te instanceof TileAnomalyWellCollision) {
                ((TileAnomalyWellCollision) te).setControllerPos(controllerPos);
            }
        }
    }

    /**
     * Deletes a cell only if it holds the collision block and its tile points at this controller,
     * so parts linked to another well stay; unlike ensureCollisionParts it does not check
     * world.field_72995_K.
     */
    public static void removeCollisionParts(World world, BlockPos controllerPos) {
        if (world == null || TABlocks.ANOMALY_WELL_COLLISION == null) {
            return;
        }
        for (BlockPos offset : COLLISION_PART_OFFSETS) {
            BlockPos partPos = controllerPos.func_177971_a(offset);
            if (!world.func_175667_e(partPos)) {
                continue;
            }
            if (world.func_180495_p(partPos).func_177230_c() != TABlocks.ANOMALY_WELL_COLLISION) {
                continue;
            }
            TileEntity te = world.func_175625_s(partPos);
            if (te instanceof TileAnomalyWellCollision
                    && controllerPos.equals(((TileAnomalyWellCollision) te).getControllerPos())) {
                world.func_175698_g(partPos);
            }
        }
    }

    /**
     * Intersects each wall, moved to controllerPos, with the unit cell at partPos and adds the
     * non-empty pieces that overlap query. Example: a part at controller + (-2,0,0) covers x
     * -2..-1 and z 0..1, and only WEST overlaps it, giving x -1.125..-1, y 0..0.75, z 0..1
     * relative to the controller; NORTH and SOUTH miss because their z ranges lie outside 0..1.
     */
    public static void addCollisionBoxesForPart(BlockPos controllerPos, BlockPos partPos, AxisAlignedBB query, List<AxisAlignedBB> collidingBoxes) {
        AxisAlignedBB cell = new AxisAlignedBB(partPos);
        for (AxisAlignedBB localWall : COLLISION_WALLS) {
            AxisAlignedBB wall = localWall.func_186670_a(controllerPos);
            double minX = Math.max(cell.field_72340_a, wall.field_72340_a);
            double minY = Math.max(cell.field_72338_b, wall.field_72338_b);
            double minZ = Math.max(cell.field_72339_c, wall.field_72339_c);
            double maxX = Math.min(cell.field_72336_d, wall.field_72336_d);
            double maxY = Math.min(cell.field_72337_e, wall.field_72337_e);
            double maxZ = Math.min(cell.field_72334_f, wall.field_72334_f);
            // A piece whose max equals its min only touches the cell, so zero-thickness boxes are
            // never added.
            if (maxX <= minX || maxY <= minY || maxZ <= minZ) {
                continue;
            }
            AxisAlignedBB clipped = new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
            // Skips a slice equal to one already in the shared list, so it is not added twice.
            if (query.func_72326_a(clipped) && !collidingBoxes.contains(clipped)) {
                collidingBoxes.add(clipped);
            }
        }
    }

    /**
     * Scans the 5×5 square of cells at y 0 around the controller and keeps each cell that overlaps
     * a wall. The walls reach 1.125 past the controller, so the outer ring is kept: for example, x
     * = -2 spans -2..-1 and overlaps -1.125..-1. Only (0,0) is dropped, because 0..1 lies inside
     * the open middle -0.4375..1.4375. That gives 24 offsets and never the controller's own cell.
     */
    private static List<BlockPos> createCollisionPartOffsets() {
        List<BlockPos> offsets = new ArrayList<BlockPos>();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                AxisAlignedBB cell = new AxisAlignedBB(x, 0.0D, z, x + 1, 1.0D, z + 1);
                boolean touchesWall = false;
                for (AxisAlignedBB wall : COLLISION_WALLS) {
                    if (cell.func_72326_a(wall)) {
                        touchesWall = true;
                        break;
                    }
                }
                if (touchesWall) {
                    offsets.add(new BlockPos(x, 0, z));
                }
            }
        }
        // Unmodifiable because placement, removal and the static initialiser all share this one
        // list.
        return Collections.unmodifiableList(offsets);
    }

    @Override
    public void func_180663_b(World worldIn, BlockPos pos, IBlockState state) {
        // Runs before the superclass call, so breaking the controller also clears the parts linked
        // to pos instead of leaving them behind.
        removeCollisionParts(worldIn, pos);
        super.func_180663_b(worldIn, pos, state);
    }

    @Nullable
    @Override
    public RayTraceResult func_180636_a(IBlockState state, World worldIn, BlockPos pos, Vec3d start, Vec3d end) {
        // Ray traces use MODEL_BOUNDS, the same box as the selection outline, instead of the unit
        // cell.
        return func_185503_a(pos, start, end, MODEL_BOUNDS);
    }
    @Override public boolean func_149662_c(IBlockState s) { return false; }
    @Override public boolean func_149686_d(IBlockState s) { return false; }
    /**
     * Zero opacity lets light pass through the invisible controller.
     */
    @Override public int getLightOpacity(IBlockState s, IBlockAccess w, BlockPos p) { return 0; }
    @SideOnly(Side.CLIENT) @Override public BlockRenderLayer func_180664_k() { return BlockRenderLayer.CUTOUT_MIPPED; }
}

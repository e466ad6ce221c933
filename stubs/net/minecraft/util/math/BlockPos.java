// Stand-in for Minecraft's BlockPos: an immutable block position with neighbour/offset helpers and the vanilla long packing.
package net.minecraft.util.math;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
    public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26, Y_BITS = 12, Y_SHIFT = 26, X_SHIFT = 38;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(double x, double y, double z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }
    public BlockPos(Vec3d v) { this(v.x, v.y, v.z); }
    public BlockPos(Entity e) { this(e.field_70165_t, e.field_70163_u, e.field_70161_v); }

    public BlockPos func_177982_a(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos add(int dx, int dy, int dz) { return func_177982_a(dx, dy, dz); }
    /**
     * Always builds a new position; the game returns this when all three offsets are zero, as the
     * int form here does.
     */
    public BlockPos add(double dx, double dy, double dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos func_177971_a(Vec3i v) { return add(v.getX(), v.getY(), v.getZ()); }
    public BlockPos add(Vec3i v) { return func_177971_a(v); }
    public BlockPos subtract(Vec3i v) { return add(-v.getX(), -v.getY(), -v.getZ()); }
    public BlockPos func_177967_a(EnumFacing f, int n) { return add(f.getXOffset() * n, f.getYOffset() * n, f.getZOffset() * n); }
    public BlockPos offset(EnumFacing f, int n) { return func_177967_a(f, n); }
    public BlockPos func_177972_a(EnumFacing f) { return offset(f, 1); }
    public BlockPos offset(EnumFacing f) { return func_177972_a(f); }
    public BlockPos func_177984_a() { return offset(EnumFacing.UP); }
    public BlockPos up() { return func_177984_a(); }
    public BlockPos up(int n) { return offset(EnumFacing.UP, n); }
    public BlockPos func_177977_b() { return offset(EnumFacing.DOWN); }
    public BlockPos down() { return func_177977_b(); }
    public BlockPos down(int n) { return offset(EnumFacing.DOWN, n); }
    public BlockPos north() { return offset(EnumFacing.NORTH); }
    public BlockPos south() { return offset(EnumFacing.SOUTH); }
    public BlockPos west() { return offset(EnumFacing.WEST); }
    public BlockPos east() { return offset(EnumFacing.EAST); }
    public BlockPos func_185334_h() { return this; }
    public BlockPos toImmutable() { return func_185334_h(); }

    public long func_177986_g() {
        return ((long) getX() & XZ_MASK) << X_SHIFT | ((long) getY() & Y_MASK) << Y_SHIFT | ((long) getZ() & XZ_MASK);
    }
    public long toLong() { return func_177986_g(); }
    public static BlockPos func_177969_a(long v) {
        int x = (int) (v << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (v << (64 - Y_SHIFT - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (v << (64 - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }
    public static BlockPos fromLong(long v) { return func_177969_a(v); }

    /** Every position in the box spanned by the two corners (inclusive). */
    public static Iterable<BlockPos> func_177975_b(BlockPos a, BlockPos b) {
        // Builds the whole list up front with y outermost, then z, then x; the game's iterable is
        // lazy and steps x, then y, then z.
        List<BlockPos> out = new ArrayList<>();
        for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) out.add(new BlockPos(x, y, z));
        return out;
    }
    public static Iterable<BlockPos> getAllInBox(BlockPos a, BlockPos b) { return func_177975_b(a, b); }

    /** A position that can be moved in place; toImmutable() gives a plain BlockPos. */
    public static class MutableBlockPos extends BlockPos {
        /**
         * Zero offsets such as add(0, 0, 0) hand back this mutable object here, while the game's
         * MutableBlockPos overrides add and offset to return immutable copies.
         */
        private int mx, my, mz;

        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(0, 0, 0); setPos(x, y, z); }
        public MutableBlockPos setPos(int x, int y, int z) { mx = x; my = y; mz = z; return this; }
        public MutableBlockPos setPos(double x, double y, double z) { return setPos(MathHelper.floor(x), MathHelper.floor(y), MathHelper.floor(z)); }
        @Override public int func_177958_n() { return mx; }
        @Override public int func_177956_o() { return my; }
        @Override public int func_177952_p() { return mz; }
        @Override public BlockPos func_185334_h() { return new BlockPos(this); }
    }
}

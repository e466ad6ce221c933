// Stand-in for Minecraft's AxisAlignedBB: an immutable box with intersection, growth, offset and ray intercept.
package net.minecraft.util.math;

import net.minecraft.util.EnumFacing;

public class AxisAlignedBB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;
    public final double field_72340_a, field_72338_b, field_72339_c, field_72336_d, field_72337_e, field_72334_f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = field_72340_a = Math.min(x1, x2);
        minY = field_72338_b = Math.min(y1, y2);
        minZ = field_72339_c = Math.min(z1, z2);
        maxX = field_72336_d = Math.max(x1, x2);
        maxY = field_72337_e = Math.max(y1, y2);
        maxZ = field_72334_f = Math.max(z1, z2);
    }
    public AxisAlignedBB(BlockPos pos) { this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1); }
    public AxisAlignedBB(BlockPos a, BlockPos b) { this(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ()); }

    public AxisAlignedBB func_72314_b(double x, double y, double z) { return new AxisAlignedBB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AxisAlignedBB grow(double x, double y, double z) { return func_72314_b(x, y, z); }
    public AxisAlignedBB func_186662_g(double v) { return grow(v, v, v); }
    public AxisAlignedBB grow(double v) { return func_186662_g(v); }
    public AxisAlignedBB func_72317_d(double x, double y, double z) { return new AxisAlignedBB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }
    public AxisAlignedBB offset(double x, double y, double z) { return func_72317_d(x, y, z); }
    public AxisAlignedBB func_186670_a(BlockPos p) { return offset(p.getX(), p.getY(), p.getZ()); }
    public AxisAlignedBB offset(BlockPos p) { return func_186670_a(p); }
    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }
    public boolean func_72326_a(AxisAlignedBB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(AxisAlignedBB o) { return func_72326_a(o); }
    public Vec3d getCenter() { return new Vec3d((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public boolean contains(Vec3d v) { return v.x > minX && v.x < maxX && v.y > minY && v.y < maxY && v.z > minZ && v.z < maxZ; }

    /** The first point where the segment a->b enters this box, with the face it crosses; null if it misses. */
    public RayTraceResult func_72327_a(Vec3d a, Vec3d b) {
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ}, p = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double tMin = 0, tMax = 1;
        int axis = -1;
        boolean negative = false;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) { if (p[i] < lo[i] || p[i] > hi[i]) return null; continue; }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            boolean neg = t1 <= t2;
            if (!neg) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > tMin) { tMin = t1; axis = i; negative = neg; }
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }
        // Here a segment that starts inside the box, or on one of its faces heading in, gives
        // null, while vanilla returns the face where it crosses the box.
        if (axis < 0) return null; // starts inside
        EnumFacing side = axis == 0 ? (negative ? EnumFacing.WEST : EnumFacing.EAST)
                : axis == 1 ? (negative ? EnumFacing.DOWN : EnumFacing.UP) : (negative ? EnumFacing.NORTH : EnumFacing.SOUTH);
        return new RayTraceResult(new Vec3d(p[0] + d[0] * tMin, p[1] + d[1] * tMin, p[2] + d[2] * tMin), side);
    }
    public RayTraceResult calculateIntercept(Vec3d a, Vec3d b) { return func_72327_a(a, b); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof AxisAlignedBB)) return false;
        AxisAlignedBB b = (AxisAlignedBB) o;
        // Compares with ==, so 0.0 equals -0.0 and NaN never equals itself, while vanilla compares
        // with Double.compare.
        return minX == b.minX && minY == b.minY && minZ == b.minZ && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
    }
    @Override public int hashCode() { return java.util.Arrays.hashCode(new double[]{minX, minY, minZ, maxX, maxY, maxZ}); }
    @Override public String toString() { return "box[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}

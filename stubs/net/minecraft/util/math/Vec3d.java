// Stand-in for Minecraft's Vec3d: an immutable double vector; x/y/z and their SRG names hold the same values.
package net.minecraft.util.math;

public class Vec3d {
    public static final Vec3d ZERO = new Vec3d(0, 0, 0);
    public final double x, y, z;
    public final double field_72450_a, field_72448_b, field_72449_c;

    public Vec3d(double x, double y, double z) {
        this.x = field_72450_a = x == -0.0D ? 0.0D : x;
        this.y = field_72448_b = y == -0.0D ? 0.0D : y;
        this.z = field_72449_c = z == -0.0D ? 0.0D : z;
    }
    public Vec3d(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    public Vec3d func_72441_c(double dx, double dy, double dz) { return new Vec3d(x + dx, y + dy, z + dz); }
    public Vec3d add(double dx, double dy, double dz) { return func_72441_c(dx, dy, dz); }
    public Vec3d func_178787_e(Vec3d v) { return add(v.x, v.y, v.z); }
    public Vec3d add(Vec3d v) { return func_178787_e(v); }
    public Vec3d func_178788_d(Vec3d v) { return add(-v.x, -v.y, -v.z); }
    public Vec3d subtract(Vec3d v) { return func_178788_d(v); }
    public static final Vec3d field_186680_a = ZERO;
    public Vec3d func_178786_a(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3d subtract(double dx, double dy, double dz) { return func_178786_a(dx, dy, dz); }
    public double func_72438_d(Vec3d v) { return Math.sqrt(func_72436_e(v)); }
    public Vec3d func_186678_a(double f) { return new Vec3d(x * f, y * f, z * f); }
    public Vec3d scale(double f) { return func_186678_a(f); }
    public double func_72430_b(Vec3d v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3d func_72431_c(Vec3d v) { return new Vec3d(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double func_189985_c() { return x * x + y * y + z * z; }
    public double lengthSquared() { return func_189985_c(); }
    public double length() { return Math.sqrt(lengthSquared()); }
    public Vec3d func_72432_b() { double l = length(); return l < 1.0E-4D ? ZERO : new Vec3d(x / l, y / l, z / l); }
    public Vec3d normalize() { return func_72432_b(); }
    public double func_72436_e(Vec3d v) { double dx = v.x - x, dy = v.y - y, dz = v.z - z; return dx * dx + dy * dy + dz * dz; }
    public double squareDistanceTo(Vec3d v) { return func_72436_e(v); }

    /**
     * Compares with ==, so a vector with a NaN coordinate never equals another; the game compares
     * through Double.compare, where NaN equals NaN.
     */
    @Override public boolean equals(Object o) { return o instanceof Vec3d && ((Vec3d) o).x == x && ((Vec3d) o).y == y && ((Vec3d) o).z == z; }
    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}

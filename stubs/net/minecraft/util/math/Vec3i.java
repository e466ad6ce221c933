// Stand-in for Minecraft's Vec3i: an immutable integer triple with value equality.
package net.minecraft.util.math;

public class Vec3i implements Comparable<Vec3i> {
    private final int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public Vec3i(double x, double y, double z) { this(MathHelper.floor(x), MathHelper.floor(y), MathHelper.floor(z)); }

    public int func_177958_n() { return x; }
    public int func_177956_o() { return y; }
    public int func_177952_p() { return z; }
    public int getX() { return func_177958_n(); }
    public int getY() { return func_177956_o(); }
    public int getZ() { return func_177952_p(); }

    public double func_177954_c(double px, double py, double pz) {
        double dx = getX() - px, dy = getY() - py, dz = getZ() - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceSq(double px, double py, double pz) { return func_177954_c(px, py, pz); }
    public double func_177951_i(Vec3i o) { return distanceSq(o.getX(), o.getY(), o.getZ()); }
    public double distanceSq(Vec3i o) { return func_177951_i(o); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof Vec3i)) return false;
        Vec3i v = (Vec3i) o;
        return getX() == v.getX() && getY() == v.getY() && getZ() == v.getZ();
    }
    @Override public int hashCode() { return (getY() + getZ() * 31) * 31 + getX(); }
    @Override public int compareTo(Vec3i o) {
        // Uses Integer.compare, while the game subtracts coordinates, which can overflow and give
        // the wrong sign for values far apart.
        return getY() != o.getY() ? Integer.compare(getY(), o.getY()) : getZ() != o.getZ() ? Integer.compare(getZ(), o.getZ()) : Integer.compare(getX(), o.getX());
    }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}"; }
}

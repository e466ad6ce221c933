// Stand-in for Minecraft's EnumFacing: the six directions with index, opposite and unit offsets.
package net.minecraft.util;

/**
 * Each constant stores its opposite's index, so NORTH's 3 gives SOUTH; the index lookups wrap by
 * absolute remainder, so -7 gives UP.
 */
public enum EnumFacing implements IStringSerializable {
    DOWN(1, 0, -1, 0), UP(0, 0, 1, 0), NORTH(3, 0, 0, -1), SOUTH(2, 0, 0, 1), WEST(5, -1, 0, 0), EAST(4, 1, 0, 0);

    public static final EnumFacing[] field_82609_l = values();
    private static final EnumFacing[] HORIZONTALS = {SOUTH, WEST, NORTH, EAST};
    private final int opposite, x, y, z;

    public enum Axis {
        X, Y, Z;

        public boolean func_176722_c() { return this != Y; }
    }

    EnumFacing(int opposite, int x, int y, int z) { this.opposite = opposite; this.x = x; this.y = y; this.z = z; }

    public int func_176745_a() { return ordinal(); }
    public EnumFacing func_176734_d() { return field_82609_l[opposite]; }
    public EnumFacing getOpposite() { return func_176734_d(); }
    public static EnumFacing func_82600_a(int index) { return field_82609_l[Math.abs(index % 6)]; }
    public static EnumFacing func_176731_b(int horizontalIndex) { return HORIZONTALS[Math.abs(horizontalIndex % 4)]; }
    public Axis func_176740_k() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }
    public int getXOffset() { return x; }
    public int getYOffset() { return y; }
    public int getZOffset() { return z; }
    @Override public String func_176610_l() { return name().toLowerCase(); }
}

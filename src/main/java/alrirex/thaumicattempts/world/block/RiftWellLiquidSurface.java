/*
 * Defines the flat liquid surface of the rift well and picks random points on it. REGIONS holds
 * flat rectangles, given in sixteenths of a block around the block centre, all at height 10/16.
 * randomPoint draws points until one falls inside a rectangle.
 */
package alrirex.thaumicattempts.world.block;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;

public final class RiftWellLiquidSurface {
    public static final double HEIGHT = 10.0 / 16.0;

    public static final List<AxisAlignedBB> REGIONS = Collections.unmodifiableList(Arrays.asList(
            region(-46, -46, 46, 46),
            region(-14, -60, 14, -46),
            region(-14, 46, 14, 60),
            region(-60, -14, -46, 14),
            region(46, -13, 60, 14),
            region(51, -14, 60, -13)
    ));

    private RiftWellLiquidSurface() {
    }

    private static AxisAlignedBB region(int minX, int minZ, int maxX, int maxZ) {
        // Pixel bounds become block coordinates around the centre: -46 gives 0.5 - 2.875 = -2.375
        // and 46 gives 3.375.
        return new AxisAlignedBB(0.5 + minX / 16.0, HEIGHT, 0.5 + minZ / 16.0,
                0.5 + maxX / 16.0, HEIGHT, 0.5 + maxZ / 16.0);
    }

    public static Vec3d randomPoint(Random random) {
        double x;
        double z;
        do {
            // Draws points from the square between -60 and 60 pixels, the full reach of REGIONS,
            // and retries until a point lands inside one. The central 92-pixel square alone covers
            // about 59% of that square, so the loop usually ends within a few draws.
            x = 0.5 + (random.nextDouble() * 120.0 - 60.0) / 16.0;
            z = 0.5 + (random.nextDouble() * 120.0 - 60.0) / 16.0;
        } while (!contains(x, z));
        // The returned y of 0.645 lies 0.02 above HEIGHT.
        return new Vec3d(x, 0.645, z);
    }

    public static boolean contains(double x, double z) {
        for (AxisAlignedBB region : REGIONS) {
            // Bounds are inclusive and y is ignored, since every region is flat.
            if (x >= region.minX && x <= region.maxX && z >= region.minZ && z <= region.maxZ) return true;
        }
        return false;
    }
}

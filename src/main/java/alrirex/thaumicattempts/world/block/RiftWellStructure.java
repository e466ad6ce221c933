/*
 * Describes the Rift Well shape as offsets from its controller, and finds the controller from a
 * block position by subtracting each of those offsets in turn.
 */
package alrirex.thaumicattempts.world.block;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.init.TABlocks;

/**
 * Shape of the Rift Well multiblock, given as offsets relative to its controller block.
 */
public final class RiftWellStructure {
    public static final int RADIUS = 4;
    public static final int HEIGHT = 5;

    private RiftWellStructure() {}

    /**
     * Tests part minus each offset, in order of y, then z, then x, and returns the first Rift Well
     * it finds, or null if there is none.
     */
    public static BlockPos findController(World world, BlockPos part) {
        if (world == null || part == null) return null;
        if (world.func_180495_p(part).func_177230_c() == TABlocks.RIFT_WELL) return part;
        for (int y = 0; y < HEIGHT; y++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                for (int x = -RADIUS; x <= RADIUS; x++) {
                    if (!hasPartAt(x, y, z)) continue;
                    BlockPos candidate = part.func_177982_a(-x, -y, -z);
                    if (world.func_180495_p(candidate).func_177230_c() == TABlocks.RIFT_WELL) return candidate;
                }
            }
        }
        return null;
    }

    public static boolean hasPartAt(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT || Math.abs(x) > RADIUS || Math.abs(z) > RADIUS) return false;
        if (y == 0) return insideBase(x, z);
        // Layers 2 to 4 hold only the four pillars at (±2, ±2).
        if (y == 1) return false;
        return Math.abs(x) == 2 && Math.abs(z) == 2;
    }

    private static boolean insideBase(int x, int z) {
        int az = Math.abs(z);
        if (az > 4) return false;
        // With |z| ≤ 1, |x| may reach 4. With |z| from 2 to 3 it may reach 3, and with |z| = 4 it
        // may reach 1. So (4, 1) is inside the base but (4, 2) is not.
        int span = az == 4 ? 1 : (az >= 2 ? 3 : 4);
        return Math.abs(x) <= span;
    }
}

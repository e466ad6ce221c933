/*
 * Computes a ley-line network as a pure function of the world seed, with no stored state. The
 * world is split into macro-cells of 8 by 8 chunks, and junction places one hashed junction chunk
 * in each. Every junction links east to its neighbour, and it links south when hasSouth selects
 * its column for that row. cell traces the L-shaped path of each such link through chunks to find
 * direction bits for a single chunk. nearestJunction and detectorResonance search nearby
 * macro-cells for junctions of degree three or more, and the second turns the result into a
 * directional signal strength.
 */
package alrirex.thaumicattempts.integration.ley;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;

/** Stateless analytic ley-line network derived from the world seed. */
public final class LeyTopology {

    /** One macro-cell is exactly a 128x128-block region. */
    public static final int MACRO_CHUNKS = 8;
    /**
     * The search covers 11 by 11 macro-cells around the position's own cell; if none of them has
     * degree three or more, the result is null.
     */
    public static final int SEARCH_MACRO_RADIUS = 5;

    /**
     * Direction bits are OR-ed into Cell.connections, and Cell.degree counts the bits that are
     * set.
     */
    public static final int NORTH = 1;
    public static final int EAST = 2;
    public static final int SOUTH = 4;
    public static final int WEST = 8;

    public static final class Junction {
        public final int chunkX;
        public final int chunkZ;
        public final int blockX;
        public final int blockZ;
        public final float quality;
        public final boolean strong;
        public final int degree;

        private Junction(int chunkX, int chunkZ, int blockX, int blockZ, float quality, boolean strong, int degree) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.blockX = blockX;
            this.blockZ = blockZ;
            this.quality = quality;
            this.strong = strong;
            this.degree = degree;
        }

        /**
         * Distance is squared and measured in chunks; the long differences avoid int overflow for
         * widely separated coordinates.
         */
        public double distanceSq(int x, int z) {
            long dx = (long) this.chunkX - x;
            long dz = (long) this.chunkZ - z;
            return (double) dx * dx + (double) dz * dz;
        }
    }

    public static final class Cell {
        public final int chunkX;
        public final int chunkZ;
        public final int connections;
        public final float quality;

        private Cell(int chunkX, int chunkZ, int connections, float quality) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.connections = connections;
            this.quality = quality;
        }

        public boolean hasLine() { return this.connections != 0; }
        public int degree() { return Integer.bitCount(this.connections); }
    }

    private LeyTopology() {}

    public static Junction nearestJunction(World world, BlockPos pos) {
        int cx = pos.func_177958_n() >> 4;
        int cz = pos.func_177952_p() >> 4;
        // floorDiv keeps negative chunks in the right cell: chunk -1 falls in macro -1, not 0.
        int macroX = Math.floorDiv(cx, MACRO_CHUNKS);
        int macroZ = Math.floorDiv(cz, MACRO_CHUNKS);
        Junction best = null;
        double bestD = Double.POSITIVE_INFINITY;
        for (int mx = -SEARCH_MACRO_RADIUS; mx <= SEARCH_MACRO_RADIUS; mx++) {
            for (int mz = -SEARCH_MACRO_RADIUS; mz <= SEARCH_MACRO_RADIUS; mz++) {
                Junction candidate = junction(world.func_72905_C(), macroX + mx, macroZ + mz);
                // Junctions with only the two east-west links are skipped, and strict < keeps the
                // first junction found on a distance tie.
                if (candidate.degree < 3) continue;
                double d = candidate.distanceSq(cx, cz);
                if (d < bestD) {
                    bestD = d;
                    best = candidate;
                }
            }
        }
        return best;
    }

    public static Junction junctionForChunk(World world, int chunkX, int chunkZ) {
        int macroX = Math.floorDiv(chunkX, MACRO_CHUNKS);
        int macroZ = Math.floorDiv(chunkZ, MACRO_CHUNKS);
        Junction junction = junction(world.func_72905_C(), macroX, macroZ);
        // Only the exact junction chunk of its macro-cell matches, and only when the junction has
        // degree three or more.
        return junction.chunkX == chunkX && junction.chunkZ == chunkZ && junction.degree >= 3
                ? junction : null;
    }

    public static boolean isJunctionChunk(World world, BlockPos pos) {
        return junctionForChunk(world, pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) != null;
    }

    public static Junction junction(long seed, int macroX, int macroZ) {
        long hash = mix(seed ^ (macroX * 0x9E3779B97F4A7C15L)
                ^ (macroZ * 0xC2B2AE3D27D4EB4FL) ^ 0x4C45594C494E4553L);
        // The junction chunk sits 2 to 5 chunks into its macro-cell on each axis; for example, a
        // remainder of 3 in macro-cell X 2 gives chunk X 2*8+5 = 21.
        int localX = 2 + (int) Math.floorMod(hash, 4L);
        int localZ = 2 + (int) Math.floorMod(hash >>> 17, 4L);
        // The 16-bit field is scaled so that 0 gives quality 0.8 and 65535 gives 1.2.
        float quality = 0.8F + ((hash >>> 33) & 0xFFFFL) / 65535.0F * 0.4F;
        // Every junction has degree 2 from its east and west links, plus one for a south link from
        // this cell and one for a south link arriving from the cell above.
        int degree = 2 + (hasSouth(seed, macroX, macroZ) ? 1 : 0)
                + (hasSouth(seed, macroX, macroZ - 1) ? 1 : 0);
        boolean strong = degree == 4;
        int chunkX = macroX * MACRO_CHUNKS + localX;
        int chunkZ = macroZ * MACRO_CHUNKS + localZ;
        // The junction block lies 3 to 10 blocks into its chunk on each axis.
        int blockX = chunkX * 16 + 3 + (int) ((hash >>> 7) & 7L);
        int blockZ = chunkZ * 16 + 3 + (int) ((hash >>> 24) & 7L);
        return new Junction(chunkX, chunkZ, blockX, blockZ, quality, strong, degree);
    }

    public static Cell cell(World world, int chunkX, int chunkZ) {
        long seed = world.func_72905_C();
        int centerMacroX = Math.floorDiv(chunkX, MACRO_CHUNKS);
        int centerMacroZ = Math.floorDiv(chunkZ, MACRO_CHUNKS);
        int connections = 0;
        float quality = 0.0F;
        // Checks the 3 by 3 macro-cells around the chunk. A cell's chunk quality is the best, over
        // paths crossing it, of the weaker endpoint quality on each path.
        for (int mx = centerMacroX - 1; mx <= centerMacroX + 1; mx++) {
            for (int mz = centerMacroZ - 1; mz <= centerMacroZ + 1; mz++) {
                Junction from = junction(seed, mx, mz);
                Junction east = junction(seed, mx + 1, mz);
                int eastMask = pathMaskAt(seed, from, east, chunkX, chunkZ);
                if (eastMask != 0) {
                    connections |= eastMask;
                    quality = Math.max(quality, Math.min(from.quality, east.quality));
                }
                if (hasSouth(seed, mx, mz)) {
                    Junction south = junction(seed, mx, mz + 1);
                    // Changing the seed for south paths lets their elbow choice differ from east
                    // paths that start at the same junction.
                    int southMask = pathMaskAt(seed ^ 0x534F555448L, from, south, chunkX, chunkZ);
                    if (southMask != 0) {
                        connections |= southMask;
                        quality = Math.max(quality, Math.min(from.quality, south.quality));
                    }
                }
            }
        }
        return new Cell(chunkX, chunkZ, connections, quality);
    }

    private static int pathMaskAt(long seed, Junction from, Junction to, int targetX, int targetZ) {
        int mask = 0;
        // When the low bit is 0, the path runs along X first with its elbow at (to.chunkX,
        // from.chunkZ); otherwise it runs along Z first.
        boolean horizontalFirst = (mix(seed ^ from.chunkX * 31L ^ from.chunkZ) & 1L) == 0L;
        int elbowX = horizontalFirst ? to.chunkX : from.chunkX;
        int elbowZ = horizontalFirst ? from.chunkZ : to.chunkZ;
        mask |= straightMask(from.chunkX, from.chunkZ, elbowX, elbowZ, targetX, targetZ);
        mask |= straightMask(elbowX, elbowZ, to.chunkX, to.chunkZ, targetX, targetZ);
        return mask;
    }

    /**
     * Walks one axis-aligned leg a chunk at a time and sets, for the target chunk, the direction
     * toward each neighbour on the leg. For example, a leg from (0,0) to (3,0) with target (1,0)
     * gets WEST from the first step and EAST from the second, so the mask is 10.
     */
    private static int straightMask(int startX, int startZ, int endX, int endZ, int targetX, int targetZ) {
        int mask = 0;
        int x = startX;
        int z = startZ;
        int stepX = Integer.compare(endX, startX);
        int stepZ = Integer.compare(endZ, startZ);
        while (x != endX || z != endZ) {
            int nextX = x + stepX;
            int nextZ = z + stepZ;
            if (x == targetX && z == targetZ) mask |= direction(x, z, nextX, nextZ);
            if (nextX == targetX && nextZ == targetZ) mask |= direction(nextX, nextZ, x, z);
            x = nextX;
            z = nextZ;
        }
        return mask;
    }

    private static int direction(int fromX, int fromZ, int toX, int toZ) {
        if (toX > fromX) return EAST;
        if (toX < fromX) return WEST;
        if (toZ > fromZ) return SOUTH;
        // Every step moves one chunk, so the positions passed in always differ and NORTH is
        // reached only when Z decreases.
        return NORTH;
    }

    private static boolean hasSouth(long seed, int macroX, int macroZ) {
        // Each macro row gets a phase from 0 to 2, so one column in three in that row has a south
        // link.
        int phase = (int) Math.floorMod(mix(seed ^ (macroZ * 0x632BE59BD9B4E019L)), 3L);
        return Math.floorMod(macroX, 3) == phase;
    }

    /**
     * Narrow cone towards the nearest junction. It is deterministic and bounded and does not
     * scan the world.
     */
    public static float detectorResonance(World world, BlockPos playerPos, double lookX, double lookZ) {
        Junction target = nearestJunction(world, playerPos);
        if (target == null) return 0.0F;
        int playerChunkX = playerPos.func_177958_n() >> 4;
        int playerChunkZ = playerPos.func_177952_p() >> 4;
        int dx = target.chunkX - playerChunkX;
        int dz = target.chunkZ - playerChunkZ;
        // Standing in the junction chunk gives a fixed base of 1.0 for strong junctions or 0.88
        // for others, scaled by quality.
        if (dx == 0 && dz == 0) {
            float node = target.strong ? 1.0F : 0.88F;
            return MathHelper.func_76131_a(node * qualityFactor(target.quality), 0.0F, 1.0F);
        }
        double distance = Math.sqrt((double) dx * dx + (double) dz * dz);
        double lookLength = Math.sqrt(lookX * lookX + lookZ * lookZ);
        // A look vector with no horizontal part has no direction to compare, so the result is
        // zero.
        if (lookLength < 1.0E-5) return 0.0F;
        double dot = Math.max(0.0, (lookX * dx + lookZ * dz) / (lookLength * distance));
        // Raising the clamped cosine to the eighth power narrows the cone: at 45 degrees the
        // cosine is about 0.707, giving about 0.0625.
        double direction = Math.pow(dot, 8.0);
        // Proximity falls from 1.0 at distance 0 to 0.25 at 12 chunks or more; for example, 6
        // chunks gives 0.625.
        double proximity = 0.25 + 0.75 * (1.0 - Math.min(1.0, distance / 12.0));
        double strength = target.strong ? 1.0 : 0.85;
        return (float) MathHelper.func_151237_a(direction * proximity * qualityFactor(target.quality) * strength,
                0.0, 1.0);
    }

    private static float qualityFactor(float quality) {
        // Maps quality 0.8 to 1.2 onto a factor of 0.6 to 1.0, clamping values outside that range.
        return 0.6F + 0.4F * MathHelper.func_76131_a((quality - 0.8F) / 0.4F, 0.0F, 1.0F);
    }

    /**
     * A fixed series of shifts and multiplies spreads every input bit across the output, so equal
     * inputs always give equal hashes.
     */
    private static long mix(long value) {
        value ^= value >>> 30; value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27; value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}

/*
 * Builds a deterministic 3D centreline for a chain of nodes inside a vertical cylinder, keeping
 * the original spacing between nodes. bendGuide lays the chain out by arc length as a vertical
 * run; for twelve or more nodes with non-zero length, the run winds once around the axis as a
 * six-sided coil whose phase, direction and side weights come from the seed. bend adds seeded
 * smooth noise on top of that guide. It retries with halved strength until the chain fits the
 * cylinder and stays near the guide, and returns the guide if no attempt fits. Per-node widths
 * widen every clearance check through HALO_SCALE.
 */
package alrirex.thaumicattempts.integration.rift;

import java.util.Random;

/**
 * Pure deterministic rift-well geometry.
 */
public final strictfp class RiftWellGeometry {
    public static final double CYLINDER_RADIUS = 3.0D;
    public static final double CYLINDER_HALF_HEIGHT = 5.0D;

    private static final double HALO_SCALE = 2.5875D;
    private static final double RADIAL_WOBBLE = StrictMath.sqrt(2.0D) * 0.15D;
    private static final int SIDES = 6;
    private static final double LOOP_LENGTH_SHARE = 0.65D;
    private static final double LOOP_PITCH_STRETCH = 1.08D;
    private static final double NOISE_CLEARANCE = 0.1D;
    /**
     * Largest distance a bent node may sit from its guide node; it is checked after the vertical
     * shift.
     */
    static final double MAX_NODE_DEVIATION = 0.24D;

    private RiftWellGeometry() {
    }

    /**
     * Applies deterministic noise around the guide shape, halving its strength
     * until the result fits the well.
     */
    public static double[][] bend(final double[][] original,
                                  final double[] widths,
                                  final double radius,
                                  final double halfHeight,
                                  final int seed) {
        // The guide is both the base for the noise and the fallback; chains with fewer than two
        // nodes or zero length get no noise.
        final double[][] guide = bendGuide(original, widths, radius, halfHeight, seed);
        if (original.length < 2) return guide;
        final double[] lengths = new double[original.length - 1];
        double total = 0.0D;
        // Lengths come from the original chain, so each noisy segment keeps the input spacing.
        for (int i = 0; i < lengths.length; ++i) total += lengths[i] = length(original[i], original[i + 1]);
        if (total < 1.0E-10D) return guide;

        final double[][] offsets = new double[original.length][3];
        final int middle = original.length / 2;
        for (int i = 0; i < offsets.length; ++i) {
            final int node = i - middle;
            // Broad noise is sampled every 4 nodes from the middle node and blended with a
            // smoothstep: node 6 gives cell 1 and t 0.5, which averages the two cells. floorDiv
            // and floorMod keep this continuous below the middle: node -1 gives cell -1 and t
            // 0.75.
            final int cell = Math.floorDiv(node, 4);
            final double t = Math.floorMod(node, 4) / 4.0D;
            final double fade = t * t * (3.0D - 2.0D * t);
            for (int axis = 0; axis < 3; ++axis) {
                final double wide = noise(seed, cell, axis) * (1.0D - fade)
                                  + noise(seed, cell + 1, axis) * fade;
                final double fine = noise(seed, node, axis + 3);
                // Each axis offset stays within 0.138 and shrinks linearly for chains shorter than
                // 3 units, so length 1.5 halves it.
                offsets[i][axis] = (0.12D * wide + 0.018D * fine)
                                 * Math.min(1.0D, total / 3.0D);
            }
        }

        double top = upperBound(guide, widths, halfHeight);
        // If the guide's halo already pokes above halfHeight, the noise gets the deviation
        // allowance as extra headroom.
        if (top > halfHeight) top += MAX_NODE_DEVIATION;
        double strength = 1.0D;
        // Strength runs 1, 0.5, 0.25 and so on down to 2^-15; the first layout that passes both
        // checks wins.
        for (int attempt = 0; attempt < 16; ++attempt, strength *= 0.5D) {
            final double[][] adapted = new double[guide.length][3];
            for (int axis = 0; axis < 3; ++axis)
                adapted[middle][axis] = guide[middle][axis] + offsets[middle][axis] * strength;
            for (int i = middle + 1; i < adapted.length; ++i)
                noisySegment(adapted, guide, offsets, i, i - 1, lengths[i - 1], strength);
            for (int i = middle - 1; i >= 0; --i)
                noisySegment(adapted, guide, offsets, i, i + 1, lengths[i], strength);
            // fitVerticalNoise shifts the chain in place first, so fitsNoise judges deviation on
            // the shifted points.
            if (fitVerticalNoise(adapted, widths, halfHeight, top)
                    && fitsNoise(adapted, guide, widths, radius, halfHeight, top)) return adapted;
        }
        return guide;
    }

    /**
     * Returns a value in [-1, 1) that depends only on seed, node and axis; the fine layer passes
     * axes 3 to 5 to keep it apart from the broad layer.
     */
    private static double noise(final int seed, final int node, final int axis) {
        return new Random(seed * 0x9E3779B97F4A7C15L
                       ^ node * 0xD1B54A32D192ED03L
                       ^ (axis + 1) * 0x94D049BB133111EBL)
                .nextDouble() * 2.0D - 1.0D;
    }

    /**
     * Puts node index exactly span away from the placed node fixed, aimed at its noisy guide
     * target.
     */
    private static void noisySegment(final double[][] adapted,
                                     final double[][] guide,
                                     final double[][] offsets,
                                     final int index,
                                     final int fixed,
                                     final double span,
                                     final double strength) {
        double squared = 0.0D;
        final double[] delta = new double[3];
        for (int axis = 0; axis < 3; ++axis) {
            delta[axis] = guide[index][axis] + offsets[index][axis] * strength
                        - adapted[fixed][axis];
            squared += delta[axis] * delta[axis];
        }
        // If the target coincides with the fixed node, the guide segment supplies the direction;
        // if that has zero length too, scale is 0 and the node lands on fixed.
        if (squared < 1.0E-20D) {
            squared = 0.0D;
            for (int axis = 0; axis < 3; ++axis) {
                delta[axis] = guide[index][axis] - guide[fixed][axis];
                squared += delta[axis] * delta[axis];
            }
        }
        final double scale = squared > 0.0D ? span / StrictMath.sqrt(squared) : 0.0D;
        for (int axis = 0; axis < 3; ++axis)
            adapted[index][axis] = adapted[fixed][axis] + delta[axis] * scale;
    }

    private static boolean fitsNoise(final double[][] points,
                                     final double[][] guide,
                                     final double[] widths,
                                     final double radius,
                                     final double halfHeight,
                                     final double top) {
        for (int i = 0; i < points.length; ++i) {
            final double[] p = points[i];
            final double halo = Math.max(0.0D, widths[i]) * HALO_SCALE;
            if (length(p, guide[i]) > MAX_NODE_DEVIATION
                    || StrictMath.hypot(p[0], p[2]) + halo + RADIAL_WOBBLE > radius
                    || p[1] - halo - 0.15D < -halfHeight
                    || p[1] + halo + 0.15D > top) return false;
        }
        return true;
    }

    /**
     * Builds the range [low, high] of vertical shifts that keeps every halo plus 0.17 between
     * -halfHeight and top, and fails if the range is empty.
     */
    private static boolean fitVerticalNoise(final double[][] points,
                                            final double[] widths,
                                            final double halfHeight,
                                            final double top) {
        double low = Double.NEGATIVE_INFINITY;
        double high = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.length; ++i) {
            final double margin = Math.max(0.0D, widths[i]) * HALO_SCALE + 0.17D;
            low = Math.max(low, -halfHeight + margin - points[i][1]);
            high = Math.min(high, top - margin - points[i][1]);
        }
        if (low > high) return false;
        // Picks the shift closest to zero: low -0.3 with high 0.5 gives 0, and low 0.2 gives 0.2.
        // Since 0.17 exceeds the 0.15 that fitsNoise uses, a shifted chain passes its vertical
        // checks.
        final double shift = Math.max(low, Math.min(0.0D, high));
        for (double[] point : points) point[1] += shift;
        return true;
    }

    static double[][] bendGuide(final double[][] original,
                                final double[] widths,
                                final double radius,
                                final double halfHeight,
                                final int seed) {
        final int count = original.length;
        final double[][] result = new double[count][3];
        if (count < 2) return result;
        final double[] distance = new double[count];
        double maxWidth = 0.0D;
        for (double width : widths) maxWidth = Math.max(maxWidth, width);
        for (int i = 1; i < count; ++i) {
            distance[i] = distance[i - 1] + length(original[i - 1], original[i]);
        }
        final double total = distance[count - 1];
        // Coil radius budget after the widest halo, the wobble and clearances; it is about 2.668
        // for radius 3 with zero widths, and never below 0.01.
        final double horizontal = Math.max(0.01D,
                radius - maxWidth * HALO_SCALE - RADIAL_WOBBLE
                        - 0.02D - NOISE_CLEARANCE);
        // Short or zero-length chains become a vertical line on the axis, with y equal to arc
        // length.
        if (count < 12 || total < 1.0E-10D) {
            for (int i = 0; i < count; ++i) result[i][1] = distance[i];
        } else {
            final Random random = new Random(seed);
            final double phase = random.nextDouble() * StrictMath.PI * 2.0D;
            final double handedness = random.nextBoolean() ? 1.0D : -1.0D;
            final double loopLength = Math.min(total * LOOP_LENGTH_SHARE,
                    SIDES * horizontal * LOOP_PITCH_STRETCH);
            final int[] corners = new int[SIDES + 1];
            // These index bounds keep the corners strictly increasing, with at least two nodes
            // before corners[0] and two after corners[SIDES]; at count 12, corners[0] can only be
            // 2 or 3.
            corners[0] = nearest(distance,
                    (total - loopLength) * 0.5D, 2, count - SIDES - 3);
            corners[SIDES] = nearest(distance,
                    (total + loopLength) * 0.5D, corners[0] + SIDES, count - 3);
            final double[] weights = new double[SIDES];
            double sum = 0.0D;
            for (int i = 0; i < weights.length; ++i)
                sum += weights[i] = 0.85D + random.nextDouble() * 0.30D;
            double partial = 0.0D;
            for (int i = 1; i < SIDES; ++i) {
                partial += weights[i - 1];
                corners[i] = nearest(distance,
                        distance[corners[0]] + (distance[corners[SIDES]]
                                              - distance[corners[0]]) * partial / sum,
                        corners[i - 1] + 1, corners[SIDES] - (SIDES - i));
            }

            final double[] edge = new double[SIDES];
            double low = 0.0D;
            double high = total;
            for (int i = 0; i < edge.length; ++i) {
                edge[i] = distance[corners[i + 1]] - distance[corners[i]];
                // Half the longest edge is the smallest circle radius that can hold that edge as a
                // chord.
                low = Math.max(low, edge[i] * 0.5D);
            }
            // Bisection for the radius at which the edges, taken as chords, make exactly one full
            // turn. Angles shrink as the radius grows, so a sum above 2π means the radius is still
            // too small.
            for (int step = 0; step < 48; ++step) {
                final double candidate = (low + high) * 0.5D;
                if (angleSum(edge, candidate) > StrictMath.PI * 2.0D) low = candidate;
                else high = candidate;
            }
            final double planarRadius = high;
            // A coil inside 0.995 of that radius makes every horizontal chord shorter than its
            // edge, so each side climbs. The coil is also capped by the chain length available
            // before and after the loop.
            double coilRadius = Math.min(horizontal, planarRadius * 0.995D);
            coilRadius = Math.min(coilRadius,
                    Math.min(distance[corners[0]] - distance[1],
                             distance[count - 2] - distance[corners[SIDES]]) * 0.98D);
            int bottom = corners[0] - 1;
            // The lead-in and lead-out are widened to at least about coilRadius of arc, enough to
            // swing between the axis and the coil.
            while (bottom > 1
                    && distance[corners[0]] - distance[bottom] < coilRadius * 1.005D) --bottom;
            int top = corners[SIDES] + 1;
            while (top < count - 2
                    && distance[top] - distance[corners[SIDES]] < coilRadius * 1.005D) ++top;
            for (int i = 0; i <= bottom; ++i) result[i][1] = distance[i];
            double x = coilRadius * StrictMath.cos(phase);
            double z = coilRadius * StrictMath.sin(phase);
            line(result, distance, bottom, corners[0], x, z);
            double angle = phase;
            for (int i = 0; i < edge.length; ++i) {
                angle += handedness * 2.0D * StrictMath.asin(Math.min(
                        1.0D, edge[i] / (2.0D * planarRadius)));
                // The last side returns exactly to the start, so the loop closes despite bisection
                // error.
                final double nextX = i == edge.length - 1
                        ? x : coilRadius * StrictMath.cos(angle);
                final double nextZ = i == edge.length - 1
                        ? z : coilRadius * StrictMath.sin(angle);
                line(result, distance, corners[i], corners[i + 1], nextX, nextZ);
            }
            line(result, distance, corners[SIDES], top, 0.0D, 0.0D);
            for (int i = top + 1; i < count; ++i)
                result[i][1] = result[top][1] + distance[i] - distance[top];
        }

        // Centres the chain on y = 0 unless a halo would drop below the floor; the last node is
        // the highest because y never decreases. A straight chain of length 6 with zero widths
        // gets -3 and spans -3 to 3.
        final double centre = result[count - 1][1] * 0.5D;
        double floor = -halfHeight;
        for (int i = 0; i < count; ++i) {
            floor = Math.max(floor, -halfHeight + Math.max(0.0D, widths[i]) * HALO_SCALE
                    + 0.17D - result[i][1]);
        }
        final double translation = Math.max(-centre, floor);
        for (double[] point : result) point[1] += translation;
        return result;
    }

    public static double upperBound(final double[][] bent,
                                    final double[] widths,
                                    final double halfHeight) {
        double top = halfHeight;
        for (int i = 0; i < bent.length; ++i)
            top = Math.max(top, bent[i][1] + Math.max(0.0D, widths[i]) * HALO_SCALE
                    + 0.17D);
        return top;
    }

    /**
     * Runs straight from node first to (x, z), using the arc between the two nodes as the segment
     * length and the remainder after the horizontal move as the climb; the climb clamps to 0 when
     * the horizontal move is longer. Inner nodes are spaced by arc fraction.
     */
    private static void line(final double[][] result, final double[] distance,
                             final int first, final int last,
                             final double x, final double z) {
        final double dx = x - result[first][0];
        final double dz = z - result[first][2];
        final double span = distance[last] - distance[first];
        final double dy = StrictMath.sqrt(Math.max(0.0D,
                span * span - dx * dx - dz * dz));
        for (int i = first + 1; i <= last; ++i) {
            final double t = (distance[i] - distance[first]) / span;
            result[i][0] = result[first][0] + dx * t;
            result[i][1] = result[first][1] + dy * t;
            result[i][2] = result[first][2] + dz * t;
        }
        result[last][0] = x;
        result[last][2] = z;
    }

    /**
     * Edges longer than the diameter are clamped to a half turn.
     */
    private static double angleSum(final double[] edge, final double radius) {
        double sum = 0.0D;
        for (double length : edge) {
            sum += 2.0D * StrictMath.asin(Math.min(
                    1.0D, length / (2.0D * radius)));
        }
        return sum;
    }

    private static int nearest(final double[] distance, final double target,
                               final int first, final int last) {
        int best = first;
        // Ties keep the lower index, and an empty range returns first.
        for (int i = first + 1; i <= last; ++i)
            if (Math.abs(distance[i] - target) < Math.abs(distance[best] - target)) best = i;
        return best;
    }

    private static double length(final double[] a, final double[] b) {
        final double dx = a[0] - b[0];
        final double dy = a[1] - b[1];
        final double dz = a[2] - b[2];
        return StrictMath.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

/*
 * Fits sampled 3D points into a sphere of a given radius, for example to place sampled rift
 * points. fit copies the first three components of each sample and scales them all by one factor,
 * so the farthest lands 0.05 inside the radius. It then pushes the first and last samples (two at
 * each end once there are eight or more) out onto the surface through projectToSurface. strictfp
 * and StrictMath make the results identical on every platform.
 */
package alrirex.thaumicattempts.integration.rift;

/** Fits sampled rift points into a sphere volume. */
public final strictfp class RiftSphereGeometry {
    private static final double INTERIOR_CLEARANCE = 0.05D;
    private static final double EPSILON = 1.0E-12D;

    private RiftSphereGeometry() {
    }

    /**
     * Scales the samples to sit just inside a sphere of {@code radius} and projects
     * the samples at both ends of the array onto its surface.
     */
    public static double[][] fit(double[][] directions, double radius) {
        int count = directions.length;
        double[][] fitted = new double[count][3];
        // An empty input, or a radius that is NaN, infinite, zero or negative, yields rows of
        // zeros, one row per sample.
        if (count == 0 || !(radius > 0D) || !Double.isFinite(radius)) return fitted;

        double maximum = 0D;
        for (int i = 0; i < count; i++) {
            System.arraycopy(directions[i], 0, fitted[i], 0, 3);
            maximum = Math.max(maximum, length(fitted[i]));
        }
        double targetInterior = Math.max(0D, radius - INTERIOR_CLEARANCE);
        if (maximum > EPSILON) {
            // For example, radius 1 with the farthest sample at length 2 gives a factor of 0.95 /
            // 2 = 0.475. When every sample is at the origin, no scaling happens.
            double factor = targetInterior / maximum;
            for (double[] sample : fitted) {
                scale(sample, factor);
            }
        }

        int poleGroup = count >= 8 ? 2 : 1;
        for (int index = 0; index < poleGroup; index++) {
            projectToSurface(fitted, directions, index, radius, true);
        }
        // Starting at max(poleGroup, count − poleGroup) keeps the two ends from overlapping. Three
        // samples project indices 0 and 2, and one sample projects only index 0.
        for (int index = Math.max(poleGroup, count - poleGroup); index < count; index++) {
            projectToSurface(fitted, directions, index, radius, false);
        }
        return fitted;
    }

    private static void projectToSurface(double[][] fitted, double[][] source,
                                         int index, double radius, boolean lowerEnd) {
        // A sample with length keeps its direction and is stretched to the radius.
        double distance = length(fitted[index]);
        if (distance > EPSILON) {
            scale(fitted[index], radius / distance);
            return;
        }
        // A sample at the origin instead takes its direction from the original samples: the
        // difference from the next sample at the lower end, or from the previous one at the upper
        // end.
        int neighbour = lowerEnd ? Math.min(fitted.length - 1, index + 1) : Math.max(0, index - 1);
        double x = source[index][0] - source[neighbour][0];
        double y = source[index][1] - source[neighbour][1];
        double z = source[index][2] - source[neighbour][2];
        double length = StrictMath.sqrt(x * x + y * y + z * z);
        if (length <= EPSILON) {
            // If that difference is also zero, the lower end points straight down and the upper
            // end straight up, as a fixed fallback.
            y = lowerEnd ? -1D : 1D;
            length = 1D;
        }
        fitted[index][0] = x * radius / length;
        fitted[index][1] = y * radius / length;
        fitted[index][2] = z * radius / length;
    }

    private static void scale(double[] sample, double factor) {
        sample[0] *= factor;
        sample[1] *= factor;
        sample[2] *= factor;
    }

    static double length(double[] sample) {
        return StrictMath.sqrt(sample[0] * sample[0] + sample[1] * sample[1]
                + sample[2] * sample[2]);
    }
}

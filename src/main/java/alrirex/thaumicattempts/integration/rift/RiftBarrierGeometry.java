/*
 * Models a twelve-sided straight prism around a block and finds where straight segments and curved
 * bolt paths first cross it, in coordinates whose block centre sits at 0.5 on the two horizontal
 * axes. Each of the 14 faces is a half-space: separation gives a point's signed distance past one
 * face, contains requires every face to pass, and intersect keeps the earliest face crossing that
 * lands on the prism. Arc describes one bolt's curved sweep for a given flight progress.
 * arcContacts samples 25 such sweeps in 64 straight pieces each and runs each piece through
 * intersect.
 */
package alrirex.thaumicattempts.integration.rift;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.Vec3d;

/** Twelve-sided straight barrier centred on the middle of its block. */
public final class RiftBarrierGeometry {
    public static final int SIDES = 12;
    public static final double RADIUS = 5.75D;
    /**
     * Distance from the centre to the middle of each flat side: 5.75 × cos(15°) ≈ 5.554, a little
     * less than the corner radius.
     */
    public static final double APOTHEM = RADIUS * Math.cos(Math.PI / SIDES);
    public static final double MODEL_HEIGHT = 7.75D;
    public static final double HEIGHT = 8.75D;
    /**
     * Flight progress runs past 1 so that sampled arcs reach slightly beyond their target.
     */
    public static final double FLIGHT_END = 1.12D;

    /**
     * The 12 side normals, then the upward top normal at SIDES and the downward bottom normal at
     * SIDES + 1.
     */
    private static final Vec3d[] NORMALS = new Vec3d[SIDES + 2];

    static {
        for (int i = 0; i < SIDES; i++) {
            // The half-step offset puts the normals at 15°, 45°, … 345°, so the corners fall on
            // multiples of 30°.
            double angle = (Math.PI * 2D) * (i + 0.5D) / SIDES;
            NORMALS[i] = new Vec3d(Math.cos(angle), 0D, Math.sin(angle));
        }
        NORMALS[SIDES] = new Vec3d(0D, 1D, 0D);
        NORMALS[SIDES + 1] = new Vec3d(0D, -1D, 0D);
    }

    private RiftBarrierGeometry() {
    }

    public static Vec3d normal(int index) {
        return NORMALS[index];
    }

    /**
     * A positive result means the point lies outside that face. The caps span 0 to HEIGHT, and the
     * sides measure horizontal offset from the centre along the normal, minus APOTHEM.
     */
    private static double separation(Vec3d point, int face) {
        if (face == SIDES) return point.field_72448_b - HEIGHT;
        if (face == SIDES + 1) return -point.field_72448_b;
        Vec3d n = NORMALS[face];
        return (point.field_72450_a - 0.5D) * n.field_72450_a + (point.field_72449_c - 0.5D) * n.field_72449_c - APOTHEM;
    }

    /**
     * The epsilon lets points lying just past a face within rounding, such as computed contact
     * points, still count as inside.
     */
    public static boolean contains(Vec3d point, double epsilon) {
        for (int i = 0; i < NORMALS.length; i++) {
            if (separation(point, i) > epsilon) return false;
        }
        return true;
    }

    public static final class Contact {
        public final Vec3d point;
        public final int face;
        public final double fraction;

        private Contact(Vec3d point, int face, double fraction) {
            this.point = point;
            this.face = face;
            this.fraction = fraction;
        }
    }

    /**
     * Returns null when no face crossing within the segment lands on the prism. A crossing may be
     * entering or leaving.
     */
    public static Contact intersect(Vec3d start, Vec3d end) {
        double bestFraction = Double.POSITIVE_INFINITY;
        Contact best = null;
        for (int i = 0; i < NORMALS.length; i++) {
            double a = separation(start, i);
            double b = separation(end, i);
            // Both ends are the same distance from this face, so the segment runs parallel to it
            // and has no single crossing.
            if (Math.abs(a - b) < 1.0E-9D) continue;
            // The separation changes linearly along the segment, so it reaches zero at a / (a −
            // b). For example, 2 at the start and −1 at the end gives 2/3.
            double fraction = a / (a - b);
            // The crossing is dropped if it falls outside the segment or is no earlier than the
            // best one found so far.
            if (fraction < 0D || fraction > 1D || fraction >= bestFraction) continue;
            Vec3d point = start.func_178787_e(end.func_178788_d(start).func_186678_a(fraction));
            // A crossing of a face's infinite plane only counts if the point lies on the prism
            // itself.
            if (contains(point, 1.0E-6D)) {
                bestFraction = fraction;
                best = new Contact(point, i, fraction);
            }
        }
        return best;
    }

    /** One arc's circular segment, advancing from bolt start toward the target. */
    public static final class Arc {
        public final Vec3d origin;
        public final Vec3d forward;
        public final Vec3d side;
        public final double radius;
        public final double halfAngle;

        /**
         * At motion 1 with cross 0, the origin is 0.78 of the way to center and the radius is 0.22
         * of the distance, so the point lands exactly on center.
         */
        public Arc(Vec3d start, Vec3d center, double motion) {
            Vec3d delta = center.func_178788_d(start);
            double distance = Math.sqrt(delta.func_189985_c());
            // When start and center coincide, the forward direction falls back to +x so it never
            // divides by zero.
            forward = distance < 1.0E-6D ? new Vec3d(1D, 0D, 0D) : delta.func_186678_a(1D / distance);
            Vec3d up = new Vec3d(0D, 1D, 0D);
            // Removes forward's share of straight up, leaving a vector perpendicular to forward. A
            // vertical forward leaves almost nothing, so +x is used instead.
            Vec3d flat = up.func_178788_d(forward.func_186678_a(forward.field_72448_b));
            if (flat.func_189985_c() < 1.0E-6D) flat = new Vec3d(1D, 0D, 0D);
            // Because flat is perpendicular to forward, their cross product is a unit side axis
            // perpendicular to both.
            side = forward.func_72431_c(flat).func_72432_b();
            origin = start.func_178787_e(delta.func_186678_a(0.78D * motion));
            radius = distance * 0.22D * motion;
            // The sweep widens from ±9° at motion 0 to ±33° at motion 1 and stays there beyond
            // that.
            halfAngle = Math.toRadians(9D + 24D * Math.min(1D, motion));
        }

        /**
         * cross runs from −1 to 1 across the sweep, and lift pushes the point outward. The
         * combined distance is floored at zero so the point never flips behind the origin.
         */
        public Vec3d point(double cross, double lift) {
            double angle = cross * halfAngle;
            double distance = radius + lift;
            distance = Math.max(0D, distance);
            Vec3d sideways = side.func_186678_a(Math.sin(angle) * distance);
            return origin.func_178787_e(forward.func_186678_a(Math.cos(angle) * distance)).func_178787_e(sideways);
        }
    }

    public static final class ArcContact {
        public final Vec3d point;
        public final int face;
        public final double motion;

        private ArcContact(Vec3d point, int face, double motion) {
            this.point = point;
            this.face = face;
            this.motion = motion;
        }
    }

    /** Contacts for every faceted rendered segment of every arc path. */
    public static List<ArcContact> arcContacts(Vec3d start, Vec3d target) {
        List<ArcContact> out = new ArrayList<>();
        final int segments = 64;
        // 25 paths with cross going from −1 to 1 in steps of 1/12.
        for (int path = 0; path <= 24; path++) {
            double cross = -1D + path / 12D;
            Vec3d previous = start;
            for (int segment = 1; segment <= segments; segment++) {
                // Each path is cut into 64 pieces of flight progress, running up to FLIGHT_END.
                double motion = FLIGHT_END * segment / segments;
                Vec3d current = new Arc(start, target, motion).point(cross, 0D);
                Contact contact = intersect(previous, current);
                if (contact != null) {
                    // Converts the hit fraction within this piece back into overall flight
                    // progress.
                    double contactMotion = FLIGHT_END * (segment - 1 + contact.fraction) / segments;
                    boolean duplicate = false;
                    for (ArcContact existing : out) {
                        // A hit counts as a duplicate when it is on the same face, its point gives
                        // a result below 0.09 from this distance call, and its motion lies within
                        // 0.08 of an existing hit.
                        if (existing.face == contact.face
                                && existing.point.func_72436_e(contact.point) < 0.09D
                                && Math.abs(existing.motion - contactMotion) < 0.08D) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        out.add(new ArcContact(contact.point, contact.face, contactMotion));
                    }
                    // A path stops at its first barrier hit, whether or not that hit was kept.
                    break;
                }
                previous = current;
            }
        }
        return out;
    }
}

/*
 * Keeps flux rifts tied to anchor tiles and reshapes their visual point lists. bind records
 * per-rift settings in a shared weak map and pins the rift to the anchor's center with zero
 * motion. prepare and afterRebuild check that the link still holds through findState, then run
 * apply. apply shrinks the points, fits them through RiftSphereGeometry, optionally reprojects
 * them along the rift's own axis, and caches the result. finishApply then resizes the rift's
 * bounds around the new points. A rift that was never bound has no entry and is left untouched.
 */
package alrirex.thaumicattempts.integration.rift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

import thaumcraft.common.entities.EntityFluxRift;

public final class RiftWellShapeHooks {
    /**
     * Weak keys let an entry vanish once nothing else references its rift, so no explicit removal
     * is needed when a rift goes away.
     */
    private static final Map<EntityFluxRift, State> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private RiftWellShapeHooks() {
    }

    /**
     * A new State is created when none exists or the anchor position changed, which also discards
     * any cached shape from the old anchor.
     */
    public static void bind(ManagedRiftAnchor anchor, EntityFluxRift rift) {
        State state = STATES.get(rift);
        BlockPos anchorPos = anchor.getManagedRiftAnchorPos();
        if (state == null || !state.anchorPos.equals(anchorPos)) {
            state = new State(anchorPos.func_185334_h());
            STATES.put(rift, state);
        }

        state.vertical = anchor.isManagedRiftVertical();
        double visualSize = anchor.getManagedVisualRiftSize();
        double geometryRadius = anchor.getManagedRiftGeometryRadius();
        // The stored sizes start as NaN, so the first bind on a State always counts as a geometry
        // change. Later, only differences larger than 1e-7 count, so a visual size going from 2.0
        // to 2.5 clears the cached shape and repeated identical values keep it.
        boolean geometryChanged = !Double.isFinite(state.visualSize)
                || Math.abs(state.visualSize - visualSize) > 1.0E-7D
                || !Double.isFinite(state.geometryRadius)
                || Math.abs(state.geometryRadius - geometryRadius) > 1.0E-7D;
        if (geometryChanged) {
            state.clearVisualSnapshot();
        }
        state.visualSize = visualSize;
        state.geometryRadius = geometryRadius;

        // The rift is centered on the block in X and Z and raised by the anchor's offset in Y: an
        // anchor at (10, 64, -3) with offset 0.5 gives (10.5, 64.5, -2.5).
        double x = anchorPos.func_177958_n() + 0.5D;
        double y = anchorPos.func_177956_o() + anchor.getManagedRiftCenterYOffset();
        double z = anchorPos.func_177952_p() + 0.5D;
        rift.field_70159_w = 0.0D;
        rift.field_70181_x = 0.0D;
        rift.field_70179_y = 0.0D;
        // The position is only rewritten when it differs exactly, and then the same coordinates
        // also go into the six other position fields.
        if (rift.field_70165_t != x || rift.field_70163_u != y || rift.field_70161_v != z) {
            rift.func_70107_b(x, y, z);
            rift.field_70142_S = x;
            rift.field_70169_q = x;
            rift.field_70137_T = y;
            rift.field_70167_r = y;
            rift.field_70136_U = z;
            rift.field_70166_s = z;
        }

        // state.size is only set by finishApply, so this runs only for a rift already shaped at
        // its current size. A differing size is left to the size check in prepare.
        if (geometryChanged && state.size == rift.getRiftSize()) {
            rift.setRiftSize(rift.getRiftSize());
        }
        prepare(rift);
    }

    /**
     * findState may drop a stale entry here, in which case the rebuilt points are left as they
     * are.
     */
    public static void afterRebuild(EntityFluxRift rift) {
        State state = findState(rift);
        if (state != null) {
            apply(rift, state);
        }
    }

    /**
     * Accepts any entity, so callers need not filter; only bound rifts whose link still holds are
     * reshaped.
     */
    public static void prepare(Entity entity) {
        if (!(entity instanceof EntityFluxRift)) {
            return;
        }
        EntityFluxRift rift = (EntityFluxRift) entity;
        // Read before findState, because findState deletes entries whose anchor no longer controls
        // the rift. Without it, a rift that just lost its link could not be told apart from one
        // that was never bound.
        boolean wasControlled = STATES.containsKey(rift);
        State state = findState(rift);
        if (state == null) {
            if (wasControlled) {
                // Return this old visual to its original vanilla data after its link dies.
                rift.setRiftSize(rift.getRiftSize());
            }
            return;
        }
        // A fresh State holds Integer.MIN_VALUE for both, so it takes this branch unless the rift
        // reports exactly that value.
        if (state.seed != rift.getRiftSeed() || state.size != rift.getRiftSize()) {
            rift.setRiftSize(rift.getRiftSize());
        }
        // firstPoint is compared by reference: a new first Vec3d object means the point list was
        // replaced since the last apply, even if the coordinates match.
        if (!rift.points.isEmpty() && state.firstPoint != rift.points.get(0)) {
            apply(rift, state);
        }
    }

    /**
     * Returns the given stability unchanged for every entity.
     */
    public static float renderStability(float vanillaStability, Entity entity) {
        return vanillaStability;
    }

    /**
     * Returns null without removing the entry when the rift has no world or func_175667_e reports
     * false for the anchor position. The entry is removed only after the tile is actually checked
     * and is not a controlling anchor.
     */
    private static State findState(EntityFluxRift rift) {
        if (rift.field_70170_p == null) {
            return null;
        }
        State state = STATES.get(rift);
        if (state == null) {
            return null;
        }

        BlockPos pos = state.anchorPos;
        if (!rift.field_70170_p.func_175667_e(pos)) {
            return null;
        }
        TileEntity tile = rift.field_70170_p.func_175625_s(pos);
        if (tile instanceof ManagedRiftAnchor
                && ((ManagedRiftAnchor) tile).controlsRift(rift)) {
            return state;
        }
        STATES.remove(rift);
        return null;
    }

    /**
     * Does nothing unless the rift has at least one point and exactly one width per point.
     */
    private static void apply(EntityFluxRift rift, State state) {
        int count = rift.points.size();

        if (count == 0 || rift.pointsWidth.size() != count) {
            return;
        }

        // Reuses the last computed shape when the seed, logical size, visual size and geometry
        // radius still match, instead of fitting again.
        if (state.canRestore(rift)) {
            rift.points.clear();
            rift.points.addAll(state.visualPoints);
            rift.pointsWidth.clear();
            rift.pointsWidth.addAll(state.visualWidths);
            finishApply(rift, state);
            return;
        }

        double[][] original = new double[count][3];
        double[] widths = new double[count];

        for (int i = 0; i < count; i++) {
            Vec3d p = rift.points.get(i);
            original[i] = new double[] { p.field_72450_a, p.field_72448_b, p.field_72449_c };
            widths[i] = rift.pointsWidth.get(i);
        }

        // The logical size is floored at 1. A visual size that is not positive, or is NaN, falls
        // back to it. The scale is capped at 1, so points only ever shrink: logical 8 and visual 2
        // give 0.25, turning point (4, 0, -2) into (1, 0, -0.5) and width 0.4 into 0.1.
        double logical = Math.max(1.0D, rift.getRiftSize());
        double visual = state.visualSize > 0.0D
                ? state.visualSize
                : logical;
        double visualScale = Math.min(1.0D, visual / logical);
        if (visualScale < 1.0D) {
            for (int i = 0; i < count; i++) {
                original[i][0] *= visualScale;
                original[i][1] *= visualScale;
                original[i][2] *= visualScale;
                widths[i] *= visualScale;
                rift.pointsWidth.set(i, (float) widths[i]);
            }
        }

        // In the vertical case every entry of this result is overwritten below by projections of
        // the scaled points.
        double[][] fitted = RiftSphereGeometry.fit(original, state.geometryRadius);

        // A vertical rift is projected again onto a shape stretched along the rift's axis.
        if (state.vertical) {
            // The axis runs from the first to the last point, falling back to world up when they
            // nearly coincide. The reference vector is chosen away from the axis so the cross
            // products give a nonzero side and depth, completing an orthonormal frame.
            Vec3d axis = new Vec3d(
                    original[count - 1][0] - original[0][0],
                    original[count - 1][1] - original[0][1],
                    original[count - 1][2] - original[0][2]);
            if (axis.func_189985_c() < 1.0E-12D) {
                axis = new Vec3d(0.0D, 1.0D, 0.0D);
            }
            axis = axis.func_72432_b();
            Vec3d reference = Math.abs(axis.field_72448_b) < 0.90D
                    ? new Vec3d(0.0D, 1.0D, 0.0D)
                    : new Vec3d(1.0D, 0.0D, 0.0D);
            Vec3d side = axis.func_72431_c(reference).func_72432_b();
            Vec3d depth = side.func_72431_c(axis).func_72432_b();
            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;
            double radius = 0.0D;
            double maxWidth = 0.0D;
            for (int i = 0; i < count; i++) {
                Vec3d p = new Vec3d(original[i][0], original[i][1], original[i][2]);
                fitted[i][0] = p.func_72430_b(side);
                fitted[i][1] = p.func_72430_b(axis);
                fitted[i][2] = p.func_72430_b(depth);
                minY = Math.min(minY, fitted[i][1]);
                maxY = Math.max(maxY, fitted[i][1]);
                radius = Math.max(radius, Math.hypot(fitted[i][0], fitted[i][2]));
                maxWidth = Math.max(maxWidth, widths[i]);
            }
            // The height is normalized to 2.0 and centered on zero. The horizontal radius ends at
            // most 0.12 and the largest width at 0.065. For Y from -1 to 3 with radius 0.6: the
            // vertical scale is 0.5, so Y 3 becomes 1, and the horizontal scale is min(1.45/4,
            // 0.12/0.6) = 0.2. The 1e-9 floors prevent division by zero.
            double height = Math.max(1.0E-9D, maxY - minY);
            double horizontalScale = Math.min(1.45D / height, 0.12D / Math.max(1.0E-9D, radius));
            double verticalScale = 2.00D / height;
            double widthScale = 0.065D / Math.max(1.0E-9D, maxWidth);
            for (int i = 0; i < count; i++) {
                fitted[i][0] *= horizontalScale;
                fitted[i][1] = (fitted[i][1] - 0.5D * (minY + maxY)) * verticalScale;
                fitted[i][2] *= horizontalScale;
                rift.pointsWidth.set(i, (float) (widths[i] * widthScale));
            }
        }

        for (int i = 0; i < count; i++) {
            rift.points.set(i, new Vec3d(
                    fitted[i][0], fitted[i][1], fitted[i][2]));
        }
        // The points are copied and their inputs recorded, so canRestore can reuse this shape
        // until the seed, size, visual size or radius changes.
        state.visualPoints = new ArrayList<>(rift.points);
        state.visualWidths = new ArrayList<>(rift.pointsWidth);
        state.snapshotVisualSize = state.visualSize;
        state.snapshotGeometryRadius = state.geometryRadius;
        state.snapshotSeed = rift.getRiftSeed();
        state.snapshotSize = rift.getRiftSize();
        finishApply(rift, state);
    }

    /**
     * Records the first point, seed and size that prepare compares against. Each point is padded
     * by max(0.15, width × 2.6) + 0.35, so a width of 0.065 gives about 0.519 and a width of 0.02
     * gives 0.5.
     */
    private static void finishApply(EntityFluxRift rift, State state) {
        int count = rift.points.size();
        if (count == 0 || rift.pointsWidth.size() != count) {
            return;
        }
        state.firstPoint = rift.points.get(0);
        state.seed = rift.getRiftSeed();
        state.size = rift.getRiftSize();
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        for (int i = 0; i < count; i++) {
            Vec3d p = rift.points.get(i);
            double halo = Math.max(0.15D, rift.pointsWidth.get(i) * 2.6D) + 0.35D;
            minX = Math.min(minX, p.field_72450_a - halo);
            maxX = Math.max(maxX, p.field_72450_a + halo);
            minY = Math.min(minY, p.field_72448_b - halo);
            maxY = Math.max(maxY, p.field_72448_b + halo);
            minZ = Math.min(minZ, p.field_72449_c - halo);
            maxZ = Math.max(maxZ, p.field_72449_c + halo);
        }
        // The width field takes the larger of the X and Z spans. The box is the padded extent
        // offset by the rift's position.
        rift.field_70130_N = (float) Math.max(maxX - minX, maxZ - minZ);
        rift.field_70131_O = (float) (maxY - minY);
        rift.func_174826_a(new AxisAlignedBB(
                rift.field_70165_t + minX, rift.field_70163_u + minY, rift.field_70161_v + minZ,
                rift.field_70165_t + maxX, rift.field_70163_u + maxY, rift.field_70161_v + maxZ));
    }

    private static final class State {
        private final BlockPos anchorPos;
        private boolean vertical;
        /**
         * Held only for identity comparison against the rift's current first point.
         */
        private Object firstPoint;
        private int seed = Integer.MIN_VALUE;
        private int size = Integer.MIN_VALUE;
        private double visualSize = Double.NaN;
        private double geometryRadius = Double.NaN;
        private double snapshotVisualSize = Double.NaN;
        private double snapshotGeometryRadius = Double.NaN;
        private int snapshotSeed = Integer.MIN_VALUE;
        private int snapshotSize = Integer.MIN_VALUE;
        private List<Vec3d> visualPoints = Collections.emptyList();
        private List<Float> visualWidths = Collections.emptyList();

        private State(BlockPos anchorPos) {
            this.anchorPos = anchorPos;
        }

        /**
         * A cleared snapshot has NaN sizes, which fail isFinite, so it can never be restored.
         */
        private boolean canRestore(EntityFluxRift rift) {
            return !visualPoints.isEmpty()
                    && visualPoints.size() == visualWidths.size()
                    && snapshotSeed == rift.getRiftSeed()
                    && snapshotSize == rift.getRiftSize()
                    && Double.isFinite(snapshotVisualSize)
                    && Math.abs(snapshotVisualSize - visualSize) < 1.0E-7D
                    && Double.isFinite(snapshotGeometryRadius)
                    && Math.abs(snapshotGeometryRadius - geometryRadius) < 1.0E-7D;
        }

        /**
         * Leaves seed, size, firstPoint and the current settings intact, so only the cached shape
         * is discarded.
         */
        private void clearVisualSnapshot() {
            visualPoints = Collections.emptyList();
            visualWidths = Collections.emptyList();
            snapshotVisualSize = Double.NaN;
            snapshotGeometryRadius = Double.NaN;
            snapshotSeed = Integer.MIN_VALUE;
            snapshotSize = Integer.MIN_VALUE;
        }
    }
}

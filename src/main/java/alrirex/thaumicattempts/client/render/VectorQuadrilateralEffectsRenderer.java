/*
 * Draws one particle-like quadrilateral: from an origin, a travel vector, life progress 0..1 and a
 * seed, it moves the centre along the vector, tilts the shape's plane against the vector, jitters
 * four corners, and draws a translucent fill plus two additive edge bands. All randomness comes
 * from a Random seeded with particleSeed and read in a fixed order, so the same seed gives the
 * same shape every frame and only life animates it; adding, removing or reordering random draws
 * changes every particle's look. Size and alpha follow scaleEnvelope, rising from zero to a peak
 * and back. GL state set here is left as set, so callers handle restoring it.
 */
package alrirex.thaumicattempts.client.render;

import java.util.Random;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

/**
 * Draws a single rotating quadrilateral that travels along a vector from its origin
 * and scales up and back down over its life.
 */
public final class VectorQuadrilateralEffectsRenderer {
    /** Maximum particle diameter, in blocks. */
    public static final float MAX_PARTICLE_DIAMETER = 0.25F;

    /** Prevents a selected noise normal from becoming tangent and projecting degenerately. */
    private static final double MIN_VECTOR_NORMAL_DOT = 0.5D;

    /**
     * Three RGB triples: dark blue fill, blue outer band, violet inner band.
     */
    public static final Style PARADOXUM = new Style(
            new float[]{0.012F, 0.020F, 0.105F},
            new float[]{0.160F, 0.250F, 0.920F},
            new float[]{0.640F, 0.420F, 1.000F});

    private VectorQuadrilateralEffectsRenderer() {
    }

    /**
     * Holds cloned colour arrays, so later changes to the caller's arrays do not affect the style;
     * each array is read as indices 0..2.
     */
    public static final class Style {
        private final float[] surface;
        private final float[] outerEdge;
        private final float[] innerEdge;

        public Style(float[] surface, float[] outerEdge, float[] innerEdge) {
            this.surface = surface.clone();
            this.outerEdge = outerEdge.clone();
            this.innerEdge = innerEdge.clone();
        }
    }

    public static void render(Style style, Vec3d origin, Vec3d vector, float normalizedLife,
                              long particleSeed, float maximumDiameter, float baseOpacity) {
        if (style == null || origin == null || vector == null || maximumDiameter <= 0.0F || baseOpacity <= 0.0F) {
            return;
        }
        // A zero-length vector has no direction to normalise, so nothing is drawn.
        double length = StrictMath.sqrt(vector.func_189985_c());
        if (length < 1.0E-7D) {
            return;
        }

        float life = clamp01(normalizedLife);
        Random random = new Random(particleSeed);
        // Per-particle peak between 0.38 and 0.62 of life.
        float scaleHalfLife = 0.38F + random.nextFloat() * 0.24F;
        double size = scaleEnvelope(life, scaleHalfLife);
        // Size is zero at life 0 and 1, so particles vanish at both ends.
        if (size <= 1.0E-5D) {
            return;
        }

        // The polygon centre advances along the vector with the life progress.
        Vec3d centre = origin.func_178787_e(vector.func_186678_a(life));
        Vec3d forward = vector.func_186678_a(1.0D / length);
        Vec3d planeNormal = constrainedPlaneNormal(random, forward);
        // Switches reference axis when the normal is near vertical, so the cross product does not
        // collapse toward zero.
        Vec3d reference = Math.abs(planeNormal.field_72448_b) < 0.88D
                ? new Vec3d(0.0D, 1.0D, 0.0D) : new Vec3d(1.0D, 0.0D, 0.0D);
        Vec3d axisU = planeNormal.func_72431_c(reference).func_72432_b();
        Vec3d axisV = planeNormal.func_72431_c(axisU).func_72432_b();
        // Random starting roll plus a ±0.75 rad turn over the whole life.
        double roll = random.nextDouble() * Math.PI * 2.0D + life * (random.nextBoolean() ? 0.75D : -0.75D);
        Vec3d rotatedU = axisU.func_186678_a(Math.cos(roll)).func_178787_e(axisV.func_186678_a(Math.sin(roll)));
        Vec3d rotatedV = axisV.func_186678_a(Math.cos(roll)).func_178788_d(axisU.func_186678_a(Math.sin(roll)));

        // Example: diameter 0.25, size 1 gives maxRadius 0.125, edgeWidth 0.01375, polygonRadius
        // 0.11125.
        double maxRadius = clampMaximumDiameter(maximumDiameter) * 0.5D * size;
        double edgeWidth = clampMaximumDiameter(maximumDiameter) * 0.055D * size;
        double polygonRadius = Math.max(0.0D, maxRadius - edgeWidth);
        Vec3d[] corners = new Vec3d[4];
        double[] planarU = new double[4];
        double[] planarV = new double[4];
        double maximumPlanarRadius = 0.0D;
        // Each corner sits near a quarter turn, offset up to ±0.2 rad, wobbling ±0.18 rad; its
        // radius is 0.82..1.18 with a ±14% pulse, plus in-plane jitter up to ±0.19.
        for (int i = 0; i < 4; i++) {
            double relativeAngle = (random.nextDouble() - 0.5D) * 0.40D;
            double amplitude = 0.82D + random.nextDouble() * 0.36D;
            double phase = random.nextDouble() * Math.PI * 2.0D;
            double jitterU = (random.nextDouble() - 0.5D) * 0.38D;
            double jitterV = (random.nextDouble() - 0.5D) * 0.38D;
            double cornerAngle = roll + i * Math.PI * 0.5D + relativeAngle
                    + Math.sin(life * Math.PI * 2.0D + phase) * 0.18D;
            double cornerRadius = amplitude * (1.0D + 0.14D * Math.sin(life * Math.PI * 3.0D + phase));
            // Removes roll again because rotatedU and rotatedV already apply it.
            double localCornerAngle = cornerAngle - roll;
            double drift = life * Math.PI * 2.0D + phase;
            planarU[i] = Math.cos(localCornerAngle) * cornerRadius + jitterU * Math.sin(drift);
            planarV[i] = Math.sin(localCornerAngle) * cornerRadius + jitterV * Math.cos(drift * 0.83D);
            maximumPlanarRadius = Math.max(maximumPlanarRadius, StrictMath.hypot(planarU[i], planarV[i]));
        }
        // Rescales so the farthest corner lands exactly at polygonRadius, leaving edgeWidth of
        // room for the outer band.
        double radiusScale = maximumPlanarRadius > 1.0E-8D ? polygonRadius / maximumPlanarRadius : 0.0D;

        for (int i = 0; i < 4; i++) {
            corners[i] = centre
                    .func_178787_e(rotatedU.func_186678_a(planarU[i] * radiusScale))
                    .func_178787_e(rotatedV.func_186678_a(planarV[i] * radiusScale));
        }

        // Example: size 0.5 gives 0.5^0.72 ≈ 0.61 of baseOpacity.
        float alpha = baseOpacity * (float) Math.pow(size, 0.72D);
        // Untextured, unlit, double-sided, blended and without depth writes; the fill uses
        // ordinary alpha blending.
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        GlStateManager.func_179147_l();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        drawSurface(centre, corners, style.surface, alpha * 0.78F);

        // Edges switch to additive blending so they glow over the fill.
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        drawEdges(centre, corners, edgeWidth, style.outerEdge, alpha * 0.72F);
        // Thinner, brighter inner band drawn over the outer one.
        drawEdges(centre, corners, clampMaximumDiameter(maximumDiameter) * 0.021D * size,
                style.innerEdge, alpha);
    }

    /**
     * Fans four triangles out from the centre, with the centre slightly dimmer (0.92).
     */
    private static void drawSurface(Vec3d centre, Vec3d[] corners, float[] rgb, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_TRIANGLES, DefaultVertexFormats.field_181706_f);
        for (int i = 0; i < corners.length; i++) {
            Vec3d a = corners[i];
            Vec3d b = corners[(i + 1) % corners.length];
            vertex(buffer, centre, rgb, alpha * 0.92F);
            vertex(buffer, a, rgb, alpha);
            vertex(buffer, b, rgb, alpha);
        }
        tessellator.func_78381_a();
    }

    /**
     * For each side, a band from width inside to width outside, offset along the direction from
     * the centre to the side's midpoint; the inner side is at 0.52 alpha. Sides whose midpoint
     * coincides with the centre are skipped.
     */
    private static void drawEdges(Vec3d centre, Vec3d[] corners, double width, float[] rgb, float alpha) {
        if (width <= 1.0E-6D) {
            return;
        }
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        for (int i = 0; i < corners.length; i++) {
            Vec3d a = corners[i];
            Vec3d b = corners[(i + 1) % corners.length];
            Vec3d edge = a.func_178787_e(b).func_186678_a(0.5D);
            Vec3d out = edge.func_178788_d(centre);
            double outLength = StrictMath.sqrt(out.func_189985_c());
            if (outLength < 1.0E-8D) {
                continue;
            }
            out = out.func_186678_a(width / outLength);
            Vec3d inA = a.func_178788_d(out);
            Vec3d inB = b.func_178788_d(out);
            vertex(buffer, inA, rgb, alpha * 0.52F);
            vertex(buffer, inB, rgb, alpha * 0.52F);
            vertex(buffer, b.func_178787_e(out), rgb, alpha);
            vertex(buffer, a.func_178787_e(out), rgb, alpha);
        }
        tessellator.func_78381_a();
    }

    private static void vertex(BufferBuilder buffer, Vec3d point, float[] rgb, float alpha) {
        buffer.func_181662_b(point.field_72450_a, point.field_72448_b, point.field_72449_c)
                .func_181666_a(rgb[0], rgb[1], rgb[2], alpha).func_181675_d();
    }

    /**
     * Returns a unit normal whose dot with forward is ±0.5..0.98, at a random angle around it.
     * Example: factor 0.5 gives tangent factor ≈ 0.866, a normal 60° from the vector. Reads three
     * random values: angle, factor, sign.
     */
    static Vec3d constrainedPlaneNormal(Random random, Vec3d forward) {
        Vec3d reference = Math.abs(forward.field_72448_b) < 0.88D
                ? new Vec3d(0.0D, 1.0D, 0.0D) : new Vec3d(1.0D, 0.0D, 0.0D);
        Vec3d tangentU = forward.func_72431_c(reference).func_72432_b();
        Vec3d tangentV = forward.func_72431_c(tangentU).func_72432_b();
        double around = random.nextDouble() * Math.PI * 2.0D;
        Vec3d tangent = tangentU.func_186678_a(Math.cos(around))
                .func_178787_e(tangentV.func_186678_a(Math.sin(around)));
        double forwardFactor = MIN_VECTOR_NORMAL_DOT + random.nextDouble() * 0.48D;
        if (random.nextBoolean()) {
            forwardFactor = -forwardFactor;
        }
        double tangentFactor = StrictMath.sqrt(Math.max(0.0D, 1.0D - forwardFactor * forwardFactor));
        return forward.func_186678_a(forwardFactor)
                .func_178787_e(tangent.func_186678_a(tangentFactor))
                .func_72432_b();
    }

    static float scaleEnvelope(float lifeProgress) {
        return scaleEnvelope(lifeProgress, 0.5F);
    }

    /**
     * The peak is clamped to 0.05..0.95 to avoid dividing by near zero. Example with peak 0.5:
     * life 0.25 and life 0.75 both give local 0.5 and sin(π/4) ≈ 0.707.
     */
    static float scaleEnvelope(float lifeProgress, float peakProgress) {
        float clamped = clamp01(lifeProgress);
        float peak = Math.max(0.05F, Math.min(0.95F, peakProgress));
        double local = clamped <= peak ? clamped / peak : (1.0D - clamped) / (1.0D - peak);
        // Quarter-sine rise from zero to 1 at the peak, then back down to zero at the end.
        return (float) StrictMath.sin((Math.PI * 0.5D) * Math.max(0.0D, local));
    }

    /**
     * Limits diameters to 0..0.25 blocks; negative input yields 0.
     */
    static float clampMaximumDiameter(float value) {
        return Math.max(0.0F, Math.min(MAX_PARTICLE_DIAMETER, value));
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}

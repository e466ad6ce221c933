/*
 * Static helpers that draw aspect-tinted effects as immediate-mode quads. A Style bundles a
 * texture with an outer and an inner RGB color, either built from an Aspect's color (hue kept,
 * saturation raised, brightness replaced) or given directly. renderParticle draws a two-layer
 * additive sprite. The path methods sample a polyline, often one from createVerticalSpiral, and at
 * each sample addDroplet emits a wide faint outer strip and a narrow bright inner strip.
 * renderSplash moves one pulse window along the path, renderContinuousSplash stacks evenly spaced
 * pulses, and renderMovingSegments draws a seeded subset of scrolling cells; none of the path
 * methods changes GL state, so texture, blending and the matrix come from the caller.
 */
package alrirex.thaumicattempts.client.render;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.opengl.GL11;

import thaumcraft.api.aspects.Aspect;

/** Aspect-colored splash and particle rendering helpers. */
public final class AspectVisualEffectsRenderer {
    private AspectVisualEffectsRenderer() {}

    public static Style forAspect(Aspect aspect) {
        // Default tuning: the outer color gets at least 0.82 saturation at brightness 0.50 and the
        // inner color at least 0.60 at 0.88, so the inner layer is lighter.
        return forAspect(aspect, 0.82F, 0.50F, 0.60F, 0.88F);
    }

    public static Style forAspect(Aspect aspect, float outerSaturation, float outerBrightness,
                                  float innerSaturation, float innerBrightness) {
        int rgb = aspect.getColor();
        // Splits the packed RGB value into bytes for the HSB conversion. Saturation is only raised
        // to the floor, while brightness is replaced outright. For example, a gray input has hue 0
        // and saturation 0, so it becomes a red at saturation 0.82.
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        return custom(aspect.getImage(), hsbColor(hsb[0], Math.max(hsb[1], outerSaturation), outerBrightness),
                hsbColor(hsb[0], Math.max(hsb[1], innerSaturation), innerBrightness));
    }

    public static Style custom(ResourceLocation texture, float[] outerColor, float[] innerColor) {
        return new Style(texture, outerColor, innerColor);
    }

    public static void renderParticle(Style style, double x, double y, double z, float scale, float alpha) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Draws nothing when func_175606_aa() gives null or when alpha or scale is zero or less.
        if (minecraft.func_175606_aa() == null || alpha <= 0.0F || scale <= 0.0F) return;

        // The finally block restores depth writes, culling and the pushed matrix even if drawing
        // throws.
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x, y, z);
            // Rotates by two angles read from func_175598_ae(), around Y and then around X, so the
            // flat quad turns toward the view.
            GlStateManager.func_179114_b(-minecraft.func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b(minecraft.func_175598_ae().field_78732_j, 1.0F, 0.0F, 0.0F);
            RenderSafety.setFullBrightLightmap();

            GlStateManager.func_179140_f();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_179132_a(false);
            minecraft.func_110434_K().func_110577_a(style.texture);
            // Source-alpha-to-one blending is additive, so the two layers brighten each other.
            // With depth writes off, neither layer hides the other.
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

            // The outer glow has half-size 0.17*scale at 35% alpha. The inner core has half-size
            // 0.095*scale at full alpha and is drawn second.
            drawParticleQuad(0.17F * scale, style.outerColor, 0.35F * alpha);
            drawParticleQuad(0.095F * scale, style.innerColor, alpha);
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();
        }
    }

    public static void renderSplash(Style style, double x, double y, double z, List<Vec3d> path,
                                    float progress, float alpha, float intensity) {
        // A path needs at least two points to form one segment.
        if (path == null || path.size() < 2) return;

        double yaw = Math.toRadians(Minecraft.func_71410_x().func_175598_ae().field_78735_i);
        // right is a horizontal unit vector turned by the yaw. It is the droplets' width axis and
        // sway direction. pathRight, its horizontal perpendicular scaled to 0.18, is added to
        // every path point, and it is zero when func_175606_aa() is null.
        Vec3d right = new Vec3d(Math.cos(yaw), 0.0D, Math.sin(yaw));
        Vec3d pathRight = Minecraft.func_71410_x().func_175606_aa() == null
                ? Vec3d.field_186680_a : new Vec3d(-Math.sin(yaw), 0.0D, Math.cos(yaw)).func_186678_a(0.18D);
        // The length scale grows with intensity: 0.75 at intensity 0, capped at 1.45 from
        // intensity 12.6 upward.
        double scale = Math.min(1.45D, 0.75D + intensity / 18.0D);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);

        // Six samples per path segment; a 5-point path gives 24 segments and 25 samples, counting
        // both ends.
        int segments = (path.size() - 1) * 6;
        for (int i = 0; i <= segments; i++) {
            double sample = (double) i / segments;
            // A window 0.5 wide travels along the path, and only samples with 0 < progress*1.45 -
            // sample < 0.5 are drawn. For example, progress 0.5 shows samples from 0.225 to 0.725,
            // and progress 1 still shows those above 0.95.
            double relative = progress * 1.45D - sample;
            if (relative <= 0.0D || relative >= 0.50D) continue;

            // The sine envelope is 0 at both edges of the window and 1 at its middle, where
            // relative is 0.25.
            float local = (float) Math.sin(Math.PI * relative / 0.50D);
            // Maps the 0..1 sample onto the polyline. The integer part picks the segment, clamped
            // so that sample 1 lands on the last point, and the fraction interpolates within it.
            double sourcePosition = sample * (path.size() - 1);
            int segment = Math.min(path.size() - 2, (int) sourcePosition);
            Vec3d a = path.get(segment);
            Vec3d b = path.get(segment + 1);
            Vec3d point = a.func_178787_e(b.func_178788_d(a).func_186678_a(sourcePosition - segment)).func_178787_e(pathRight);
            // sway shifts the droplet along right by up to 0.10. length varies from 0.56 to 1.48
            // before scaling.
            double sway = Math.sin(i * 0.64D - progress * 9.0D) * 0.10D;
            double length = (1.02D + 0.46D * Math.sin(i * 1.71D + progress * 11.0D)) * scale;
            // The outer droplet starts 0.32 below the point with half-width 0.15 and 65% of the
            // local alpha. The inner droplet starts 0.24 below with half-width 0.06, 80% of the
            // length, and the full local alpha.
            addDroplet(buffer, x + point.field_72450_a + right.field_72450_a * sway, y + point.field_72448_b - 0.32D,
                    z + point.field_72449_c + right.field_72449_c * sway, right, 0.15D, length, style.outerColor,
                    alpha * local * 0.65F);
            addDroplet(buffer, x + point.field_72450_a + right.field_72450_a * sway, y + point.field_72448_b - 0.24D,
                    z + point.field_72449_c + right.field_72449_c * sway, right, 0.060D, length * 0.80D,
                    style.innerColor, alpha * local);
        }
        // All droplets from this call go into one quad batch, drawn here.
        tessellator.func_78381_a();
    }

    public static void renderContinuousSplash(Style style, double x, double y, double z,
                                             List<Vec3d> path, double progress, int splashCount,
                                             float alpha, float intensity) {
        // Uses at least two pulses, each shifted by 1/count and wrapped into [0,1). For example,
        // count 3 at progress 0.8 gives 0.8, 0.133 and 0.467.
        int count = Math.max(2, splashCount);
        for (int splash = 0; splash < count; splash++) {
            double offset = progress + (double) splash / count;
            offset -= Math.floor(offset);
            renderSplash(style, x, y, z, path, (float) offset, alpha, intensity);
        }
    }

    /**
     * Splits the path into 20 cells that move along it. Only a seeded random selection
     * of cells, sized by the fill fraction, is drawn, and each cell fades out at its edges.
     */
    public static void renderMovingSegments(Style style, double x, double y, double z,
                                            List<Vec3d> path, double progress, long seed,
                                            float fill, float alpha, float intensity) {
        if (path == null || path.size() < 2) return;

        int segments = 20;
        // fill is clamped to 0..1 and rounded to a cell count, with at least one cell shown; fill
        // 0.33 gives 7 of 20.
        int activeSegments = Math.max(1, Math.min(segments,
                Math.round(segments * Math.max(0.0F, Math.min(1.0F, fill)))));
        List<Integer> ordered = new ArrayList<>(segments);
        for (int i = 0; i < segments; i++) ordered.add(i);
        // The same seed gives the same order, so the chosen cells stay put across frames. Raising
        // fill adds cells without dropping the ones already shown.
        Collections.shuffle(ordered, new Random(seed));
        boolean[] active = new boolean[segments];
        for (int i = 0; i < activeSegments; i++) active[ordered.get(i)] = true;

        double yaw = Math.toRadians(Minecraft.func_71410_x().func_175598_ae().field_78735_i);
        Vec3d right = new Vec3d(Math.cos(yaw), 0.0D, Math.sin(yaw));
        Vec3d pathRight = Minecraft.func_71410_x().func_175606_aa() == null
                ? Vec3d.field_186680_a : new Vec3d(-Math.sin(yaw), 0.0D, Math.cos(yaw)).func_186678_a(0.18D);
        double scale = Math.min(1.45D, 0.75D + intensity / 18.0D);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        // Eight samples per path segment.
        int samples = (path.size() - 1) * 8;
        // Only the fractional part of progress matters. Samples are shifted back by it and
        // wrapped, so the cells scroll toward the path's end and reappear at its start.
        double phase = progress - Math.floor(progress);
        for (int i = 0; i <= samples; i++) {
            double sample = (double) i / samples;
            double relative = sample - phase;
            relative -= Math.floor(relative);
            double scaled = relative * segments;
            int cell = Math.min(segments - 1, (int) scaled);
            if (!active[cell]) continue;

            // Distance to the nearer cell border as a fraction of a cell. Alpha reaches full at
            // 1/8 of a cell in from each edge, so 0.0625 in gives half alpha.
            double edge = Math.min(scaled - cell, 1.0D - (scaled - cell));
            float envelope = (float) Math.min(1.0D, edge * 8.0D);
            // shimmer varies alpha between 0.64 and 1.0 along the path and over time.
            float shimmer = 0.82F + 0.18F * (float) Math.sin(sample * Math.PI * 18.0D - progress * Math.PI * 10.0D);
            float local = envelope * shimmer;
            double sourcePosition = sample * (path.size() - 1);
            int segment = Math.min(path.size() - 2, (int) sourcePosition);
            Vec3d a = path.get(segment);
            Vec3d b = path.get(segment + 1);
            Vec3d point = a.func_178787_e(b.func_178788_d(a).func_186678_a(sourcePosition - segment)).func_178787_e(pathRight);
            double sway = Math.sin(i * 0.64D - progress * 9.0D) * 0.10D;
            double length = (1.02D + 0.46D * Math.sin(i * 1.71D + progress * 11.0D)) * scale;
            // Droplet offsets, widths and alpha split are the same as in renderSplash.
            addDroplet(buffer, x + point.field_72450_a + right.field_72450_a * sway, y + point.field_72448_b - 0.32D,
                    z + point.field_72449_c + right.field_72449_c * sway,
                    right, 0.15D, length, style.outerColor, alpha * local * 0.65F);
            addDroplet(buffer, x + point.field_72450_a + right.field_72450_a * sway, y + point.field_72448_b - 0.24D,
                    z + point.field_72449_c + right.field_72449_c * sway,
                    right, 0.060D, length * 0.80D, style.innerColor, alpha * local);
        }
        tessellator.func_78381_a();
    }

    public static List<Vec3d> createVerticalSpiral(double radius, double height, double turns,
                                                   int sampleCount, double phase) {
        // With zero taper, the turns are spaced evenly over the height.
        return createVerticalSpiral(radius, height, turns, sampleCount, phase, 0.0D);
    }

    /**
     * A signed pitch taper keeps both ends of the spiral in place while letting the
     * turns bunch together at one end and spread out toward the other.
     */
    public static List<Vec3d> createVerticalSpiral(double radius, double height, double turns,
                                                   int sampleCount, double phase, double pitchTaper) {
        // Uses at least 8 samples. progress runs from 0 to 1 inclusive, so the first and last
        // points are the spiral's ends.
        int samples = Math.max(8, sampleCount);
        List<Vec3d> path = new ArrayList<>(samples);
        // The clamp to ±0.75 keeps the slope 1 + taper*(2p-1) at 0.25 or more, so the angle never
        // runs backwards. The term taper*p*(p-1) is zero at both ends; with taper 0.5 at p 0.5,
        // turnProgress is 0.375.
        double taper = Math.max(-0.75D, Math.min(0.75D, pitchTaper));
        for (int i = 0; i < samples; i++) {
            double progress = (double) i / (samples - 1);
            double turnProgress = progress + taper * progress * (progress - 1.0D);
            double angle = phase + turnProgress * turns * Math.PI * 2.0D;
            // The radius wobbles between 0.76 and 1.0 times radius, and the heights start 0.18
            // above the origin.
            double swirl = 0.88D + 0.12D * Math.sin(progress * Math.PI * 5.0D + phase * 0.7D);
            path.add(new Vec3d(Math.cos(angle) * radius * swirl, 0.18D + height * progress,
                    Math.sin(angle) * radius * swirl));
        }
        return path;
    }

    /**
     * Colored, textured square centered on the current origin. V is 0 at the +half edge, so the
     * image's top is drawn upward.
     */
    private static void drawParticleQuad(float half, float[] color, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
        buffer.func_181662_b(-half, -half, 0.0D).func_187315_a(0.0D, 1.0D).func_181666_a(color[0], color[1], color[2], alpha).func_181675_d();
        buffer.func_181662_b(half, -half, 0.0D).func_187315_a(1.0D, 1.0D).func_181666_a(color[0], color[1], color[2], alpha).func_181675_d();
        buffer.func_181662_b(half, half, 0.0D).func_187315_a(1.0D, 0.0D).func_181666_a(color[0], color[1], color[2], alpha).func_181675_d();
        buffer.func_181662_b(-half, half, 0.0D).func_187315_a(0.0D, 0.0D).func_181666_a(color[0], color[1], color[2], alpha).func_181675_d();
        tessellator.func_78381_a();
    }

    /**
     * Each droplet is 10 rings along its length by 2 halves across, 20 quads in all. u runs -1..0
     * and 0..1, so alpha can peak on the center line.
     */
    private static void addDroplet(BufferBuilder buffer, double x, double y, double z, Vec3d right,
                                   double halfWidth, double length, float[] color, float alpha) {
        int rings = 10;
        for (int ring = 0; ring < rings; ring++) {
            double v0 = ring / (double) rings;
            double v1 = (ring + 1) / (double) rings;
            for (int side = 0; side < 2; side++) {
                double u0 = side - 1;
                double u1 = side;
                addDropletVertex(buffer, x, y, z, right, u0, v0, halfWidth, length, color, alpha);
                addDropletVertex(buffer, x, y, z, right, u1, v0, halfWidth, length, color, alpha);
                addDropletVertex(buffer, x, y, z, right, u1, v1, halfWidth, length, color, alpha);
                addDropletVertex(buffer, x, y, z, right, u0, v1, halfWidth, length, color, alpha);
            }
        }
    }

    private static void addDropletVertex(BufferBuilder buffer, double x, double y, double z,
                                         Vec3d right, double u, double v, double halfWidth,
                                         double length, float[] color, float alpha) {
        double profile = dropletProfile(v);
        // feather is full at u 0 and zero at the side edges, and it rises from 0 at the base to
        // full by v 0.18, so the base and sides fade out.
        float feather = (float) ((1.0D - Math.abs(u)) * Math.sin(Math.min(1.0D, v / 0.18D) * Math.PI * 0.5D));
        // The width runs only along right and the length straight up in y, so the droplet is a
        // flat vertical strip.
        buffer.func_181662_b(x + right.field_72450_a * u * halfWidth * profile, y + v * length,
                        z + right.field_72449_c * u * halfWidth * profile)
                .func_181666_a(color[0], color[1], color[2], alpha * feather)
                .func_181675_d();
    }

    /**
     * The half-width profile up to v 0.24 is an ellipse arc rising from about 0.71 to 1. Above
     * that, a power curve narrows it to 0 at v 1, meeting the arc at 1.
     */
    private static double dropletProfile(double v) {
        if (v <= 0.24D) {
            double t = (v - 0.24D) / 0.34D;
            return Math.sqrt(Math.max(0.0D, 1.0D - t * t));
        }
        return Math.pow(Math.max(0.0D, (1.0D - v) / 0.76D), 0.78D);
    }

    private static float[] hsbColor(float hue, float saturation, float brightness) {
        int rgb = Color.HSBtoRGB(hue, saturation, brightness);
        // Converts back to 0..1 RGB floats; the alpha byte from HSBtoRGB is dropped.
        return new float[]{((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F, (rgb & 255) / 255.0F};
    }

    public static final class Style {
        private final ResourceLocation texture;
        private final float[] outerColor;
        private final float[] innerColor;

        private Style(ResourceLocation texture, float[] outerColor, float[] innerColor) {
            // Clones the color arrays, so later changes to the caller's arrays do not alter this
            // style.
            this.texture = texture; this.outerColor = outerColor.clone(); this.innerColor = innerColor.clone();
        }
    }
}

/*
 * Renders the anomalous monolith's GeckoLib model, then overlays drawn after the base pass: a
 * full-bright emissive copy of the model, an animated camera-facing portal quad, an optional
 * interceptor-stone billboard and paradoxum particles flying in from around the block. Most
 * overlays translate to the block inside their own push and pop. The caller captures the lightmap
 * first and restores it and the GL state afterwards. Flight state lives in three per-tile weak
 * maps, advanced at most once per world tick however many frames are drawn.
 */
package alrirex.thaumicattempts.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.MinecraftForgeClient;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.AnomalousMonolithModel;
import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;

/**
 * GeckoLib блочный рендерер монолита со свечением {@code well_e}, порталом и частицами парадоксума.
 */
public class RenderAnomalousMonolith extends GeoBlockRenderer<TileAnomalousMonolith> {

    /**
     * Drawn by renderEmissive as a second full-bright pass over the same model geometry.
     */
    private static final ResourceLocation EMISSIVE =
            new ResourceLocation("thaumicattempts", "textures/blocks/well_e.png");
    /**
     * Read as a horizontal strip of PORTAL_FRAMES equal frames; renderPortal maps one frame's U
     * range onto its quad.
     */
    private static final ResourceLocation PORTAL =
            new ResourceLocation("thaumicattempts", "textures/blocks/eldritch_portal_round.png");
    private static final ResourceLocation PARADOXUM =
            new ResourceLocation("thaumicattempts", "textures/asspects/paradoxs.png");
    private static final ResourceLocation INTERCEPTOR_STONE =
            new ResourceLocation("thaumicattempts", "textures/items/intersepter_stone.png");
    private static final AspectVisualEffectsRenderer.Style PARADOXUM_STYLE =
            AspectVisualEffectsRenderer.custom(PARADOXUM, new float[]{0.18F, 0.28F, 1.0F},
                    new float[]{0.58F, 0.68F, 1.0F});
    private static final int PORTAL_FRAMES = 16;
    /**
     * Height above the block origin shared by the portal quad, the interceptor stone and the end
     * point of every flight.
     */
    private static final double PORTAL_CENTER_Y = 0.59375D;
    private static final float PORTAL_HALF_WIDTH = 0.52F;
    private static final float PORTAL_HALF_HEIGHT = 0.52F;
    private static final float INTERCEPTOR_STONE_HALF_SIZE = 0.20F;
    private static final double MODEL_MIN_Y = -1.25D;
    private static final double MODEL_MAX_Y = 3.8125D;
    /**
     * Flights start in a band from -3.25 to -1.25, or from MODEL_MAX_Y up to 5.8125; each band is
     * SPAWN_EDGE_DEPTH tall.
     */
    private static final double SPAWN_MIN_Y = -3.25D;
    private static final double SPAWN_EDGE_DEPTH = 2.0D;
    /**
     * Horizontal distance from the block centre at which a flight's curved phase ends.
     */
    private static final double APPROACH_RADIUS = 0.85D;
    /**
     * Fraction of a flight spent on the curve: with 80 flight ticks, 57.6 ticks curving and 22.4
     * moving straight to the centre.
     */
    private static final float CURVED_APPROACH_END = 0.72F;
    private static final float PARADOXUM_FLIGHT_TICKS = 80.0F;

    /**
     * Weak keys let an entry go once its tile is no longer referenced elsewhere, so these maps
     * need no cleanup on unload.
     */
    private final Map<TileAnomalousMonolith, List<ParadoxumFlight>> paradoxumFlights = new WeakHashMap<>();
    private final Map<TileAnomalousMonolith, Double> nextParadoxumTicks = new WeakHashMap<>();
    /**
     * Lets several frames within one world tick update the flights only once.
     */
    private final Map<TileAnomalousMonolith, Long> lastProcessedTicks = new WeakHashMap<>();

    public RenderAnomalousMonolith() {
        super(new AnomalousMonolithModel());
    }

    @Override
    public void func_192841_a(TileAnomalousMonolith tile, double x, double y, double z, float partialTicks, int destroyStage, float alpha) {
        if (tile == null) return;
        // The overlays force a full-bright lightmap, so the earlier one is captured here and put
        // back in finally, even if a step throws.
        float[] previousLight = RenderSafety.captureLightmap();
        try {
            super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);
            renderEmissive(tile, x, y, z, partialTicks);
            renderPortal(tile, x, y, z, partialTicks);
            renderInterceptorStone(tile, x, y, z);
            // Flights are drawn only in render pass 0, so a tile rendered in another pass is not
            // updated or drawn twice.
            if (MinecraftForgeClient.getRenderPass() == 0) {
                renderParadoxumFlight(tile, x, y, z, partialTicks);
            }
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    /**
     * Draws a 0.4-block textured square at the portal centre, facing the camera, only when the
     * tile reports an interceptor stone.
     */
    private void renderInterceptorStone(TileAnomalousMonolith tile, double x, double y, double z) {
        if (!tile.hasInterceptorStone()) return;

        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.func_175606_aa() == null) return;

        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + PORTAL_CENTER_Y, z + 0.5D);
            // Negated camera yaw, then camera pitch, turns the quad's +Z face toward the viewer.
            GlStateManager.func_179114_b(-minecraft.func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b(minecraft.func_175598_ae().field_78732_j, 1.0F, 0.0F, 0.0F);

            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            // Culling is off so either side shows. Only culling and the matrix are restored in
            // finally; blending and lighting are left to the caller's resetGlState.
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            minecraft.func_110434_K().func_110577_a(INTERCEPTOR_STONE);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            // Mode 7 draws quads with position and texture. Z 0.01 puts the stone just in front of
            // the portal quad at Z 0, and V runs 1 at the bottom to 0 at the top so the image is
            // upright.
            buffer.func_181668_a(7, DefaultVertexFormats.field_181707_g);
            buffer.func_181662_b(-INTERCEPTOR_STONE_HALF_SIZE, -INTERCEPTOR_STONE_HALF_SIZE, 0.01D)
                    .func_187315_a(0.0D, 1.0D).func_181675_d();
            buffer.func_181662_b(INTERCEPTOR_STONE_HALF_SIZE, -INTERCEPTOR_STONE_HALF_SIZE, 0.01D)
                    .func_187315_a(1.0D, 1.0D).func_181675_d();
            buffer.func_181662_b(INTERCEPTOR_STONE_HALF_SIZE, INTERCEPTOR_STONE_HALF_SIZE, 0.01D)
                    .func_187315_a(1.0D, 0.0D).func_181675_d();
            buffer.func_181662_b(-INTERCEPTOR_STONE_HALF_SIZE, INTERCEPTOR_STONE_HALF_SIZE, 0.01D)
                    .func_187315_a(0.0D, 0.0D).func_181675_d();
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Renders the same GeckoLib model again with the emissive texture, lighting off and a
     * full-bright lightmap, blended over the shaded base pass.
     */
    private void renderEmissive(TileAnomalousMonolith tile, double x, double y, double z, float partialTicks) {
        GeoModel model = getGeoModelProvider().getModel(getGeoModelProvider().getModelLocation(tile));
        GlStateManager.func_179094_E();
        try {
            // Lifted 0.0015 so the overlay does not sit exactly on the base pass surfaces.
            GlStateManager.func_179137_b(x + 0.5D, y + 0.0015D, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(EMISSIVE);
            render(model, tile, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            GlStateManager.func_179121_F();
        }
    }

    private void renderPortal(TileAnomalousMonolith tile, double x, double y, double z, float partialTicks) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.func_175606_aa() == null) return;

        // Uses world time, falling back to the view entity's age in ticks when the tile has no
        // world.
        double animationTicks = tile.func_145831_w() == null
                ? minecraft.func_175606_aa().field_70173_aa + partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;
        // One frame per 2 ticks, wrapped to 16: at 45.3 ticks the frame is 22 % 16 = 6, so U runs
        // 0.375 to 0.4375.
        int frame = ((int) (animationTicks / 2.0D)) % PORTAL_FRAMES;
        float minU = frame / (float) PORTAL_FRAMES;
        float maxU = (frame + 1) / (float) PORTAL_FRAMES;

        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + PORTAL_CENTER_Y, z + 0.5D);
            GlStateManager.func_179114_b(-minecraft.func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b(minecraft.func_175598_ae().field_78732_j, 1.0F, 0.0F, 0.0F);

            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            // With depth writes off, the translucent quad hides nothing drawn behind it later;
            // finally turns them back on.
            GlStateManager.func_179132_a(false);
            minecraft.func_110434_K().func_110577_a(PORTAL);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(7, DefaultVertexFormats.field_181707_g);
            buffer.func_181662_b(-PORTAL_HALF_WIDTH, -PORTAL_HALF_HEIGHT, 0.0D)
                    .func_187315_a(minU, 1.0D).func_181675_d();
            buffer.func_181662_b(PORTAL_HALF_WIDTH, -PORTAL_HALF_HEIGHT, 0.0D)
                    .func_187315_a(maxU, 1.0D).func_181675_d();
            buffer.func_181662_b(PORTAL_HALF_WIDTH, PORTAL_HALF_HEIGHT, 0.0D)
                    .func_187315_a(maxU, 0.0D).func_181675_d();
            buffer.func_181662_b(-PORTAL_HALF_WIDTH, PORTAL_HALF_HEIGHT, 0.0D)
                    .func_187315_a(minU, 0.0D).func_181675_d();
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Client world only. Flights advance once per world tick but are placed using whole ticks plus
     * partialTicks, so motion stays smooth between ticks.
     */
    private void renderParadoxumFlight(TileAnomalousMonolith tile, double x, double y, double z, float partialTicks) {
        if (tile.func_145831_w() == null || !tile.func_145831_w().field_72995_K) return;

        long now = tile.func_145831_w().func_82737_E();
        Long lastProcessed = lastProcessedTicks.get(tile);
        if (lastProcessed == null || lastProcessed != now) {
            lastProcessedTicks.put(tile, now);
            updateParadoxumFlight(tile, now);
        }
        List<ParadoxumFlight> flights = paradoxumFlights.get(tile);
        if (flights == null || flights.isEmpty()) return;

        for (ParadoxumFlight flight : flights) {
            // Capped at 1, so a flight kept through its last tick sits at the centre; negative
            // progress is skipped.
            float progress = Math.min(1.0F, (now + partialTicks - flight.startedAt) / PARADOXUM_FLIGHT_TICKS);
            if (progress < 0.0F) continue;
            double localX;
            double localY;
            double localZ;
            // Progress 0.36 gives curveT 0.5 on the Bézier. Progress 0.86 gives entryT 0.5,
            // halfway from the approach point to the block centre (0.5, 0.5).
            if (progress < CURVED_APPROACH_END) {
                float curveT = progress / CURVED_APPROACH_END;
                localX = cubicBezier(flight.startX, flight.control1X, flight.control2X, flight.approachX, curveT);
                // Y's control points equal its ends, so it leaves the start height and reaches
                // PORTAL_CENTER_Y with zero vertical slope.
                localY = cubicBezier(flight.startY, flight.startY, PORTAL_CENTER_Y, PORTAL_CENTER_Y, curveT);
                localZ = cubicBezier(flight.startZ, flight.control1Z, flight.control2Z, flight.approachZ, curveT);
            } else {
                float entryT = (progress - CURVED_APPROACH_END) / (1.0F - CURVED_APPROACH_END);
                localX = flight.approachX + (0.5D - flight.approachX) * entryT;
                localY = PORTAL_CENTER_Y;
                localZ = flight.approachZ + (0.5D - flight.approachZ) * entryT;
            }

            // Shrinks linearly from 1 at launch to 0.55 on arrival.
            float scale = 1.0F - 0.45F * progress;
            renderParadoxumBillboard(x + localX, y + localY, z + localZ, scale);
        }
    }

    /**
     * Drops finished flights, then, once the scheduled tick is reached, adds one flight with a
     * random start around the block. All path points are fixed here, so rendering only evaluates
     * them.
     */
    private void updateParadoxumFlight(TileAnomalousMonolith tile, long now) {
        List<ParadoxumFlight> flights = paradoxumFlights.computeIfAbsent(tile, unused -> new ArrayList<>());
        // Removal needs more than 80 ticks, so at exactly 80 the flight is still drawn at the
        // centre.
        flights.removeIf(flight -> now - flight.startedAt > PARADOXUM_FLIGHT_TICKS);

        Double next = nextParadoxumTicks.get(tile);
        if (next != null && now < next) {
            return;
        }

        int cellX;
        int cellZ;
        // Picks an offset of -2..2 on each axis, redrawing only when it lands on the block itself.
        do {
            cellX = tile.func_145831_w().field_73012_v.nextInt(5) - 2;
            cellZ = tile.func_145831_w().field_73012_v.nextInt(5) - 2;
        } while (cellX == 0 && cellZ == 0);

        double startX = 0.5D + cellX;
        double startY = tile.func_145831_w().field_73012_v.nextBoolean()
                ? SPAWN_MIN_Y + tile.func_145831_w().field_73012_v.nextDouble() * SPAWN_EDGE_DEPTH
                : MODEL_MAX_Y + tile.func_145831_w().field_73012_v.nextDouble() * SPAWN_EDGE_DEPTH;
        double startZ = 0.5D + cellZ;
        // Radial is the unit vector toward the start cell and tangent is that vector turned 90°.
        // Bend grows with distance, and its sign picks the side the curve swings to.
        double radialLength = Math.sqrt(cellX * cellX + cellZ * cellZ);
        double radialX = cellX / radialLength;
        double radialZ = cellZ / radialLength;
        double tangentX = -radialZ;
        double tangentZ = radialX;
        double curveSide = tile.func_145831_w().field_73012_v.nextBoolean() ? 1.0D : -1.0D;
        double bend = (0.55D + radialLength * 0.12D) * curveSide;
        double approachX = 0.5D + radialX * APPROACH_RADIUS;
        double approachZ = 0.5D + radialZ * APPROACH_RADIUS;
        // For cell (2, 0) and side +1: start (2.5, y, 0.5), bend 0.79, control1 (2.5, 1.29),
        // control2 (1.9, 0.5), approach (1.35, 0.5). The path swings sideways, then straightens
        // toward the portal.
        flights.add(new ParadoxumFlight(
                startX,
                startY,
                startZ,
                startX + tangentX * bend,
                startZ + tangentZ * bend,
                approachX + radialX * 0.55D,
                approachZ + radialZ * 0.55D,
                approachX,
                approachZ,
                now));
        // One flight spawns every 20 / particlesPerSecond ticks, for example every 5 ticks at 4
        // per second. The next time adds to the previous scheduled time rather than now, so
        // fractional intervals do not drift; a schedule a whole interval behind (the monolith was
        // out of view) restarts from now. At most one flight spawns per processed tick.
        double interval = 20.0D / tile.getParticlesPerSecond();
        nextParadoxumTicks.put(tile, (next == null || next + interval <= now ? now : next) + interval);
    }

    /**
     * Cubic Bézier in Bernstein form for one coordinate: t 0 gives start, t 1 gives end, and t 0.5
     * gives 0.125·start + 0.375·control1 + 0.375·control2 + 0.125·end.
     */
    private static double cubicBezier(double start, double control1, double control2, double end, float t) {
        double inverse = 1.0D - t;
        return inverse * inverse * inverse * start
                + 3.0D * inverse * inverse * t * control1
                + 3.0D * inverse * t * t * control2
                + t * t * t * end;
    }

    private void renderParadoxumBillboard(double x, double y, double z, float scale) {
        AspectVisualEffectsRenderer.renderParticle(PARADOXUM_STYLE, x, y, z, scale, 1.0F);
    }

    /**
     * One flight's path in block-local coordinates plus its launch world tick; Y needs no control
     * fields because its curve uses startY and PORTAL_CENTER_Y.
     */
    private static final class ParadoxumFlight {
        private final double startX;
        private final double startY;
        private final double startZ;
        private final double control1X;
        private final double control1Z;
        private final double control2X;
        private final double control2Z;
        private final double approachX;
        private final double approachZ;
        private final long startedAt;

        private ParadoxumFlight(double startX, double startY, double startZ, double control1X, double control1Z,
                                 double control2X, double control2Z, double approachX, double approachZ, long startedAt) {
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.control1X = control1X;
            this.control1Z = control1Z;
            this.control2X = control2X;
            this.control2Z = control2Z;
            this.approachX = approachX;
            this.approachZ = approachZ;
            this.startedAt = startedAt;
        }
    }

}

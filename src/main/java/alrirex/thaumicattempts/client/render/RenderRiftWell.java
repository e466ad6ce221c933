/*
 * Draws a rift well block entity and its client-side effects. The render entry first draws the
 * GeckoLib model and an emissive overlay. On render pass 0 it then adds the liquid surface. From
 * formation stage 5 it also adds a twelve-faced rune barrier with its emission waves and impacts,
 * an overload sphere, floating interceptor stones, paradoxum particle flights and the cleansing
 * pearl. Per-tile animation state lives in weak maps keyed by the tile and is advanced from inside
 * rendering. Tick checks or an emission serial make sure that several frames within one tick add
 * nothing twice. Seeds hashed from the tile position keep barrier patterns stable from frame to
 * frame.
 */
package alrirex.thaumicattempts.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import thaumcraft.api.items.ItemsTC;
import thaumcraft.client.fx.ParticleEngine;

import alrirex.thaumicattempts.client.model.RiftWellModel;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.integration.rift.RiftBarrierGeometry;
import alrirex.thaumicattempts.world.block.RiftWellLiquidSurface;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/**
 * GeckoLib block renderer whose geometry comes from RiftWellModel; every extra layer is drawn by
 * hand through the Tessellator in camera-relative coordinates x, y, z.
 */
public class RenderRiftWell extends GeoBlockRenderer<TileRiftWell> {

    /**
     * Overlay texture that renderEmissive draws over the same model geometry at full brightness.
     */
    private static final ResourceLocation EMISSIVE =
            new ResourceLocation("thaumicattempts", "textures/blocks/riftwell_e.png");
    /**
     * Sprite for paradoxum billboards; the style below reuses it with the same halo and core
     * colours that renderParadoxumBillboard draws, so aurora splashes and flights match.
     */
    private static final ResourceLocation PARADOXUM =
            new ResourceLocation("thaumicattempts", "textures/asspects/paradoxs.png");
    private static final AspectVisualEffectsRenderer.Style PARADOXUM_STYLE =
            AspectVisualEffectsRenderer.custom(PARADOXUM,
                    new float[]{0.18f, 0.28f, 1f},
                    new float[]{0.58f, 0.68f, 1f});
    /**
     * Used by getLiquidDeathSprite when no fluid named liquid_death is registered.
     */
    private static final ResourceLocation FALLBACK_FLUID_TEXTURE =
            new ResourceLocation("thaumcraft", "blocks/animatedglow");

    /**
     * Per-slot phase offsets in degrees for each stone's vertical bob. A negative entry turns
     * bobbing off for that slot, so slots 2, 3, 5 and 7 hold still.
     */
    private static final int[] STONE_BOB_PHASES = {
            120, 30, -1, -1, 60, -1, 90, -1
    };

    /**
     * Stone positions in sixteenths of a block, measured from the block centre, one row per slot
     * in the same order as STONE_BOB_PHASES. getStoneAnchor divides by 16 and adds 0.5.
     */
    private static final double[][] STONE_ANCHORS = {
            { 0.6336,       28.3824,      55.0778},
            {-55.0778,       28.3824,      0.6336},
            {-44.13885,      35.29199,     43.5},
            {-43.5,          35.29199,    -44.13885},
            {-0.6336,        28.3824,     -55.0778},
            { 44.13885,      35.29199,    -43.5},
            { 55.0778,       28.3824,     -0.6336},
            { 43.5,          35.29199,     44.13885}
    };

    /** Базовая длительность полёта частицы в тиках. */
    private static final float FLIGHT_TICKS = 60.0f;

    /**
     * Number of barrier faces looped over by the rune and grid passes; RiftBarrierGeometry.normal
     * is asked for faces 0 to BARRIER_SIDES - 1.
     */
    public static final int BARRIER_SIDES = 12;
    public static final double BARRIER_RADIUS = 5.75D;
    /**
     * Distance from the block centre to each face plane; barrierRunePoint places rune and grid
     * points 0.008 beyond it.
     */
    public static final double BARRIER_APOTHEM = RiftBarrierGeometry.APOTHEM;
    public static final double BARRIER_HEIGHT = 8.75D;

    /**
     * Live flights per tile. WeakHashMap keys let a tile's entry be dropped once nothing else
     * holds the tile, and the same holds for the maps below.
     */
    private final Map<TileRiftWell, List<ParadoxumFlight>> paradoxumFlights = new WeakHashMap<>();
    /**
     * Next spawn tick per interceptor slot. A fresh array is all zeros, so every slot spawns on
     * the first tick it is processed.
     */
    private final Map<TileRiftWell, long[]>               nextFlightTicks   = new WeakHashMap<>();
    /**
     * Tick last handled by updateParadoxumFlights, so several frames in one tick update the
     * flights only once.
     */
    private final Map<TileRiftWell, Long>                 lastProcessedTicks= new WeakHashMap<>();
    /**
     * Same once-per-tick guard for the pearl particle burst in renderCleansingPearl.
     */
    private final Map<TileRiftWell, Long>                 lastRitualTicks   = new WeakHashMap<>();
    /**
     * Last emission serial seen per tile, read by updateBarrierWaves.
     */
    private final Map<TileRiftWell, WaveClock>           barrierClocks     = new WeakHashMap<>();
    /**
     * Active emission waves per tile; finished waves are pruned on every update.
     */
    private final Map<TileRiftWell, List<BarrierWave>> barrierWaves = new WeakHashMap<>();

    public RenderRiftWell() {
        super(new RiftWellModel());
    }

    /**
     * Called per frame and per render pass. The model and emissive overlay draw on every pass from
     * stage 1, inside a try, so the captured lightmap is restored even if drawing throws. The
     * hand-built effect layers run only on pass 0, so they are not drawn twice. Stage 0 draws
     * nothing, and stages 1 to 4 add only the liquid surface.
     */
    @Override
    public void func_192841_a(TileRiftWell tile, double x, double y, double z,
                              float partialTicks, int destroyStage, float alpha) {
        if (tile == null) return;
        int formationStage = tile.getFormationStage();
        // Captured before the model draw touches the lightmap, and handed back in the finally
        // block.
        float[] previousLight = RenderSafety.captureLightmap();
        try {
            if (formationStage >= 1) {
                super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);
                renderEmissive(tile, x, y, z, partialTicks);
            }
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }

        // Every layer below is drawn only once per frame, on pass 0.
        if (MinecraftForgeClient.getRenderPass() != 0) return;

        if (formationStage >= 1) renderVoidSurface(tile, x, y, z, partialTicks);
        // All later layers need a fully formed well, stage 5 or above.
        if (formationStage < 5) return;
        renderProtectiveBarrier(tile, x, y, z, partialTicks);
        renderBarrierWaves(tile, x, y, z, partialTicks);
        renderOverloadSphere(tile, x, y, z, partialTicks);

        renderInsertedStones(tile, x, y, z, partialTicks);
        renderParadoxumFlights(tile, x, y, z, partialTicks);
        renderCleansingPearl(tile, x, y, z, partialTicks);
    }

    /**
     * Draws the same model a second time with EMISSIVE bound, at full brightness and with alpha
     * blending, so the texture's opaque pixels glow over the lit base pass. The model is fetched
     * through the same provider and location as the base pass, so geometry and animation match.
     */
    private void renderEmissive(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        GeoModel model = this.getGeoModelProvider().getModel(this.getGeoModelProvider().getModelLocation(tile));
        GlStateManager.func_179094_E();
        try {
            // Centres on the block in X and Z. The tiny upward offset keeps the overlay from
            // sitting at exactly the depth of the base model.
            GlStateManager.func_179137_b(x + 0.5D, y + 0.0015D, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            // Colour uses standard alpha blending, while the separate alpha factors (ONE, ZERO)
            // write the overlay's own alpha.
            GlStateManager.func_187428_a(
                    GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(EMISSIVE);
            this.render(model, tile, partialTicks, 1.0f, 1.0f, 1.0f, 1.0f);
        } finally {
            GlStateManager.func_179121_F();
        }
    }

    // ─── Плавающие перехватчики ───────────────────────────────────────────────

    private void renderInsertedStones(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        // The count is capped by MAX_INTERCEPTOR_STONES. Slots beyond the eight anchor rows would
        // reuse the last anchor, because getStoneAnchor clamps the index.
        int count = Math.min(TileRiftWell.MAX_INTERCEPTOR_STONES, tile.getInstalledStoneCount());
        if (count <= 0) return;
        // Without the registered item there is nothing to render.
        if (ModBlocksItems.INTERCEPTOR_STONE == null) return;

        // Animation time is world time plus the frame fraction, or the fraction alone when the
        // tile has no world.
        double ticks = tile.func_145831_w() == null
                ? partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;

        // One stack is reused for every stone, since all stones show the same item.
        ItemStack stone = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
        for (int slot = 0; slot < count; slot++) {
            Vec3d anchor = getStoneAnchor(slot, ticks);
            GlStateManager.func_179094_E();
            try {
                GlStateManager.func_179137_b(x + anchor.field_72450_a,
                        y + anchor.field_72448_b,
                        z + anchor.field_72449_c);
                // Each stone spins 2 degrees per tick, and slots are offset by 45 degrees.
                // Example: at tick 100, slot 3 turns to (200 + 135) % 360 = 335 degrees.
                GlStateManager.func_179114_b((float) ((ticks * 2.0D + slot * 45.0D) % 360.0D),
                        0.0f, 1.0f, 0.0f);
                GlStateManager.func_179139_a(0.48D, 0.48D, 0.48D);
                RenderHelper.func_74519_b();
                Minecraft.func_71410_x().func_175599_af()
                        .func_181564_a(stone, ItemCameraTransforms.TransformType.FIXED);
            } finally {
                RenderHelper.func_74518_a();
                GlStateManager.func_179121_F();
                // Reset after each stone, so one stone's item render cannot leak state into the
                // next.
                RenderSafety.resetGlState();
            }
        }
    }

    /**
     * Returns the block-local position of a slot: the index is clamped into STONE_ANCHORS,
     * sixteenths are converted to blocks around the centre, and a sine bob of one sixteenth
     * amplitude with a 60-tick cycle is added when the slot has a phase. Example: slot 0 at ticks
     * 0 gives x ≈ 0.540, y = (28.3824 + sin 120°) / 16 + 0.5 ≈ 2.328 and z ≈ 3.942.
     */
    private Vec3d getStoneAnchor(int slot, double ticks) {
        int index = Math.max(0, Math.min(STONE_ANCHORS.length - 1, slot));
        double bob = STONE_BOB_PHASES[index] < 0
                ? 0.0D
                : Math.sin(Math.toRadians(ticks * 6.0D + STONE_BOB_PHASES[index]));
        return new Vec3d(
                0.5D + STONE_ANCHORS[index][0] / 16.0D,
                (STONE_ANCHORS[index][1] + bob) / 16.0D + 0.5D,
                0.5D + STONE_ANCHORS[index][2] / 16.0D);
    }

    // ─── Жидкость дыры ────────────────────────────────────────────────────────

    private void renderVoidSurface(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        // Builds the liquid as one batch of horizontal quads at LIQUID_SURFACE_Y that covers
        // RiftWellLiquidSurface.REGIONS. Vertices are tinted from the tile's darkness. Each region
        // is cut into unit cells, so the sprite tiles once per block instead of stretching over
        // the whole region.
        TextureAtlasSprite sprite = getLiquidDeathSprite();

        // Fixed translucency of the whole surface; only the colour varies with darkness.
        float alpha = 0.84F;
        // 0 = светлая поверхность, 1 = полностью чёрная.
        float fill = tile.getLiquidDarkness();
        double ticks = tile.func_145831_w() == null
                ? partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;
        GlStateManager.func_179094_E();
        try {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();

            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179132_a(false);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
            // Example: a region spanning X 0.25 to 2.5 yields cells [0.25, 1], [1, 2] and [2,
            // 2.5]. The first takes U from pixel 4 to 16, and the last from pixel 0 to 8.
            for (AxisAlignedBB region : RiftWellLiquidSurface.REGIONS) {
                for (int gridX = (int) Math.floor(region.field_72340_a);
                     gridX < region.field_72336_d; gridX++) {
                    for (int gridZ = (int) Math.floor(region.field_72339_c);
                         gridZ < region.field_72334_f; gridZ++) {
                        double minX = Math.max(region.field_72340_a, gridX);
                        double maxX = Math.min(region.field_72336_d, gridX + 1.0D);
                        double minZ = Math.max(region.field_72339_c, gridZ);
                        double maxZ = Math.min(region.field_72334_f, gridZ + 1.0D);
                        // minX and minZ are passed again without the x/z offset as region-local
                        // coordinates. This anchors the ripple pattern to the well rather than to
                        // the camera-relative render position.
                        addSurfaceQuad(buffer, x + minX, x + maxX,
                                y + TileRiftWell.LIQUID_SURFACE_Y, z + minZ, z + maxZ,
                                sprite.func_94214_a((minX - gridX) * 16.0D),
                                sprite.func_94214_a((maxX - gridX) * 16.0D),
                                sprite.func_94207_b((minZ - gridZ) * 16.0D),
                                sprite.func_94207_b((maxZ - gridZ) * 16.0D),
                                minX, minZ, fill, ticks, alpha);
                    }
                }
            }
            // A single draw call after all cells are queued.
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Emits the four corners of one cell in the order min/min, min/max, max/max, max/min. The
     * local coordinates advance by the cell size together with the world ones, so the ripple field
     * stays continuous across neighbouring cells.
     */
    private void addSurfaceQuad(BufferBuilder buffer, double minX, double maxX, double y,
                                double minZ, double maxZ, double minU, double maxU,
                                double minV, double maxV, double localX, double localZ,
                                float fill, double ticks, float alpha) {
        addSurfaceVertex(buffer, minX, y, minZ, minU, minV, localX, localZ, fill, ticks, alpha);
        addSurfaceVertex(buffer, minX, y, maxZ, minU, maxV,
                localX, localZ + maxZ - minZ, fill, ticks, alpha);
        addSurfaceVertex(buffer, maxX, y, maxZ, maxU, maxV,
                localX + maxX - minX, localZ + maxZ - minZ, fill, ticks, alpha);
        addSurfaceVertex(buffer, maxX, y, minZ, maxU, minV,
                localX + maxX - minX, localZ, fill, ticks, alpha);
    }

    private void addSurfaceVertex(BufferBuilder buffer, double x, double y, double z,
                                  double u, double v, double localX, double localZ,
                                  float fill, double ticks, float alpha) {
        // Three travelling sine waves with amplitudes 0.22, 0.18 and 0.10 around 0.5, so wave
        // always stays within 0 to 1.
        double wave = 0.5D
                + Math.sin(localX * 1.37D + ticks * 0.035D) * 0.22D
                + Math.sin(localZ * 1.71D - ticks * 0.028D) * 0.18D
                + Math.sin((localX + localZ) * 0.83D + ticks * 0.017D) * 0.10D;
        // Ripple strength scales with darkness, so a clear surface (fill 0) shows no variation.
        // Example: fill 0.6 and wave 0.9 give localFill 0.6 + 0.4 × 0.06 = 0.624, blue 0.376 and
        // red 0.045 before shimmer.
        double variation = fill * 0.10D;
        float localFill = clamp01((float) (fill + (wave - 0.5D) * variation));
        float red = 0.12F * (1.0F - localFill);
        float green = 0.25F * (1.0F - localFill);
        float blue = 1.0F - localFill;
        // Brightness shimmer between 0.88 and 1.0, which follows the same wave.
        float shimmer = 0.88F + 0.12F * (float) wave;
        buffer.func_181662_b(x, y, z).func_187315_a(u, v)
                .func_181666_a(red * shimmer, green * shimmer, blue * shimmer, alpha)
                .func_181675_d();
    }

    private float lerp(float from, float to, float amount) { return from + (to - from) * amount; }
    /**
     * Clamps into [0, 1]; used by every fade and ramp in this class.
     */
    private float clamp01(float value) { return Math.max(0.0F, Math.min(1.0F, value)); }

    // ─── Защитный многогранный щит ────────────────────────────────────────────

    private void renderProtectiveBarrier(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        // The barrier shows only while drains are active or an emergency collapse is running, and
        // never for an empty rift.
        if ((!tile.isEmergencyCollapsing() && tile.getActiveDrainCount() <= 0)
                || tile.getRiftSize() <= 0) {
            return;
        }
        double time = tile.func_145831_w() == null
                ? partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;
        // One stress value drives blink speed, brightness and jitter for both runes and grid.
        float stress = barrierStress(tile);
        float collapse = tile.getEmergencyBarrierCollapseProgress(partialTicks);
        // A finished collapse hides the barrier entirely; partial values break it apart piece by
        // piece in the rune and grid passes.
        if (collapse >= 1.0F) return;

        GlStateManager.func_179094_E();
        try {
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179118_c();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            // Additive blending, so overlapping runes and lines brighten each other instead of
            // covering each other.
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            GlStateManager.func_179132_a(false);

            drawBarrierRunesAndGrid(tile, x, y, z, time, stress, collapse);
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179141_d();
            GlStateManager.func_179098_w();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }
    /**
     * Stress is the larger of tension over 100 and the unquenched ratio, clamped to [0, 1].
     * Example: tension 46 with ratio 0.3 gives 0.46, and tension 130 gives 1.
     */
    private float barrierStress(TileRiftWell tile) {
        return clamp01((float) Math.max(
                tile.getTension() / 100.0D, tile.getUnquenchedRatio()));
    }

    /**
     * Draws the untextured line grid first, then one batch of textured rune glyphs: 5 columns by 7
     * rows on each of the 12 faces. Rune centres come from barrierRunePoint with the same column
     * and row indices the grid uses for its corners, so each glyph sits on a grid vertex and
     * shakes with it.
     */
    private void drawBarrierRunesAndGrid(TileRiftWell tile, double x, double y, double z,
                                         double time, float stress, float collapse) {
        drawBarrierGrid(tile, x, y, z, time, stress, collapse);

        GlStateManager.func_179098_w();
        Minecraft.func_71410_x().func_110434_K().func_110577_a(ParticleEngine.particleTexture);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);

        for (int face = 0; face < BARRIER_SIDES; face++) {
            Vec3d normal = RiftBarrierGeometry.normal(face);
            // Horizontal vector perpendicular to the face normal, which is the face's left-right
            // axis.
            Vec3d tangent = new Vec3d(-normal.field_72449_c, 0.0D, normal.field_72450_a);
            for (int column = 0; column < 5; column++) {
                for (int row = 0; row < 7; row++) {
                    long seed = barrierSeed(tile, face, column, row, 0);
                    // Higher stress slows the blink: stress 0 gives a 52-tick period, 0.5 gives
                    // 113.25 and 1 gives 297.
                    double period = 52.0D + 245.0D * stress * stress;
                    // At stress 0.92 or above the runes stop blinking and stay fully lit.
                    double pulse = stress >= 0.92F ? 1.0D
                            : 0.5D + 0.5D * Math.sin(time * Math.PI * 2.0D / period
                            + hashUnit(seed) * Math.PI * 2.0D);
                    // Example: stress 0.5 and pulse 1 give 0.48 × 1 = 0.48, and any pulse at or
                    // below 0.08 hides the rune.
                    float fade = (0.24F + 0.48F * stress)
                            * (stress >= 0.92F ? 1.0F : clamp01((float) ((pulse - 0.08D) / 0.92D)));
                    Vec3d point = barrierRunePoint(tile, face, column, row, time, stress);
                    // Each rune breaks off at its own collapse value, so the shield comes apart
                    // gradually rather than all at once.
                    float threshold = collapseThreshold(seed);
                    float ejection = collapseEjection(collapse, threshold);
                    if (ejection >= 1.0F) {
                        continue;
                    }
                    Vec3d right = tangent;
                    Vec3d up = new Vec3d(0.0D, 1.0D, 0.0D);
                    // While breaking, the glyph moves outward along the face normal, drifts
                    // sideways by a seeded amount, and rises then falls along a parabola in
                    // ejection.
                    if (ejection > 0.0F) {
                        double side = hashUnit(seed ^ 0xA24BAED4963EE407L) - 0.5D;
                        point = point.func_178787_e(normal.func_186678_a(0.10D + 1.65D * ejection))
                                .func_178787_e(tangent.func_186678_a(side * 0.85D * ejection))
                                .func_178787_e(new Vec3d(0.0D,
                                        (side + 0.28D) * 1.15D * ejection
                                                - 0.42D * ejection * ejection,
                                        0.0D));
                        // The glyph spins by up to 1.5 to 4.5 radians over the ejection, turning
                        // its right/up frame inside the face plane.
                        double spin = ejection * (1.5D + hashUnit(seed ^ 0x9FB21C651E98DF25L) * 3.0D);
                        double cosine = Math.cos(spin);
                        double sine = Math.sin(spin);
                        right = tangent.func_186678_a(cosine).func_178787_e(up.func_186678_a(sine));
                        up = up.func_186678_a(cosine).func_178788_d(tangent.func_186678_a(sine));
                        fade = (float) (fade * Math.pow(1.0F - ejection, 1.35D));
                    }
                    // Folds the seed's two halves together and picks one of 16 glyph cells;
                    // floorMod keeps the index non-negative.
                    int glyph = Math.floorMod((int) (seed ^ (seed >>> 32)), 16);
                    addRuneGlyph(buffer, x, y, z, point, right, up, glyph, 0.13D, 0.38F, 0.57F, fade);
                }
            }
        }
        tessellator.func_78381_a();
    }

    /**
     * Draws the grid twice, a wide dim outer layer and then a thin bright core on top. The line
     * width is set back to 1 afterwards, so later line draws are unaffected.
     */
    private void drawBarrierGrid(TileRiftWell tile, double x, double y, double z,
                                 double time, float stress, float collapse) {
        GlStateManager.func_179090_x();
        drawBarrierGridLayer(tile, x, y, z, time, stress, collapse, false);
        drawBarrierGridLayer(tile, x, y, z, time, stress, collapse, true);
        GL11.glLineWidth(1.0F);
        GlStateManager.func_179098_w();
    }

    /**
     * For each face, emits both diagonals of each of the 4 × 6 cells between rune points, plus
     * top, bottom and side edges: 48 diagonals and 20 border segments per face. Each kind of line
     * uses its own seed channel (1 to 6), so its blink and break timing differ from the runes
     * (channel 0) and from the point jitter (channel 7).
     */
    private void drawBarrierGridLayer(TileRiftWell tile, double x, double y, double z,
                                      double time, float stress, float collapse, boolean core) {
        GlStateManager.func_187441_d(core ? 1.45F : 3.60F);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);

        for (int face = 0; face < BARRIER_SIDES; face++) {
            for (int column = 0; column < 4; column++) {
                for (int row = 0; row < 6; row++) {
                    addBarrierGridLine(buffer, x, y, z,
                            barrierRunePoint(tile, face, column, row, time, stress),
                            barrierRunePoint(tile, face, column + 1, row + 1, time, stress),
                            time, stress, collapse, barrierSeed(tile, face, column, row, 1), core);
                    addBarrierGridLine(buffer, x, y, z,
                            barrierRunePoint(tile, face, column + 1, row, time, stress),
                            barrierRunePoint(tile, face, column, row + 1, time, stress),
                            time, stress, collapse, barrierSeed(tile, face, column, row, 2), core);
                }
            }
            for (int column = 0; column < 4; column++) {
                addBarrierGridLine(buffer, x, y, z,
                        barrierRunePoint(tile, face, column, 0, time, stress),
                        barrierRunePoint(tile, face, column + 1, 0, time, stress),
                        time, stress, collapse, barrierSeed(tile, face, column, 0, 3), core);
                addBarrierGridLine(buffer, x, y, z,
                        barrierRunePoint(tile, face, column, 6, time, stress),
                        barrierRunePoint(tile, face, column + 1, 6, time, stress),
                        time, stress, collapse, barrierSeed(tile, face, column, 6, 4), core);
            }
            for (int row = 0; row < 6; row++) {
                addBarrierGridLine(buffer, x, y, z,
                        barrierRunePoint(tile, face, 0, row, time, stress),
                        barrierRunePoint(tile, face, 0, row + 1, time, stress),
                        time, stress, collapse, barrierSeed(tile, face, 0, row, 5), core);
                addBarrierGridLine(buffer, x, y, z,
                        barrierRunePoint(tile, face, 4, row, time, stress),
                        barrierRunePoint(tile, face, 4, row + 1, time, stress),
                        time, stress, collapse, barrierSeed(tile, face, 4, row, 6), core);
            }
        }
        tessellator.func_78381_a();
    }

    /**
     * Works out one line's alpha from stress and its seeded blink, breaks the line away during
     * collapse, and emits its two coloured vertices.
     */
    private void addBarrierGridLine(BufferBuilder buffer, double x, double y, double z,
                                    Vec3d from, Vec3d to, double time,
                                    float stress, float collapse, long seed, boolean core) {
        float alpha;
        // At high stress every line is shown steadily, with no blink.
        if (stress >= 0.92F) {
            alpha = 0.16F + 0.26F * stress;
        } else {
            double period = 68.0D + 280.0D * stress * stress;
            double pulse = 0.5D + 0.5D * Math.sin(time * Math.PI * 2.0D / period
                    + hashUnit(seed) * Math.PI * 2.0D);
            // density sets how much of each sine cycle a line stays visible. Example: at stress
            // 0.5 density is 0.49, so reveal rises from 0 at pulse 0.51 to 1 at pulse 0.69, and
            // the peak alpha is 0.055 + 0.155 = 0.21.
            double density = 0.10D + 0.78D * stress;
            float reveal = clamp01((float) ((pulse - (1.0D - density)) / 0.18D));
            alpha = (0.055F + 0.310F * stress) * reveal;
        }
        // Lines too faint to see are skipped before any collapse maths.
        if (alpha <= 0.002F) return;
        float threshold = collapseThreshold(seed);
        float ejection = collapseEjection(collapse, threshold);
        if (ejection >= 1.0F) return;
        // normal is the horizontal direction from the well's centre through the line midpoint, so
        // a broken segment flies outward. It also shrinks toward its middle by up to 55% and arcs
        // up, then down.
        if (ejection > 0.0F) {
            Vec3d midpoint = from.func_178787_e(to).func_186678_a(0.5D);
            Vec3d normal = new Vec3d(midpoint.field_72450_a - 0.5D, 0.0D,
                    midpoint.field_72449_c - 0.5D).func_72432_b();
            double side = hashUnit(seed ^ 0xDB4F0B9175AE2165L) - 0.5D;
            Vec3d shift = normal.func_186678_a(0.08D + 1.45D * ejection)
                    .func_178787_e(new Vec3d(0.0D,
                            (side + 0.22D) * 0.95D * ejection - 0.32D * ejection * ejection,
                            0.0D));
            double contraction = 0.55D * ejection;
            from = from.func_178787_e(midpoint.func_178788_d(from).func_186678_a(contraction))
                    .func_178787_e(shift);
            to = to.func_178787_e(midpoint.func_178788_d(to).func_186678_a(contraction))
                    .func_178787_e(shift);
            alpha = (float) (alpha * Math.pow(1.0F - ejection, 1.25D));
        }
        // The core layer uses a lighter blue at full alpha, and the outer layer a deeper blue at
        // 72% alpha.
        float red = core ? 0.52F : 0.22F;
        float green = core ? 0.72F : 0.14F;
        float blue = core ? 1.0F : 0.92F;
        alpha *= core ? 1.0F : 0.72F;
        buffer.func_181662_b(x + from.field_72450_a, y + from.field_72448_b, z + from.field_72449_c)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(x + to.field_72450_a, y + to.field_72448_b, z + to.field_72449_c)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
    }

    /**
     * Gives the block-local position of grid vertex (column, row) on a face. Columns 0 to 4 sit at
     * -1.08, -0.54, 0, 0.54 and 1.08 along the face tangent, and rows 0 to 6 rise from 0.45 to
     * 8.30 in steps of 7.85/6, all just outside the face plane. Stress adds jitter of up to 0.07
     * sideways and 0.0336 vertically, phased per vertex by its channel-7 seed.
     */
    private Vec3d barrierRunePoint(TileRiftWell tile, int face, int column, int row,
                                   double time, float stress) {
        Vec3d normal = RiftBarrierGeometry.normal(face);
        Vec3d tangent = new Vec3d(-normal.field_72449_c, 0.0D, normal.field_72450_a);
        long seed = barrierSeed(tile, face, column, row, 7);
        double phase = hashUnit(seed) * Math.PI * 2.0D;
        double shake = stress * 0.07D;
        double across = (column - 2) * 0.54D
                + shake * Math.sin(time * 0.19D + phase);
        double height = 0.45D + row * 7.85D / 6.0D
                + shake * 0.48D * Math.sin(time * 0.23D + phase * 1.71D);
        return new Vec3d(
                0.5D + normal.field_72450_a * (BARRIER_APOTHEM + 0.008D)
                        + tangent.field_72450_a * across,
                height,
                0.5D + normal.field_72449_c * (BARRIER_APOTHEM + 0.008D)
                        + tangent.field_72449_c * across);
    }

    /**
     * Deterministic seed from the tile position and the indices. Offsetting face, column and row
     * by 1, 3 and 5 keeps a zero index from dropping its term. Channel 0 adds nothing. The same
     * inputs give the same seed every frame, which keeps blink phases and break order stable.
     */
    private long barrierSeed(TileRiftWell tile, int face, int column, int row, int channel) {
        return tile.func_174877_v().func_177986_g()
                ^ ((face + 1L) * 0x9E3779B97F4A7C15L)
                ^ ((column + 3L) * 0xD1B54A32D192ED03L)
                ^ ((row + 5L) * 0x94D049BB133111EBL)
                ^ (channel * 0x632BE59BD9B4E019L);
    }

    /**
     * Collapse value at which a piece starts to break, spread between 0.03 and 0.85.
     */
    private float collapseThreshold(long seed) {
        return (float) (0.03D + 0.82D * hashUnit(seed ^ 0xC6BC279692B5CC83L));
    }

    /**
     * Ramps from 0 at the threshold to 1 over 0.13 of collapse progress. Example: threshold 0.40
     * and collapse 0.465 give 0.5, and from 0.53 on the piece is gone.
     */
    private float collapseEjection(float collapse, float threshold) {
        return collapse <= threshold ? 0.0F
                : clamp01((collapse - threshold) / 0.13F);
    }

    /**
     * Scrambles the bits with xor-shifts and multiplies, keeps the top 53 bits and scales them by
     * 2^-53. The result is a double in [0, 1) that changes widely even for nearby inputs.
     */
    private double hashUnit(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53D;
    }

    /**
     * Updates the wave list from the tile's emission serial, then draws every live wave in stages
     * by progress: an aurora splash for the first 36%, the travelling arc from 36% to 70%, and
     * impact flashes and runes where the arc meets the barrier. Impacts are drawn only while
     * drains are active.
     */
    private void renderBarrierWaves(TileRiftWell tile, double x, double y, double z,
                                    float partialTicks) {
        if (tile.func_145831_w() == null || tile.getRiftSize() <= 0) return;
        long tick = tile.func_145831_w().func_82737_E();
        updateBarrierWaves(tile, tick);
        List<BarrierWave> waves = barrierWaves.get(tile);
        if (waves == null || waves.isEmpty()) return;

        double now = tick + partialTicks;
        float stress = barrierStress(tile);
        GlStateManager.func_179094_E();
        try {
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179090_x();
            GlStateManager.func_179118_c();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            GlStateManager.func_179132_a(false);

            for (BarrierWave wave : waves) {
                // Waves scheduled for a later tick give a negative progress and are skipped until
                // their start.
                float progress = (float) ((now - wave.startedAt) / wave.duration);
                if (progress < 0.0F || progress > 1.0F) continue;

                if (progress < 0.36F) {
                    float aurora = clamp01(progress / 0.36F);
                    drawAuroraSweep(x, y, z, wave, aurora, 0.72F + 0.20F * stress);
                }

                if (progress >= 0.36F && progress < 0.70F) {
                    // Scaled so that travel reaches 1.12 when progress reaches 0.70.
                    float travel = clamp01((progress - 0.36F) / 0.34F) * 1.12F;
                    drawEmissionArc(x, y, z, wave, travel, 0.58F + 0.22F * stress);
                }

                if (tile.getActiveDrainCount() <= 0) continue;
                for (RiftBarrierGeometry.ArcContact contact : wave.contacts) {
                    // Maps the contact's motion value onto the arc window, so the flash starts as
                    // the arc passes that point. Example: duration 70 and motion 0.56 give at = 70
                    // × (0.36 + 0.17) = 37.1 ticks, and the flash then lasts 22 ticks.
                    double at = wave.duration * (0.36D + 0.34D * contact.motion / 1.12D);
                    float impact = (float) ((now - wave.startedAt - at) / 22.0D);
                    if (impact < 0.0F || impact > 1.0F) continue;
                    Vec3d normal = RiftBarrierGeometry.normal(contact.face);
                    // The flash grows from radius 0.28 to 0.93 while its alpha falls to zero.
                    drawImpactFlash(x, y, z, contact.point, normal,
                            0.28F + 0.65F * impact, (1.0F - impact) * (0.42F + 0.20F * stress));
                    // Seeding by start tick plus face gives each impact its own glyph selection
                    // that stays fixed across frames.
                    drawImpactRunes(x, y, z, contact.point, normal,
                            wave.startedAt + contact.face, impact);
                }
            }
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179141_d();
            GlStateManager.func_179098_w();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Turns increases of the tile's emission serial into new waves. The first call for a tile only
     * records the serial, so earlier emissions are not replayed, and a serial that goes backwards
     * is simply adopted. Example: last serial 5 and serial 8 give events 6 and 7, with one arc
     * each at tick and tick + 2. Event 8 then gets getLastArcCount arcs from tick + 4, each 2
     * ticks apart.
     */
    private void updateBarrierWaves(TileRiftWell tile, long tick) {
        List<BarrierWave> waves = barrierWaves.computeIfAbsent(tile, ignored -> new ArrayList<>());
        // Runs on every frame, but removal is the same within one tick, so repeated calls do
        // nothing extra.
        waves.removeIf(wave -> tick - wave.startedAt > wave.duration + 1.0F);

        WaveClock clock = barrierClocks.computeIfAbsent(tile, ignored -> new WaveClock());
        int serial = tile.getEmissionSerial();
        if (!clock.initialized) {
            clock.lastSerial = serial;
            clock.initialized = true;
            return;
        }
        int delta = serial - clock.lastSerial;
        if (delta < 0) { clock.lastSerial = serial; return; }
        // At most 16 missed events are replayed; older ones are dropped.
        int count = Math.min(16, delta);
        int firstSerial = serial - count + 1;
        for (int i = 0; i < count; i++) {
            int eventSerial = firstSerial + i;
            // Only the newest event knows its arc count; older events draw a single arc.
            int arcs = eventSerial == serial
                    ? Math.max(1, tile.getLastArcCount()) : 1;
            for (int arc = 0; arc < arcs; arc++) {
                // Seeded from position, serial and arc, so the same event always builds the same
                // aurora section and target.
                Random random = new Random(tile.func_174877_v().func_177986_g()
                        ^ (eventSerial * 0x9E3779B97F4A7C15L)
                        ^ ((arc + 1L) * 0xD1B54A32D192ED03L));
                List<Vec3d> aurora = tile.getVisualRiftSection(random, 5 + random.nextInt(5));
                // An aurora needs at least two points, since its last point becomes the arc start.
                if (aurora.size() < 2) continue;
                Vec3d start = aurora.get(aurora.size() - 1);
                Vec3d target = tile.getEmissionVisualTarget(arc, random);
                if (target == null) continue;
                // Duration is 68 to 72 ticks, and the last pulse strength is split evenly across
                // the arcs.
                waves.add(new BarrierWave(aurora, start, target, tick + i * 2L + arc * 2L,
                        68 + random.nextInt(5), (float) (tile.getLastPulseStrength() / arcs)));
            }
            clock.lastSerial = eventSerial;
        }
        clock.lastSerial = serial;
    }

    private void drawAuroraSweep(double x, double y, double z, BarrierWave wave,
                                  float progress, float alpha) {
        AspectVisualEffectsRenderer.renderSplash(PARADOXUM_STYLE, x, y, z,
                wave.aurora, progress, alpha, wave.strength);
    }

    /**
     * Draws three concentric bands of the same sector: a wide faint halo at half radius, a medium
     * band, and a thin bright core in the lighter colour, at 0.20, 0.48 and 1 times the given
     * alpha. Visibility fades in over the first eighth of travel.
     */
    private void drawEmissionArc(double x, double y, double z, BarrierWave wave,
                                 float progress, float alpha) {
        RiftBarrierGeometry.Arc arc = new RiftBarrierGeometry.Arc(
                wave.start, wave.target, progress);
        Vec3d origin = arc.origin;
        Vec3d forward = arc.forward;
        Vec3d planeUp = arc.side;
        double radius = arc.radius;
        double halfAngle = arc.halfAngle;
        float visibility = clamp01(progress * 8.0F);
        drawArcBand(x, y, z, origin, forward, planeUp, radius * 0.50D,
                halfAngle, Math.max(0.001D, radius * 0.50D), 0.18F, 0.28F, 1.0F,
                alpha * 0.20F * visibility);
        drawArcBand(x, y, z, origin, forward, planeUp, radius, halfAngle,
                Math.max(0.10D, radius * 0.28D), 0.18F, 0.28F, 1.0F, alpha * 0.48F * visibility);
        drawArcBand(x, y, z, origin, forward, planeUp, radius, halfAngle, 0.18D,
                0.58F, 0.68F, 1.0F, alpha * visibility);
    }

    /**
     * Tessellates the sector into 8 radial rows, offset -1 to +1, by 40 angular steps, -1 to +1:
     * 320 quads in one batch.
     */
    private void drawArcBand(double x, double y, double z, Vec3d origin, Vec3d forward,
                             Vec3d up, double radius, double halfAngle, double thickness,
                             float red, float green, float blue, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        for (int row = 0; row < 8; row++) {
            double r0 = -1.0D + row / 4.0D;
            double r1 = -1.0D + (row + 1) / 4.0D;
            for (int i = 0; i < 40; i++) {
                double a0 = -1.0D + i / 20.0D;
                double a1 = -1.0D + (i + 1) / 20.0D;
                addSectorVertex(buffer, x, y, z, origin, forward, up, radius, thickness,
                        halfAngle, a0, r0, red, green, blue, alpha);
                addSectorVertex(buffer, x, y, z, origin, forward, up, radius, thickness,
                        halfAngle, a1, r0, red, green, blue, alpha);
                addSectorVertex(buffer, x, y, z, origin, forward, up, radius, thickness,
                        halfAngle, a1, r1, red, green, blue, alpha);
                addSectorVertex(buffer, x, y, z, origin, forward, up, radius, thickness,
                        halfAngle, a0, r1, red, green, blue, alpha);
            }
        }
        tessellator.func_78381_a();
    }

    private void addSectorVertex(BufferBuilder buffer, double x, double y, double z,
                                 Vec3d origin, Vec3d forward, Vec3d up, double baseRadius,
                                 double thickness, double halfAngle, double angular,
                                 double radialOffset, float red, float green,
                                 float blue, float alpha) {
        // angular in [-1, 1] spans the full arc from -halfAngle to +halfAngle in the forward/up
        // plane.
        double angle = angular * halfAngle;
        Vec3d radial = forward.func_186678_a(Math.cos(angle))
                .func_178787_e(up.func_186678_a(Math.sin(angle)));
        // Radius is clamped at zero, so a thick band with a small radius folds onto the origin
        // instead of crossing it.
        double radius = Math.max(0.0D, baseRadius + radialOffset * thickness);
        // Поперечное затухание cos² по толщине и продольное затухание к концам дуги.
        float fade = (float) (Math.pow(Math.cos(radialOffset * Math.PI * 0.5D), 2.0D)
                * Math.min(1.0D, (1.0D - Math.abs(angular)) * 6.0D));
        // With the fade above, a vertex at angular 0.9 keeps 0.6 of its alpha. The middle radial
        // offset 0 keeps full alpha, while offsets ±1 fade to zero.
        Vec3d point = origin.func_178787_e(radial.func_186678_a(radius));
        // Vertices outside the barrier are pulled back to where the ray from the arc origin meets
        // it and made fully transparent, so the band never pokes out through the shield. If no hit
        // is found, the vertex stays put but is still hidden.
        if (!RiftBarrierGeometry.contains(point, 0.0D)) {
            RiftBarrierGeometry.Contact hit = RiftBarrierGeometry.intersect(origin, point);
            if (hit != null) point = hit.point;
            fade = 0.0F;
        }
        buffer.func_181662_b(x + point.field_72450_a, y + point.field_72448_b,
                z + point.field_72449_c).func_181666_a(red, green, blue, alpha * fade).func_181675_d();
    }

    /**
     * For a nearly vertical normal (|y| > 0.9) the horizontal perpendicular would be close to zero
     * length, so the X axis is used instead.
     */
    private Vec3d surfaceTangent(Vec3d normal) {
        return Math.abs(normal.field_72448_b) > 0.90D
                ? new Vec3d(1.0D, 0.0D, 0.0D)
                : new Vec3d(-normal.field_72449_c, 0.0D, normal.field_72450_a);
    }

    /**
     * Draws a disc on the barrier face as a triangle fan: the centre in the bright colour at the
     * given alpha, and 25 rim vertices at zero alpha, the last repeating the first to close the
     * fan, which gives a soft radial gradient. The disc is lifted 0.012 off the surface. Rim
     * points more than 0.03 outside the barrier are pulled back to its boundary.
     */
    private void drawImpactFlash(double x, double y, double z, Vec3d point, Vec3d normal,
                                 float radius, float alpha) {
        Vec3d tangent = surfaceTangent(normal);
        Vec3d vertical = normal.func_72431_c(tangent);
        Vec3d center = point.func_178787_e(normal.func_186678_a(0.012D));
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(x + center.field_72450_a, y + center.field_72448_b, z + center.field_72449_c)
                .func_181666_a(0.42F, 0.54F, 1.0F, alpha).func_181675_d();
        for (int i = 0; i <= 24; i++) {
            double angle = Math.PI * 2.0D * i / 24.0D;
            Vec3d edge = center
                    .func_178787_e(tangent.func_186678_a(Math.cos(angle) * radius))
                    .func_178787_e(vertical.func_186678_a(Math.sin(angle) * radius));
            RiftBarrierGeometry.Contact bound = RiftBarrierGeometry.intersect(
                    point, edge.func_178788_d(normal.func_186678_a(0.012D)));
            if (!RiftBarrierGeometry.contains(edge, 0.03D) && bound != null) {
                edge = bound.point.func_178787_e(normal.func_186678_a(0.012D));
            }
            buffer.func_181662_b(x + edge.field_72450_a, y + edge.field_72448_b,
                    z + edge.field_72449_c).func_181666_a(0.18F, 0.28F, 1.0F, 0.0F).func_181675_d();
        }
        tessellator.func_78381_a();
    }

    /**
     * Draws two expanding rings of glyphs around an impact, six inner and eight outer. The outer
     * ring starts 9% later and turns the other way. Opacity snaps in over the first tenth of each
     * ring's phase, then falls with 1 - phase. Glyphs that end up outside the barrier are skipped.
     */
    private void drawImpactRunes(double x, double y, double z, Vec3d point, Vec3d normal,
                                 long seed, float progress) {
        Vec3d tangent = surfaceTangent(normal);
        Vec3d vertical = normal.func_72431_c(tangent);
        Vec3d center = point.func_178787_e(normal.func_186678_a(0.022D));
        GlStateManager.func_179098_w();
        Minecraft.func_71410_x().func_110434_K().func_110577_a(ParticleEngine.particleTexture);
        try {
            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
            for (int ring = 0; ring < 2; ring++) {
                float phase = clamp01((progress - ring * 0.09F) / (1.0F - ring * 0.09F));
                float opacity = clamp01(phase * 10.0F) * (1.0F - phase) * 0.90F;
                // Example: ring 1 at phase 0.5 sits at radius 0.18 + 0.20 + 0.18 = 0.56.
                double radius = 0.18D + ring * 0.20D + phase * 0.36D;
                int count = ring == 0 ? 6 : 8;
                for (int i = 0; i < count; i++) {
                    double angle = Math.PI * 2.0D * i / count + ring * 0.23D
                            + phase * (ring == 0 ? 0.22D : -0.18D);
                    Vec3d glyph = center
                            .func_178787_e(tangent.func_186678_a(Math.cos(angle) * radius))
                            .func_178787_e(vertical.func_186678_a(Math.sin(angle) * radius));
                    if (!RiftBarrierGeometry.contains(glyph, 0.03D)) continue;
                    // The glyph choice depends on the seed, the glyph index and the ring, so
                    // neighbouring glyphs differ.
                    int index = Math.floorMod((int) (seed + i * 7 + ring * 11), 16);
                    double half = 0.10D + 0.025D * (1.0F - phase);
                    float red = ring == 0 ? 0.58F : 0.25F;
                    float green = ring == 0 ? 0.68F : 0.40F;
                    addRuneGlyph(buffer, x, y, z, glyph, tangent, vertical, index,
                            half, red, green, opacity);
                }
            }
            tessellator.func_78381_a();
        } finally {
            // Repeats the call renderBarrierWaves makes before its loop, so the next impact flash
            // draws in the same state as the first.
            GlStateManager.func_179090_x();
        }
    }

    /**
     * Emits a textured square of half-size half, spanned by right and up around center. The index
     * picks one of 16 cells, each 1/64 wide, all in the row starting at 6/64. Blue is always 1,
     * and only red and green vary.
     */
    private void addRuneGlyph(BufferBuilder buffer, double x, double y, double z,
                              Vec3d center, Vec3d right, Vec3d up, int index,
                              double half, float red, float green, float alpha) {
        double u0 = index / 64.0D; double u1 = u0 + 1.0D / 64.0D;
        double v0 = 6.0D / 64.0D; double v1 = v0 + 1.0D / 64.0D;
        Vec3d a = center.func_178788_d(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        Vec3d b = center.func_178787_e(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        Vec3d c = center.func_178787_e(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        Vec3d d = center.func_178788_d(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        buffer.func_181662_b(x + a.field_72450_a, y + a.field_72448_b, z + a.field_72449_c)
                .func_187315_a(u0, v1).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + b.field_72450_a, y + b.field_72448_b, z + b.field_72449_c)
                .func_187315_a(u1, v1).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + c.field_72450_a, y + c.field_72448_b, z + c.field_72449_c)
                .func_187315_a(u1, v0).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + d.field_72450_a, y + d.field_72448_b, z + d.field_72449_c)
                .func_187315_a(u0, v0).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
    }

    /**
     * Draws a translucent, additively blended UV sphere centred on the liquid surface, whose
     * radius breathes by ±2.5% over about 42 ticks. Nothing is drawn while the tile reports a
     * radius of 0 or less.
     */
    private void renderOverloadSphere(TileRiftWell tile, double x, double y, double z,
                                      float partialTicks) {
        float radius = tile.getOverloadRadius();
        if (radius <= 0.0F) return;
        double ticks = tile.func_145831_w() == null ? partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;
        radius *= 1.0F + 0.025F * (float) Math.sin(ticks * 0.15D);
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + TileRiftWell.LIQUID_SURFACE_Y, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179090_x();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            GlStateManager.func_179132_a(false);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
            // 12 bands by 24 slices gives 288 quads.
            int latitudeSegments = 12;
            int longitudeSegments = 24;
            for (int lat = 0; lat < latitudeSegments; lat++) {
                double a0 = -Math.PI / 2.0D + Math.PI * lat / latitudeSegments;
                double a1 = -Math.PI / 2.0D + Math.PI * (lat + 1) / latitudeSegments;
                for (int lon = 0; lon < longitudeSegments; lon++) {
                    double b0 = Math.PI * 2.0D * lon / longitudeSegments;
                    double b1 = Math.PI * 2.0D * (lon + 1) / longitudeSegments;
                    addSphereVertex(buffer, radius, a0, b0);
                    addSphereVertex(buffer, radius, a1, b0);
                    addSphereVertex(buffer, radius, a1, b1);
                    addSphereVertex(buffer, radius, a0, b1);
                }
            }
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179098_w();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Latitude runs from -π/2 to π/2 and longitude around the Y axis. Positions are relative to
     * the sphere centre set up by the caller, and every vertex gets the same dim purple at alpha
     * 0.075.
     */
    private void addSphereVertex(BufferBuilder buffer, float radius,
                                 double latitude, double longitude) {
        double horizontal = Math.cos(latitude) * radius;
        buffer.func_181662_b(
                horizontal * Math.cos(longitude),
                Math.sin(latitude) * radius,
                horizontal * Math.sin(longitude))
                .func_181666_a(0.22F, 0.08F, 0.78F, 0.075F)
                .func_181675_d();
    }

    /**
     * Looks up the still texture of the registered liquid_death fluid in the block atlas. It falls
     * back to FALLBACK_FLUID_TEXTURE when the fluid is missing, and to the atlas's func_174944_f
     * sprite when the entry is not in the atlas.
     */
    private TextureAtlasSprite getLiquidDeathSprite() {
        Fluid fluid = FluidRegistry.getFluid("liquid_death");
        ResourceLocation still = fluid == null ? FALLBACK_FLUID_TEXTURE : fluid.getStill();
        TextureAtlasSprite sprite = Minecraft.func_71410_x().func_147117_R().getTextureExtry(still.toString());
        return sprite == null ? Minecraft.func_71410_x().func_147117_R().func_174944_f() : sprite;
    }

    // ─── Paradoxum flights ────────────────────────────────────────────────────

    private void renderParadoxumFlights(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        // Runs only when the tile's world has its field_72995_K flag set. Flights are updated at
        // most once per world tick, and then every live flight is drawn at its interpolated
        // position.
        if (tile.func_145831_w() == null || !tile.func_145831_w().field_72995_K) return;
        long tick = tile.func_145831_w().func_82737_E();
        Long last = lastProcessedTicks.get(tile);
        if (last == null || last != tick) {
            lastProcessedTicks.put(tile, tick);
            updateParadoxumFlights(tile, tick);
        }
        List<ParadoxumFlight> flights = paradoxumFlights.get(tile);
        if (flights == null || flights.isEmpty()) return;
        double now = tick + partialTicks;
        for (ParadoxumFlight flight : flights) {
            float progress = (float) ((now - flight.startedAt) / flight.duration);
            if (progress < 0.0f || progress > 1.0f) continue;
            // Straight flights move linearly from start to target, while curved flights follow a
            // cubic Bezier through both control points.
            double px = flight.straight ? lerp(flight.start.field_72450_a, flight.target.field_72450_a, progress)
                    : cubicBezier(flight.start.field_72450_a, flight.control1.field_72450_a,
                    flight.control2.field_72450_a, flight.target.field_72450_a, progress);
            double py = flight.straight ? lerp(flight.start.field_72448_b, flight.target.field_72448_b, progress)
                    : cubicBezier(flight.start.field_72448_b, flight.control1.field_72448_b,
                    flight.control2.field_72448_b, flight.target.field_72448_b, progress);
            double pz = flight.straight ? lerp(flight.start.field_72449_c, flight.target.field_72449_c, progress)
                    : cubicBezier(flight.start.field_72449_c, flight.control1.field_72449_c,
                    flight.control2.field_72449_c, flight.target.field_72449_c, progress);
            // Size pulses from 0.82 at both ends to 1.0 at mid-flight.
            float pulse = 0.82F + 0.18F * (float) Math.sin(progress * Math.PI);
            // Straight flights fade quadratically, for example to 0.25 opacity at the halfway
            // point.
            float opacity = flight.straight ? (1.0F - progress) * (1.0F - progress) : 1.0F;
            renderParadoxumBillboard(x + px, y + py, z + pz, pulse, opacity);
        }
    }

    /**
     * Prunes finished flights, then spawns new ones in one of two modes. While cleansing, one
     * curved flight per even tick runs from the liquid to the pearl, and stone flights stop.
     * Otherwise each installed stone slot launches straight upward flights at its own 5-to-8-tick
     * rhythm.
     */
    private void updateParadoxumFlights(TileRiftWell tile, long tick) {
        List<ParadoxumFlight> flights = paradoxumFlights.computeIfAbsent(tile, ignored -> new ArrayList<>());
        flights.removeIf(f -> tick - f.startedAt > f.duration + 1.0f);
        if (tile.isCleansing()) {
            if (tile.isCleansingPaused()) return;
            if (tick % 2L != 0L) return;
            Vec3d start = tile.getRandomLiquidPoint(tile.func_145831_w().field_73012_v);
            // The same point at which renderCleansingPearl draws the pearl, 1.8 above the block
            // origin and centred.
            Vec3d end = new Vec3d(0.5D, 1.8D, 0.5D);
            // The first control point is 0.9 above the start, so the flight rises. The second is
            // 0.4 above the end and shifted 20% toward the start's side. Example: start (2.5, 0.3,
            // 0.5) gives control2 (0.9, 2.2, 0.5).
            flights.add(new ParadoxumFlight(start, start.func_72441_c(0.0D, 0.9D, 0.0D),
                    end.func_72441_c((start.field_72450_a - 0.5D) * 0.2D, 0.4D, (start.field_72449_c - 0.5D) * 0.2D),
                    end, tick, 30.0f, false));
            return;
        }
        int count = Math.min(TileRiftWell.MAX_INTERCEPTOR_STONES, tile.getInstalledStoneCount());
        // Stone flights also need the tile to report a particle flow.
        if (count <= 0 || !tile.hasParticleFlow()) return;
        long[] next = nextFlightTicks.computeIfAbsent(tile, ignored -> new long[TileRiftWell.MAX_INTERCEPTOR_STONES]);
        for (int slot = 0; slot < count; slot++) {
            if (tick < next[slot]) continue;
            Vec3d start = tile.getRandomLiquidPoint(tile.func_145831_w().field_73012_v);
            // The target keeps the start's X and Z and lands between 5.64375 and 6.29375 in
            // height.
            Vec3d target = new Vec3d(start.field_72450_a,
                    5.6437500D + tile.func_145831_w().field_73012_v.nextDouble() * 0.65D,
                    start.field_72449_c);
            flights.add(createFlight(start, target, tick, tile));
            // The slot's next flight comes 5 to 8 ticks later.
            next[slot] = tick + 5L + tile.func_145831_w().field_73012_v.nextInt(4);
        }
    }

    /**
     * Builds a straight flight lasting 60 to 76 ticks. The control points are set to the endpoints
     * only to fill the record; straight flights never read them.
     */
    private ParadoxumFlight createFlight(Vec3d start, Vec3d target, long tick, TileRiftWell tile) {
        return new ParadoxumFlight(start, start, target, target, tick,
                FLIGHT_TICKS + tile.func_145831_w().field_73012_v.nextInt(17), true);
    }

    /**
     * Returns start at progress 0 and end at progress 1; the control points shape the path in
     * between.
     */
    private double cubicBezier(double start, double control1, double control2, double end, float progress) {
        double inverse = 1.0 - progress;
        return inverse * inverse * inverse * start
                + 3.0 * inverse * inverse * progress * control1
                + 3.0 * inverse * progress * progress * control2
                + progress * progress * progress * end;
    }

    private double lerp(double from, double to, float amount) { return from + (to - from) * amount; }

    /**
     * Overload for full opacity.
     */
    public static void renderParadoxumBillboard(double x, double y, double z, float scale) {
        renderParadoxumBillboard(x, y, z, scale, 1.0F);
    }

    /**
     * Draws a camera-facing paradoxum sprite at a camera-relative position: a wide faint halo of
     * radius 0.11 × scale at 0.34 × opacity, and a small core of radius 0.06 × scale. Nothing is
     * drawn when func_175606_aa returns null.
     */
    public static void renderParadoxumBillboard(double x, double y, double z, float scale, float opacity) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.func_175606_aa() == null) return;
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x, y, z);
            // Rotates by the render manager's two view angles, so the flat quad in the local XY
            // plane faces the viewer.
            GlStateManager.func_179114_b(-minecraft.func_175598_ae().field_78735_i, 0.0f, 1.0f, 0.0f);
            GlStateManager.func_179114_b(minecraft.func_175598_ae().field_78732_j, 1.0f, 0.0f, 0.0f);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_179132_a(false);
            minecraft.func_110434_K().func_110577_a(PARADOXUM);
            // Аддитивно: широкий синий ореол и узкое светлое ядро.
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            drawParticleQuad(0.11f * scale, 0.18f, 0.28f, 1.0f, 0.34f * opacity);
            drawParticleQuad(0.06f * scale, 0.58f, 0.68f, 1.0f, opacity);
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Maps the whole texture onto a square centred on the origin in the local XY plane, as its own
     * batch.
     */
    private static void drawParticleQuad(float radius, float red, float green, float blue, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
        buffer.func_181662_b(-radius, -radius, 0.0D).func_187315_a(0.0D, 1.0D)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(radius, -radius, 0.0D).func_187315_a(1.0D, 1.0D)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(radius, radius, 0.0D).func_187315_a(1.0D, 0.0D)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(-radius, radius, 0.0D).func_187315_a(0.0D, 0.0D)
                .func_181666_a(red, green, blue, alpha).func_181675_d();
        tessellator.func_78381_a();
    }

    // ─── Cleansing pearl ──────────────────────────────────────────────────────

    private void renderCleansingPearl(TileRiftWell tile, double x, double y, double z, float partialTicks) {
        // Draws the pearl item spinning 2 degrees per tick at 1.8 above the block, shrinking from
        // scale 0.65 at progress 0 to 0.065 at progress 1. Unless the cleansing is paused, it then
        // spawns pearl crack particles at most once per tick, and only on even ticks.
        if (!tile.isCleansing() || tile.func_145831_w() == null) return;
        long tick = tile.func_145831_w().func_82737_E();
        float progress = tile.getCleansingProgress();
        double scale = 0.65D * (1.0D - 0.9D * progress);
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + 1.8D, z + 0.5D);
            GlStateManager.func_179114_b((tick + partialTicks) * 2.0f, 0.0f, 1.0f, 0.0f);
            GlStateManager.func_179139_a(scale, scale, scale);
            RenderSafety.setFullBrightLightmap();
            RenderHelper.func_74519_b();
            Minecraft.func_71410_x().func_175599_af()
                    .func_181564_a(tile.getCleansingPearl(), ItemCameraTransforms.TransformType.FIXED);
        } finally {
            RenderHelper.func_74518_a();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
        if (tile.isCleansingPaused()) return;
        // Rendering happens several times per tick, so this guard keeps the particle burst to one
        // per tick.
        Long last = lastRitualTicks.get(tile);
        if (last != null && last == tick) return;
        lastRitualTicks.put(tile, tick);
        if (tick % 2L != 0L) return;
        // Particle count is 1 + floor(progress × 3): one at the start, two at progress 0.5 and
        // four at progress 1.
        for (int i = 0; i < 1 + (int) (progress * 3.0f); i++) {
            double angle = tile.func_145831_w().field_73012_v.nextDouble() * Math.PI * 2.0D;
            // Particles start on a small circle of radius scale × 0.2 around the pearl and drift
            // outward, rising faster as progress grows.
            tile.func_145831_w().func_175688_a(EnumParticleTypes.ITEM_CRACK,
                    tile.func_174877_v().func_177958_n() + 0.5D + Math.cos(angle) * scale * 0.2D,
                    tile.func_174877_v().func_177956_o() + 1.8D,
                    tile.func_174877_v().func_177952_p() + 0.5D + Math.sin(angle) * scale * 0.2D,
                    Math.cos(angle) * 0.015D, 0.18D + progress * 0.1D, Math.sin(angle) * 0.015D,
                    Item.func_150891_b(ItemsTC.primordialPearl), 0);
        }
    }

    /**
     * Immutable flight record. Straight flights use only start and target, with a linear path and
     * fading opacity; curved flights use both control points and stay fully opaque.
     */
    private static final class ParadoxumFlight {
        private final Vec3d start, control1, control2, target;
        private final long startedAt;
        private final float duration;
        private final boolean straight;

        private ParadoxumFlight(Vec3d start, Vec3d control1, Vec3d control2, Vec3d target,
                                long startedAt, float duration, boolean straight) {
            this.start = start; this.control1 = control1; this.control2 = control2;
            this.target = target; this.startedAt = startedAt;
            this.duration = duration; this.straight = straight;
        }
    }

    /**
     * initialized stays false until the first serial is recorded, so the default lastSerial of 0
     * is never compared against.
     */
    private static final class WaveClock {
        private int lastSerial;
        private boolean initialized;
    }

    /**
     * Immutable wave record. Barrier contacts are computed once when the wave is built rather than
     * on every frame.
     */
    private static final class BarrierWave {
        private final List<RiftBarrierGeometry.ArcContact> contacts;
        private final List<Vec3d> aurora;
        private final Vec3d start; private final Vec3d target;
        private final long startedAt; private final float duration; private final float strength;
        private BarrierWave(List<Vec3d> aurora, Vec3d start, Vec3d target,
                            long startedAt, float duration, float strength) {
            this.aurora = aurora; this.start = start; this.target = target;
            this.startedAt = startedAt; this.duration = duration; this.strength = strength;
            contacts = RiftBarrierGeometry.arcContacts(start, target);
        }
    }
}

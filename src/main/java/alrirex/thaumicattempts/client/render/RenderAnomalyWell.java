/*
 * Draws the anomaly well in layers: the GeckoLib body, an emissive overlay over the same model,
 * and a flat translucent liquid surface whose height follows the tile's fluid level. On render
 * pass 0 only, it also draws the tile's input items circling and sinking into the liquid, and
 * schedules drip particles. Drip timing is shared across all wells through one static map from
 * world to packed block position to next drip tick. Every drawing helper pushes a matrix and
 * undoes its GL changes in a finally block, so later layers start from a known state.
 */
package alrirex.thaumicattempts.client.render;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;

import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.AnomalyWellModel;
import alrirex.thaumicattempts.client.particle.ParticleLiquidDeathDrip;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

/**
 * Renders the GeckoLib body and the emissive/liquid layers for an Anomaly Well.
 */
@SuppressWarnings("deprecation")
public class RenderAnomalyWell extends GeoBlockRenderer<TileAnomalyWell> {
    private static final ResourceLocation EMISSIVE =
            new ResourceLocation("thaumicattempts", "textures/blocks/well_e.png");

    private static final ResourceLocation FALLBACK_FLUID_TEXTURE =
            new ResourceLocation("thaumcraft", "blocks/animatedglow");

    // Liquid surface extent around the well centre (+0.5 in X/Z), in blocks.
    private static final double LIQUID_MIN = -19.5 / 16.0;
    private static final double LIQUID_MAX = 19.5 / 16.0;

    // Drip placement on the four sides of Bone4, in blocks.
    private static final double BONE_4_HALF_WIDTH = 2.5 / 16.0;
    /**
     * Drips start 47/16 = 2.9375 blocks up and spread over 9/16 more, so they spawn between about
     * 2.95 and 3.55 blocks above the block's base.
     */
    private static final double BONE_4_DRIP_MIN = 47.0 / 16.0;
    private static final double BONE_4_DRIP_RANGE = 9.0 / 16.0;
    private static final double FACE_OFFSET = 0.008;

    // Crafting visuals: items orbit above the well, then descend into the fluid.
    private static final double ITEM_ORBIT_RADIUS = 0.88;
    private static final double ITEM_ORBIT_HEIGHT = 1.05;

    /**
     * Weak keys let the map lose a world once nothing else references it; inner entries are only
     * added or overwritten here.
     */
    private static final Map<World, Map<Long, Long>> NEXT_DRIP_TICKS = new WeakHashMap<>();

    public RenderAnomalyWell() {
        super(new AnomalyWellModel());
    }

    @Override
    public void func_192841_a(TileAnomalyWell tile, double x, double y, double z,
                               float partialTicks, int destroyStage, float alpha) {
        // The body goes first so the overlays below are drawn over it at the same origin.
        super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);

        renderEmissive(tile, x, y, z, partialTicks);
        renderLiquidDeath(tile, x, y, z);

        // Items and drips are handled only in the first render pass.
        if (MinecraftForgeClient.getRenderPass() == 0) {
            renderCraftingItems(tile, x, y, z, partialTicks);
            spawnLiquidDeathDrip(tile);
        }
    }

    private void renderCraftingItems(TileAnomalyWell tile, double x, double y, double z,
                                     float partialTicks) {
        // Needs the world for the time value.
        if (tile == null || tile.func_145831_w() == null) return;

        float progress = tile.getCraftingProgress(partialTicks);
        double time = tile.func_145831_w().func_82737_E() + partialTicks;
        // Shift the orbit phase back while crafting progresses.
        double orbitTime = progress > 0.0F ? time - progress * 32.0F : time;
        // Smoothstep easing: progress 0.25 gives 0.15625 and 0.5 gives 0.5, so the orbit radius
        // shrinks from 0.88 to 0 at progress 1.
        double eased = progress * progress * (3.0 - 2.0 * progress);
        double radius = ITEM_ORBIT_RADIUS * (1.0 - eased);
        // Items settle 0.08 above the liquid and never lower than 0.18; a level of 4 pixels gives
        // 0.33.
        double targetY = Math.max(0.18, tile.getFluidLevelPixels() / 16.0 + 0.08);

        GlStateManager.func_179094_E();
        try {
            // Items are drawn with standard item lighting.
            GlStateManager.func_179145_e();
            RenderHelper.func_74519_b();
            for (int slot = 0; slot < TileAnomalyWell.SLOT_COUNT; slot++) {
                ItemStack stack = tile.getInputStack(slot);
                if (stack.func_190926_b()) continue;

                // Each slot is offset by a third of a turn (120 degrees), matching the spin offset
                // used below.
                double angle = orbitTime * 0.055 + slot * Math.PI * 2.0 / 3.0;
                double localX = Math.cos(angle) * radius;
                double localZ = Math.sin(angle) * radius;
                double localY;
                if (progress > 0.0F) {
                    // A sine arc lifts the items before they dive into the fluid.
                    localY = ITEM_ORBIT_HEIGHT + (targetY - ITEM_ORBIT_HEIGHT) * eased
                            + Math.sin(Math.PI * progress) * 0.72;
                } else {
                    // When idle, items bob ±0.06 around orbit height, with each slot's phase
                    // shifted by 2.1.
                    localY = ITEM_ORBIT_HEIGHT + Math.sin(time * 0.12 + slot * 2.1) * 0.06;
                }

                GlStateManager.func_179094_E();
                GlStateManager.func_179137_b(x + 0.5 + localX, y + localY, z + 0.5 + localZ);
                // The spin advances 2.4 degrees per tick.
                GlStateManager.func_179114_b((float) (time * 2.4 + slot * 120.0), 0.0F, 1.0F, 0.0F);
                GlStateManager.func_179152_a(0.48F, 0.48F, 0.48F);
                Minecraft.func_71410_x().func_175599_af()
                        .func_181564_a(stack, ItemCameraTransforms.TransformType.FIXED);
                GlStateManager.func_179121_F();
            }
        } finally {
            RenderHelper.func_74518_a();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    private void renderEmissive(TileAnomalyWell tile, double x, double y, double z,
                                 float partialTicks) {
        if (tile == null) return;
        GeoModel model = getGeoModelProvider().getModel(
                getGeoModelProvider().getModelLocation(tile));
        // Draw the emissive texture over the model at full brightness.
        float[] previousLight = RenderSafety.captureLightmap();
        GlStateManager.func_179094_E();
        try {
            // Raised 0.01 so the overlay sits just over the body it retraces.
            GlStateManager.func_179137_b(x + 0.5, y + 0.01, z + 0.5);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            // Colour is blended by source alpha, while the alpha channel simply takes the source
            // alpha.
            GlStateManager.func_187428_a(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            func_147499_a(EMISSIVE);
            render(model, tile, partialTicks, 1.0f, 1.0f, 1.0f, 1.0f);
        } finally {
            GlStateManager.func_179121_F();
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    /** Renders the liquid death surface with the fluid's still texture. */
    private void renderLiquidDeath(TileAnomalyWell tile, double x, double y, double z) {
        // With no charges there is no liquid to draw.
        if (tile == null || tile.getCharges() <= 0) return;

        // A fluid level of 8 pixels puts the surface at y + 0.502; the extra 0.002 lifts it just
        // off that height.
        double fluidY = y + tile.getFluidLevelPixels() / 16.0 + 0.002;
        // The ±19.5/16 bounds make the surface 39/16 = 2.4375 blocks wide, reaching past the
        // well's own block on every side.
        double minX = x + 0.5 + LIQUID_MIN;
        double maxX = x + 0.5 + LIQUID_MAX;
        double minZ = z + 0.5 + LIQUID_MIN;
        double maxZ = z + 0.5 + LIQUID_MAX;
        TextureAtlasSprite sprite = getLiquidDeathSprite();

        GlStateManager.func_179094_E();
        try {
            // Sprite UVs are coordinates on the block texture atlas, so that atlas must be bound.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(TextureMap.field_110575_b);
            GlStateManager.func_179147_l();
            // Preserve the texture's native alpha while allowing translucency from the
            // fluid colour's alpha channel.
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179140_f();
            // No culling and no depth writes for the translucent surface.
            GlStateManager.func_179129_p();
            GlStateManager.func_179132_a(false);
            GlStateManager.func_179131_c(0.28F, 0.0F, 0.55F, 0.88F);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            // The calls in addSurfaceVertex (position, UV, colour) must follow the order of the
            // format passed here.
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181709_i);
            // The whole sprite is stretched once across the quad: min U at min X, min V at min Z.
            addSurfaceVertex(buffer, minX, fluidY, minZ, sprite.func_94209_e(), sprite.func_94206_g());
            addSurfaceVertex(buffer, minX, fluidY, maxZ, sprite.func_94209_e(), sprite.func_94210_h());
            addSurfaceVertex(buffer, maxX, fluidY, maxZ, sprite.func_94212_f(), sprite.func_94210_h());
            addSurfaceVertex(buffer, maxX, fluidY, minZ, sprite.func_94212_f(), sprite.func_94206_g());

            // The surface is horizontal, so duplicate it as the reverse face.  This
            // remains visible from all sides and from just below the liquid.
            addSurfaceVertex(buffer, maxX, fluidY, minZ, sprite.func_94212_f(), sprite.func_94206_g());
            addSurfaceVertex(buffer, maxX, fluidY, maxZ, sprite.func_94212_f(), sprite.func_94210_h());
            addSurfaceVertex(buffer, minX, fluidY, maxZ, sprite.func_94209_e(), sprite.func_94210_h());
            addSurfaceVertex(buffer, minX, fluidY, minZ, sprite.func_94209_e(), sprite.func_94206_g());
            tessellator.func_78381_a();
        } finally {
            // Undoes each state change made above: depth writes, culling, lighting and blending.
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179145_e();
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /** Spawns a liquid death drip at a random side of Bone4. */
    private void spawnLiquidDeathDrip(TileAnomalyWell tile) {
        // No particles for a well without charges or for a world that fails the flag check.
        if (tile == null || tile.func_145831_w() == null || !tile.func_145831_w().field_72995_K
                || tile.getCharges() <= 0) return;

        long tick = tile.func_145831_w().func_82737_E();
        long positionKey = tile.func_174877_v().func_177986_g();
        Map<Long, Long> worldSchedule = NEXT_DRIP_TICKS.computeIfAbsent(
                tile.func_145831_w(), world -> new HashMap<>());
        // A well with no entry yet drips at once and then gets a schedule.
        Long next = worldSchedule.get(positionKey);
        if (next != null && tick < next) return;
        // Next drip of this well in 30 to 50 ticks.
        worldSchedule.put(positionKey, tick + 30L
                + tile.func_145831_w().field_73012_v.nextInt(21));

        double centerX = tile.func_174877_v().func_177958_n() + 0.5;
        double centerZ = tile.func_174877_v().func_177952_p() + 0.5;
        double x = centerX;
        double z = centerZ;
        // Scatters the drip between -0.1 and 0.1 blocks along the chosen face.
        double alongFace = (tile.func_145831_w().field_73012_v.nextDouble() - 0.5)
                * 0.2;
        // Distance from the centre to a side face, plus a small clearance.
        final double faceCentre = BONE_4_HALF_WIDTH + FACE_OFFSET;
        // Picks one of four faces, each 2.5/16 + 0.008 ≈ 0.164 blocks from the centre.
        switch (tile.func_145831_w().field_73012_v.nextInt(4)) {
            case 0: x += faceCentre; z += alongFace; break;
            case 1: x -= faceCentre; z += alongFace; break;
            case 2: z += faceCentre; x += alongFace; break;
            default: z -= faceCentre; x += alongFace; break;
        }
        double y = tile.func_174877_v().func_177956_o() + 0.01 + BONE_4_DRIP_MIN
                + tile.func_145831_w().field_73012_v.nextDouble() * BONE_4_DRIP_RANGE;
        // The particle's end height sits 0.015 above the fluid level, just over the surface quad's
        // 0.002 lift.
        double targetY = tile.func_174877_v().func_177956_o()
                + tile.getFluidLevelPixels() / 16.0 + 0.015;
        Minecraft.func_71410_x().field_71452_i.func_78873_a(
                new ParticleLiquidDeathDrip(tile.func_145831_w(), x, y, z, targetY,
                        getLiquidDeathSprite()));
    }

    /** Still texture of the liquid_death fluid, or the missing sprite if none is found. */
    private TextureAtlasSprite getLiquidDeathSprite() {
        Fluid fluid = FluidRegistry.getFluid("liquid_death");
        // Without a registered fluid the fallback location is looked up instead.
        ResourceLocation still = fluid == null ? FALLBACK_FLUID_TEXTURE : fluid.getStill();
        TextureAtlasSprite sprite = Minecraft.func_71410_x().func_147117_R()
                .getTextureExtry(still.toString());
        // An unresolved location falls back to the atlas's missing sprite, so callers never
        // receive null.
        return sprite == null
                ? Minecraft.func_71410_x().func_147117_R().func_174944_f()
                : sprite;
    }

    private void addSurfaceVertex(BufferBuilder buffer, double x, double y, double z,
                                  double u, double v) {
        // Position, texture and colour only; no lightmap coordinates.
        buffer.func_181662_b(x, y, z).func_187315_a(u, v)
                .func_181666_a(0.28F, 0.0F, 0.55F, 0.88F).func_181675_d();
    }
}

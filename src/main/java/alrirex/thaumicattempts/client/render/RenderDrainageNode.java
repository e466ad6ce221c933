/*
 * Draws the drainage node: a GeckoLib model lowered by one block, then a full-bright emissive copy
 * of that model on top. In render pass 0 it also draws a spinning ring of rune glyphs, the held
 * item hovering above, a short streak of billboards flying in from a linked rift well after an
 * impact, and the pedestal transfer effect. Animations run on total world time plus partialTicks,
 * or on partialTicks alone when the tile has no world. Each drawing step resets GL state in a
 * finally block, so a failure in one step does not leave later drawing full-bright, blended or
 * with depth writes off.
 */
package alrirex.thaumicattempts.client.render;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.MinecraftForgeClient;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import thaumcraft.client.fx.ParticleEngine;

import alrirex.thaumicattempts.client.model.DrainageNodeModel;
import alrirex.thaumicattempts.world.tile.TileDrainageNode;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

public class RenderDrainageNode extends GeoBlockRenderer<TileDrainageNode> {
    /**
     * Sixteen runes spaced evenly, so neighbouring glyphs sit 2π/16 = 22.5° apart around the block
     * centre.
     */
    private static final int RUNE_RING_COUNT = 16;
    private static final double RUNE_RING_RADIUS = 0.78D;
    private static final double RUNE_RING_HEIGHT = 1.50D;


    private static final ResourceLocation EMISSIVE =
            new ResourceLocation("thaumicattempts", "textures/blocks/drenage_e.png");
    private static final double ITEM_HEIGHT = 1.9375D;

    public RenderDrainageNode() {
        super(new DrainageNodeModel());
    }

    /**
     * The model and the emissive overlay run inside try/finally, and the lightmap captured before
     * them is put back afterwards. The pass-0 extras then run with the shifted y, one block below
     * the y the caller passed in.
     */
    @Override
    public void func_192841_a(TileDrainageNode te, double x, double y, double z,
                              float partialTicks, int destroyStage, float alpha) {
        if (te == null) return;

        // Every draw below, including the extras, uses this lowered y.
        y -= 1.0D;
        final float[] previousLight = RenderSafety.captureLightmap();
        try {
            super.func_192841_a(te, x, y, z, partialTicks, destroyStage, alpha);
            renderEmissive(te, x, y, z, partialTicks);
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }

        // World-space extras are drawn only in the first render pass.
        if (MinecraftForgeClient.getRenderPass() == 0) {
            renderRuneRing(te, x, y, z, partialTicks);
            renderHeldItem(te, x, y, z, partialTicks);
            renderImpactExtraction(te, x, y, z, partialTicks);
            ParadoxPedestalTransferRenderer.render(te, te.getPedestalAutomation(), x, y, z, partialTicks);
        }
    }

    private void renderRuneRing(TileDrainageNode te, double x, double y, double z, float partialTicks) {
        // The ring shows while a usable container is present, while working, or while recovering,
        // and disappears only when all three are false.
        if (!te.hasUsableContainer() && !te.isWorking() && !te.isRecovering()) return;

        final double time = te.func_145831_w() == null ? partialTicks
                : te.func_145831_w().func_82737_E() + partialTicks;
        final float red = 0.22F;
        final float green = 0.38F;
        // Brightness marks the state: 0.95 while working, 0.55 while recovering, otherwise 0.72
        // when the container alone keeps the ring visible.
        final float alpha = te.isWorking() ? 0.95F : (te.isRecovering() ? 0.55F : 0.72F);
        // The ring turns 0.025 rad per tick, so at time 100 it has rotated 2.5 rad.
        final double rotation = time * 0.025D;

        GlStateManager.func_179094_E();
        try {
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179098_w();
            GlStateManager.func_179118_c();
            GlStateManager.func_179129_p();
            // Additive blending (SRC_ALPHA, ONE) with depth writes off lets the overlapping glyphs
            // brighten each other. It also keeps them from hiding one another.
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            GlStateManager.func_179132_a(false);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(ParticleEngine.particleTexture);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            // Mode 7 is GL_QUADS, with position, texture and colour per vertex, matching what
            // addRune emits.
            buffer.func_181668_a(7, DefaultVertexFormats.field_181709_i);

            for (int i = 0; i < RUNE_RING_COUNT; i++) {
                final double angle = rotation + Math.PI * 2.0D * i / RUNE_RING_COUNT;
                final double nx = Math.cos(angle);
                final double nz = Math.sin(angle);
                final Vec3d center = new Vec3d(0.50D + nx * RUNE_RING_RADIUS, RUNE_RING_HEIGHT,
                        0.50D + nz * RUNE_RING_RADIUS);
                // The tangent to the circle at this rune, so each glyph faces outward from the
                // centre.
                final Vec3d right = new Vec3d(-nz, 0.0D, nx);
                // floorMod keeps the glyph in 0–15 even when the packed position is negative. For
                // example, a packed value of 3 gives glyph 13 for i = 2, and 18 mod 16 = 2 for i =
                // 3.
                final int glyph = Math.floorMod((int) (te.func_174877_v().func_177986_g() + i * 5L), 16);
                addRune(buffer, x, y, z, center, right, glyph, 0.12D, red, green, alpha);
            }
            tessellator.func_78381_a();
        } finally {
            // Restores depth writes, culling, alpha test and the matrix even if tessellation
            // throws.
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179141_d();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Emits one camera-independent quad of side 2·half (0.24 for the ring), with corners a, b, c,
     * d running counter-clockwise from bottom-left. The texture column is glyph/64 in row 6 of a
     * 64-cell grid, so glyph 13 samples u from 13/64 to 14/64. Blue is fixed at 1.0 while red,
     * green and alpha come from the caller.
     */
    private void addRune(BufferBuilder buffer, double x, double y, double z, Vec3d center,
                         Vec3d right, int glyph, double half, float red, float green, float alpha) {
        final Vec3d up = new Vec3d(0.0D, 1.0D, 0.0D);
        final double u0 = glyph / 64.0D;
        final double u1 = u0 + 1.0D / 64.0D;
        final double v0 = 6.0D / 64.0D;
        final double v1 = v0 + 1.0D / 64.0D;
        final Vec3d a = center.func_178788_d(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        final Vec3d b = center.func_178787_e(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        final Vec3d c = center.func_178787_e(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        final Vec3d d = center.func_178788_d(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        buffer.func_181662_b(x + a.field_72450_a, y + a.field_72448_b, z + a.field_72449_c)
                .func_187315_a(u0, v1).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + b.field_72450_a, y + b.field_72448_b, z + b.field_72449_c)
                .func_187315_a(u1, v1).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + c.field_72450_a, y + c.field_72448_b, z + c.field_72449_c)
                .func_187315_a(u1, v0).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
        buffer.func_181662_b(x + d.field_72450_a, y + d.field_72448_b, z + d.field_72449_c)
                .func_187315_a(u0, v0).func_181666_a(red, green, 1.0F, alpha).func_181675_d();
    }

    private void renderEmissive(TileDrainageNode te, double x, double y, double z,
                                float partialTicks) {
        // Reuses the same GeoModel the base render drew, so the overlay follows the same geometry
        // with the emissive texture bound instead.
        GeoModel model = getGeoModelProvider().getModel(getGeoModelProvider().getModelLocation(te));

        GlStateManager.func_179094_E();
        try {
            // Slight vertical offset keeps the overlay from z-fighting with the base model.
            GlStateManager.func_179137_b(x + 0.5D, y + 0.0015D, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(EMISSIVE);
            // Drawn with the lightmap at full bright and lighting off, so the overlay keeps its
            // brightness regardless of world light.
            render(model, te, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            GlStateManager.func_179121_F();
        }
    }

    private void renderHeldItem(TileDrainageNode node, double x, double y, double z, float partialTicks) {
        ItemStack held = node.getHeldItem();
        if (held.func_190926_b()) return;

        double time = node.func_145831_w() == null ? partialTicks : node.func_145831_w().func_82737_E() + partialTicks;
        // Two sine waves at 6° per tick, 30° apart, averaged and divided by 16. The hover stays
        // within about ±0.06 block and repeats every 60 ticks.
        double hover = (Math.sin(Math.toRadians(time * 6.0D))
                + Math.sin(Math.toRadians(time * 6.0D + 30.0D))) * 0.5D / 16.0D;

        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + ITEM_HEIGHT + hover, z + 0.5D);
            ParadoxContainerItemRenderer.render(held, time, 0.60D, 0.50D);
        } finally {
            // Item lighting is switched off here because ParadoxContainerItemRenderer may leave it
            // on.
            RenderHelper.func_74518_a();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    private void renderImpactExtraction(TileDrainageNode te, double x, double y, double z, float partialTicks) {
        final BlockPos rift = te.getWellPosition();
        // Stops unless a well position is set, a world exists and the well's chunk is loaded, so
        // looking up the tile entity never touches unloaded terrain.
        if (rift == null || te.func_145831_w() == null || !te.func_145831_w().func_175667_e(rift)) return;

        // Ticks since the last impact; the streak lasts 12 ticks and shows nothing before the
        // impact tick or after it.
        final double age = te.func_145831_w().func_82737_E() + partialTicks - te.getLastImpactTick();
        if (age < 0.0D || age > 12.0D) return;

        final TileEntity tile = te.func_145831_w().func_175625_s(rift);
        if (!(tile instanceof TileRiftWell)) return;
        final TileRiftWell well = (TileRiftWell) tile;
        if (well.isContaminated() || well.getRiftSize() <= 0) return;

        // Seeding from the node position and the impact pulse keeps the random start height the
        // same in every frame of one impact, so the streak does not jitter. A new pulse picks a
        // new height.
        final Random random = new Random(te.func_174877_v().func_177986_g()
                ^ (te.getImpactPulse() * 0x9E3779B97F4A7C15L));
        final double dx = te.func_174877_v().func_177958_n() - rift.func_177958_n();
        final double dz = te.func_174877_v().func_177952_p() - rift.func_177952_p();
        // Direction from the well to this node, in the horizontal plane.
        final double facingRotation = Math.atan2(dz, dx);
        final double sectorAngle = Math.PI / 6.0D;
        // Snaps the direction to the nearest multiple of 30°, treating the barrier as flat edges
        // whose normals lie every 30°.
        final double snappedAngle = Math.round(facingRotation / sectorAngle) * sectorAngle;
        // Distance from the well centre to that edge along the actual direction, which is apothem
        // divided by the cosine of the offset. For example, facing 40° snaps to 30°, and cos 10° ≈
        // 0.985 gives apothem/0.985. The cosine is floored at 0.966.
        final double boundaryDistance = RenderRiftWell.BARRIER_APOTHEM
                / Math.max(0.966D, Math.cos(facingRotation - snappedAngle));
        final double startX = rift.func_177958_n() - te.func_174877_v().func_177958_n()
                + 0.50D + Math.cos(facingRotation) * boundaryDistance;
        // The start height is random, between 0.8 and 7.95 blocks above the well block.
        final double startY = rift.func_177956_o() - te.func_174877_v().func_177956_o()
                + 0.80D + random.nextDouble() * 7.15D;
        final double startZ = rift.func_177952_p() - te.func_174877_v().func_177952_p()
                + 0.50D + Math.sin(facingRotation) * boundaryDistance;

        final double pathProgress = age / 12.0D;
        // Five billboards, each 0.035 of the path behind the one before, form a short trail. At
        // age 6 the progress is 0.5 and the last billboard is at 0.36.
        for (int index = 0; index < 5; index++) {
            final double travel = pathProgress - index * 0.035D;
            if (travel < 0.0D || travel > 1.0D) continue;
            final double arc = Math.sin(travel * Math.PI) * 0.75D;
            // Each billboard moves in a straight line from the barrier point to the node centre at
            // item height, raised by a sine arc that peaks at 0.75 block halfway. Its alpha rises
            // from 0 and falls back to 0 over the same path.
            final double arcX = x + startX + (0.50D - startX) * travel;
            final double arcY = y + startY + (ITEM_HEIGHT - startY) * travel + arc;
            final double arcZ = z + startZ + (0.50D - startZ) * travel;
            final float alpha = (float) Math.sin(travel * Math.PI);
            RenderRiftWell.renderParadoxumBillboard(arcX, arcY, arcZ, 0.58F, alpha);
        }
    }
}

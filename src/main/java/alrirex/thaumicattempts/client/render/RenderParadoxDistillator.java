/*
 * Draws the distillator's GeckoLib model and then, on render pass 0 only, three overlays: the item
 * held in each input slot floating above its corner, pedestal transfer effects, and rings of
 * glowing rune quads circling each slot. Items and rune rings use the same SLOT_ANCHORS offset,
 * ITEM_HEIGHT and per-slot bob from DistillatorSlotVisualState, so they stay aligned. Animation
 * time is world time plus partial ticks, or partial ticks alone when the tile has no world. The
 * input and rune layers push the matrix and undo their GL changes in finally blocks, so an
 * exception while drawing one slot does not leave the matrix stack or GL state altered for later
 * drawing.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.MinecraftForgeClient;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import thaumcraft.client.fx.ParticleEngine;

import alrirex.thaumicattempts.client.model.ParadoxDistillatorModel;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;

/**
 * GeckoLib renderer for the paradox distillator, its input items and slot rune rings.
 */
public class RenderParadoxDistillator extends GeoBlockRenderer<TileParadoxDistillator> {

    /**
     * Height of item and ring centres above the block origin, 24/16 = 1.5 blocks, before the bob
     * is added.
     */
    private static final double ITEM_HEIGHT = 24.0D / 16.0D;
    /**
     * Runes per ring; also the modulus for the atlas index, which keeps indices in 0..15 and so
     * inside a single atlas row in addRune.
     */
    private static final int RUNE_COUNT = 16;
    private static final double RUNE_RADIUS = 0.40D;
    /**
     * Half edge of a rune quad, giving runes 0.15 blocks wide.
     */
    private static final double RUNE_HALF_SIZE = 0.075D;
    /**
     * Horizontal (x, z) offsets from the block centre, 17/16 blocks toward each diagonal, in the
     * order +x+z, -x+z, -x-z, +x-z; input i and ring i are drawn at row i.
     */
    private static final double[][] SLOT_ANCHORS = {
            {17.0D / 16.0D, 17.0D / 16.0D},
            {-17.0D / 16.0D, 17.0D / 16.0D},
            {-17.0D / 16.0D, -17.0D / 16.0D},
            {17.0D / 16.0D, -17.0D / 16.0D}
    };

    public RenderParadoxDistillator() {
        super(new ParadoxDistillatorModel());
    }

    /**
     * Draws the animated model first, then adds overlays only on pass 0 so they are drawn once per
     * frame rather than once per pass.
     */
    @Override
    public void func_192841_a(TileParadoxDistillator tile, double x, double y, double z, float partialTicks, int destroyStage, float alpha) {
        // A null tile draws nothing, not even the model.
        if (tile == null) {
            return;
        }
        super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);

        if (MinecraftForgeClient.getRenderPass() == 0) {
            renderInputs(tile, x, y, z, partialTicks);
            ParadoxPedestalTransferRenderer.render(tile, tile.getPedestalAutomation(), x, y, z, partialTicks);
            renderSlotRuneRings(tile, x, y, z, partialTicks);
        }
    }

    /**
     * Each ring fades in rune by rune: the slot's progress (0..1) times 16 says how many runes are
     * lit, and each placement's rank decides its turn. All rings go into one quad batch and one
     * draw call.
     */
    private void renderSlotRuneRings(TileParadoxDistillator tile, double x, double y, double z, float partialTicks) {
        double total = tile.func_145831_w() == null ? partialTicks : tile.func_145831_w().func_82737_E() + partialTicks;
        boolean anyVisible = false;
        float[] ringAlphas = new float[SLOT_ANCHORS.length];
        for (int slot = 0; slot < ringAlphas.length; slot++) {
            ringAlphas[slot] = DistillatorSlotVisualState.getRuneProgress(tile, slot, partialTicks);
            // Rings at or below 0.001 progress count as hidden; if all are hidden the GL state
            // setup is skipped entirely.
            anyVisible |= ringAlphas[slot] > 0.001F;
        }
        if (!anyVisible) {
            return;
        }

        // Full-bright, unlit, no alpha test or culling, additive blending and no depth writes, so
        // runes glow, show from both sides and do not hide one another; the finally block turns
        // these back on and pops the matrix.
        GlStateManager.func_179094_E();
        try {
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179098_w();
            GlStateManager.func_179118_c();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            GlStateManager.func_179132_a(false);
            // Binds the Thaumcraft particle atlas that addRune's UVs index into.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(ParticleEngine.particleTexture);

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            // Mode 7 is quads; the format is position, texture, colour, the order in which addRune
            // emits each vertex.
            buffer.func_181668_a(7, DefaultVertexFormats.field_181709_i);
            for (int slot = 0; slot < ringAlphas.length; slot++) {
                // Example: progress 0.5 gives drawn = 8, so ranks 0..7 are fully lit.
                float drawn = ringAlphas[slot] * RUNE_COUNT;
                if (drawn <= 0.0F) {
                    continue;
                }
                for (int placement = 0; placement < RUNE_COUNT; placement++) {
                    int appearanceRank = DistillatorSlotVisualState.getRuneRank(tile, slot, placement, partialTicks);
                    // Example: drawn = 7.4 gives rank 7 alpha 0.4 and rank 8 alpha 0, so only one
                    // rune is partway faded in at a time.
                    float runeAlpha = Math.max(0.0F, Math.min(1.0F, drawn - appearanceRank));
                    if (runeAlpha <= 0.0F) {
                        continue;
                    }
                    // Slow spin of 0.025 rad per tick, a quarter-turn phase per slot, and 2π/16
                    // spacing between placements.
                    double yaw = total * 0.025D + slot * Math.PI * 0.5D + Math.PI * 2.0D * placement / RUNE_COUNT;
                    double cos = Math.cos(yaw);
                    double sin = Math.sin(yaw);
                    Vec3d center = new Vec3d(
                            0.5D + SLOT_ANCHORS[slot][0] + cos * RUNE_RADIUS,
                            ITEM_HEIGHT + DistillatorSlotVisualState.getBobPixels(tile, slot, partialTicks) / 16.0D,
                            0.5D + SLOT_ANCHORS[slot][1] + sin * RUNE_RADIUS);
                    // Tangent to the ring at this angle; with the vertical up axis it makes each
                    // rune face straight out from the ring centre.
                    Vec3d right = new Vec3d(-sin, 0.0D, cos);
                    // Depends only on block position, slot and placement, so a ring keeps the same
                    // rune pattern each frame; floorMod keeps the index non-negative for negative
                    // values.
                    int atlasIndex = Math.floorMod((int) (tile.func_174877_v().func_177986_g() + slot * 13L + placement * 5L), RUNE_COUNT);
                    addRune(buffer, x, y, z, center, right, atlasIndex, RUNE_HALF_SIZE, 0.22F, 0.38F, 1.0F, 0.86F * runeAlpha);
                }
            }
            tessellator.func_78381_a();
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179089_o();
            GlStateManager.func_179141_d();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }

    /**
     * Appends one vertical quad spanning right and world up around center. The atlas is treated as
     * a 64×64 grid: column atlasIndex % 16, row 6 + atlasIndex / 16. Example index 5 gives u
     * 5/64..6/64 and v 6/64..7/64. Lower corners take v1, so the glyph is upright.
     */
    private void addRune(BufferBuilder buffer, double x, double y, double z, Vec3d center, Vec3d right,
                         int atlasIndex, double half, float r, float g, float b, float a) {
        Vec3d up = new Vec3d(0.0D, 1.0D, 0.0D);
        double u0 = (atlasIndex % 16) / 64.0D;
        double u1 = u0 + 1.0D / 64.0D;
        double v0 = (6.0D + atlasIndex / 16) / 64.0D;
        double v1 = v0 + 1.0D / 64.0D;
        Vec3d ll = center.func_178788_d(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        Vec3d lr = center.func_178787_e(right.func_186678_a(half)).func_178788_d(up.func_186678_a(half));
        Vec3d ur = center.func_178787_e(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        Vec3d ul = center.func_178788_d(right.func_186678_a(half)).func_178787_e(up.func_186678_a(half));
        buffer.func_181662_b(x + ll.field_72450_a, y + ll.field_72448_b, z + ll.field_72449_c).func_187315_a(u0, v1).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(x + lr.field_72450_a, y + lr.field_72448_b, z + lr.field_72449_c).func_187315_a(u1, v1).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(x + ur.field_72450_a, y + ur.field_72448_b, z + ur.field_72449_c).func_187315_a(u1, v0).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(x + ul.field_72450_a, y + ul.field_72448_b, z + ul.field_72449_c).func_187315_a(u0, v0).func_181666_a(r, g, b, a).func_181675_d();
    }

    /**
     * Draws each non-empty input slot's stack at its anchor, lifted by the slot's bob, spinning
     * with world time.
     */
    private void renderInputs(TileParadoxDistillator tile, double x, double y, double z, float partialTicks) {
        double total = tile.func_145831_w() == null ? partialTicks
                : tile.func_145831_w().func_82737_E() + partialTicks;

        for (int i = 0; i < TileParadoxDistillator.SLOT_COUNT; i++) {
            ItemStack stack = tile.getInput(i);
            if (stack.func_190926_b()) {
                continue;
            }

            double bob = DistillatorSlotVisualState.getBobPixels(tile, i, partialTicks) / 16.0D;
            GlStateManager.func_179094_E();
            try {
                GlStateManager.func_179137_b(x + 0.5D + SLOT_ANCHORS[i][0], y + ITEM_HEIGHT + bob, z + 0.5D + SLOT_ANCHORS[i][1]);
                // The amethyst rotates half as fast as the other containers.
                boolean amethyst = stack.func_77973_b() == ModBlocksItems.RIFT_AMETIST;
                double yaw = amethyst ? total : total * 2.0D;
                // A 90 × slot offset keeps the four containers out of phase.
                yaw += i * 90.0D;
                ParadoxContainerItemRenderer.render(stack, yaw, 0.52D, 0.5D);
            } finally {
                // Turns off standard item lighting and pops the matrix even if the item render
                // throws.
                RenderHelper.func_74518_a();
                GlStateManager.func_179121_F();
                RenderSafety.resetGlState();
            }
        }
    }
}

/*
 * Draws the otherworld needle: a pearl item floating above the block in render pass 0, then the
 * GeckoLib model lowered by one block, then a full-bright emissive copy of the model. Blending is
 * switched on before the base model is drawn. The lightmap captured at the start is restored and
 * GL state reset in a finally block.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.MinecraftForgeClient;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.OtherworldNeedleModel;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

public class RenderOtherworldNeedle extends GeoBlockRenderer<TileOtherworldNeedle> {

    private static final ResourceLocation EMISSIVE =
            new ResourceLocation("thaumicattempts", "textures/blocks/nedle_e.png");

    public RenderOtherworldNeedle() {
        super(new OtherworldNeedleModel());
    }

    @Override
    public void func_192841_a(TileOtherworldNeedle te, double x, double y, double z,
                              float partialTicks, int destroyStage, float alpha) {
        if (te == null) return;
        // The model and overlay use y lowered by one block, while the pearl keeps the y the caller
        // passed in.
        final double baseY = y - 1.0D;

        final float[] previousLight = RenderSafety.captureLightmap();
        boolean itemPass = MinecraftForgeClient.getRenderPass() == 0;
        try {
            // The pearl is drawn only in the first render pass, relative to the unshifted y.
            if (itemPass) {
                renderPearl(te, x, y, z, partialTicks);
            }
            // Standard alpha blending is enabled before the base model draw, so translucent texels
            // in the model blend with what is behind them.
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO);
            super.func_192841_a(te, x, baseY, z, partialTicks, destroyStage, alpha);
            renderEmissive(te, x, baseY, z, partialTicks);
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    private void renderEmissive(TileOtherworldNeedle te, double x, double y, double z,
                                float partialTicks) {
        GeoModel model = getGeoModelProvider().getModel(getGeoModelProvider().getModelLocation(te));
        GlStateManager.func_179094_E();
        try {
            // Moves to the block's horizontal centre, lifted 0.0015 so the overlay sits just above
            // the base model's surfaces.
            GlStateManager.func_179137_b(x + 0.5D, y + 0.0015D, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(EMISSIVE);
            render(model, te, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            GlStateManager.func_179121_F();
        }
    }

    private void renderPearl(TileOtherworldNeedle te, double x, double y, double z, float partialTicks) {
        ItemStack pearl = te.getPearl();
        if (pearl.func_190926_b()) return;

        final double time = te.func_145831_w() == null ? partialTicks
                : te.func_145831_w().func_82737_E() + partialTicks;
        // The pearl bobs ±0.045 block, one cycle per 2π/0.08 ≈ 78.5 ticks.
        final double floatOffset = Math.sin(time * 0.08D) * 0.045D;
        // The yaw of 2° per tick turns the pearl once every 180 ticks, drawn at 0.58 scale.
        renderItem(pearl, x + 0.5D,
                y + 0.552083125D + floatOffset,
                z + 0.5D,
                time * 2.0D,
                0.58D);
    }

    /**
     * Translates, spins about Y, scales, then draws the stack with the FIXED camera transform
     * under standard item lighting. The finally block turns that lighting off, pops the matrix and
     * resets state.
     */
    private void renderItem(ItemStack stack, double x, double y, double z,
                            double yaw, double scale) {
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x, y, z);
            GlStateManager.func_179114_b((float) yaw, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179139_a(scale, scale, scale);
            RenderHelper.func_74519_b();
            Minecraft.func_71410_x().func_175599_af()
                    .func_181564_a(stack, ItemCameraTransforms.TransformType.FIXED);
        } finally {
            RenderHelper.func_74518_a();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }
}

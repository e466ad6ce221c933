/*
 * Renders the anomaly archive's GeckoLib model, then draws the same model again with an emissive
 * texture at full brightness, blended over the lit base pass. Lightmap and GL state are captured
 * and restored around both passes, and again around the emissive layer alone, so neither pass
 * leaks state into later rendering.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.AnomalyArchiveModel;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/**
 * Рисует GeckoLib-модель архива и отдельно накладывает эмиссионную текстуру {@code archi_e.png}.
 */
@SideOnly(Side.CLIENT)
public class RenderAnomalyArchive extends GeoBlockRenderer<TileAnomalyArchive> {

    private static final ResourceLocation EMISSIVE_TEXTURE =
            new ResourceLocation("thaumicattempts", "textures/blocks/archi_e.png");

    public RenderAnomalyArchive() {
        super(new AnomalyArchiveModel());
    }

    @Override
    public void func_192841_a(TileAnomalyArchive tile, double x, double y, double z, float partialTicks,
                            int destroyStage, float alpha) {
        // Unlike the monolith, a tile without a world is not drawn at all.
        if (tile == null || tile.func_145831_w() == null) return;

        float[] previousLight = RenderSafety.captureLightmap();
        try {
            super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);
            renderEmissiveLayer(tile, x, y, z, partialTicks);
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    private void renderEmissiveLayer(TileAnomalyArchive tile, double x, double y, double z, float partialTicks) {
        GeoModel model = getGeoModelProvider().getModel(getGeoModelProvider().getModelLocation(tile));

        // Capturing here as well lets the emissive layer leave the lightmap as it found it,
        // independent of the outer restore in the render method.
        float[] previousLight = RenderSafety.captureLightmap();
        GlStateManager.func_179094_E();
        try {
            // Centred on the block and lifted 0.01 so the overlay does not sit exactly on the base
            // pass surfaces.
            GlStateManager.func_179137_b(x + 0.5D, y + 0.01D, z + 0.5D);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(EMISSIVE_TEXTURE);
            render(model, tile, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            GlStateManager.func_179121_F();
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }
}

/*
 * Draws a full-bright emissive overlay over Eldritch Construction blocks, choosing the texture
 * from the block state's variant meta. Variants whose entry is null draw nothing. The cube is
 * drawn with blending and culling off and with the lightmap forced full-bright. The matrix,
 * lightmap and GL state are restored in a finally block even if drawing fails.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;

import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.world.tile.TileEldritchConstruction;

/**
 * Emissive overlay for Eldritch Construction blocks.
 *
 * <p>Draws the variant's emissive texture (e1-e4) full-bright on a cube slightly larger
 * than the block; the first variant has no overlay.</p>
 */
public class RenderEldritchConstruction extends TileEntitySpecialRenderer<TileEldritchConstruction> {
    private static final ResourceLocation[] EMISSIVE_TEXTURES = {
            null,
            texture("rift_stone_block_e1.png"),
            texture("rift_stone_block_e2.png"),
            texture("rift_stone_block_e3.png"),
            texture("rift_stone_block_e4.png")
    };
    /**
     * A 0.001 margin on each side puts the overlay faces just outside the block faces, so they
     * don't z-fight with them.
     */
    private static final double MIN = -0.001D;
    private static final double MAX = 1.001D;

    private static ResourceLocation texture(String fileName) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/" + fileName);
    }

    @Override
    public void func_192841_a(TileEldritchConstruction te, double x, double y, double z,
                              float partialTicks, int destroyStage, float alpha) {
        // Reads the live block state rather than tile data, so a tile whose block has been
        // replaced by another type draws nothing.
        if (te == null || te.func_145831_w() == null) return;
        IBlockState state = te.func_145831_w().func_180495_p(te.func_174877_v());
        if (!(state.func_177230_c() instanceof BlockEldritchConstarction)) return;
        BlockEldritchConstarction.Variant variant =
                state.func_177229_b(BlockEldritchConstarction.VARIANT);
        // The variant's meta is the array index, so entry 0 is the variant without an overlay.
        ResourceLocation emissive = EMISSIVE_TEXTURES[variant.getMeta()];
        if (emissive == null) return;

        final float[] previousLight = RenderSafety.captureLightmap();
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x, y, z);
            RenderSafety.setFullBrightLightmap();
            GlStateManager.func_179140_f();
            // Culling is off, so every face shows from inside or outside whatever its winding.
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(emissive);
            drawCube(MIN, MAX);
        } finally {
            // The matrix is popped before the lightmap is restored and GL state is reset, undoing
            // the setup in reverse.
            GlStateManager.func_179121_F();
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    /**
     * Emits six faces of four vertices each (24 in all) as GL_QUADS with position and texture
     * only, spanning min to max on every axis. Each face maps the whole texture once.
     * Package-visible and static, so other renderers in this package can reuse it with their own
     * bounds.
     */
    static void drawCube(double min, double max) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        buffer.func_181668_a(7, DefaultVertexFormats.field_181707_g);

        vertex(buffer, min, min, min, 1.0D, 1.0D);
        vertex(buffer, min, max, min, 1.0D, 0.0D);
        vertex(buffer, max, max, min, 0.0D, 0.0D);
        vertex(buffer, max, min, min, 0.0D, 1.0D);

        vertex(buffer, max, min, max, 1.0D, 1.0D);
        vertex(buffer, max, max, max, 1.0D, 0.0D);
        vertex(buffer, min, max, max, 0.0D, 0.0D);
        vertex(buffer, min, min, max, 0.0D, 1.0D);

        vertex(buffer, min, min, max, 1.0D, 1.0D);
        vertex(buffer, min, max, max, 1.0D, 0.0D);
        vertex(buffer, min, max, min, 0.0D, 0.0D);
        vertex(buffer, min, min, min, 0.0D, 1.0D);

        vertex(buffer, max, min, min, 1.0D, 1.0D);
        vertex(buffer, max, max, min, 1.0D, 0.0D);
        vertex(buffer, max, max, max, 0.0D, 0.0D);
        vertex(buffer, max, min, max, 0.0D, 1.0D);

        vertex(buffer, min, max, min, 0.0D, 0.0D);
        vertex(buffer, min, max, max, 0.0D, 1.0D);
        vertex(buffer, max, max, max, 1.0D, 1.0D);
        vertex(buffer, max, max, min, 1.0D, 0.0D);

        vertex(buffer, min, min, max, 0.0D, 0.0D);
        vertex(buffer, min, min, min, 0.0D, 1.0D);
        vertex(buffer, max, min, min, 1.0D, 1.0D);
        vertex(buffer, max, min, max, 1.0D, 0.0D);

        tessellator.func_78381_a();
    }

    private static void vertex(BufferBuilder buffer, double x, double y, double z, double u, double v) {
        buffer.func_181662_b(x, y, z).func_187315_a(u, v).func_181675_d();
    }
}

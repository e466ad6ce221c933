package alrirex.thaumicattempts.client.render;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;

import alrirex.thaumicattempts.world.EntityGuidingFirefly;

/** Draws the firefly as a camera-facing glow in its focus colour. */
public class RenderGuidingFirefly extends Render<EntityGuidingFirefly> {
    private static final ResourceLocation GLOW =
            new ResourceLocation("thaumicattempts", "textures/entity/guiding_firefly.png");

    public RenderGuidingFirefly(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(EntityGuidingFirefly entity, double x, double y, double z, float entityYaw, float partialTicks) {
        int color = entity.getFocusColor();
        float r = ((color >> 16) & 255) / 255.0F;
        float g = ((color >> 8) & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        // The core is the focus colour lifted halfway to white; the halo is the colour itself.
        AspectVisualEffectsRenderer.Style style = AspectVisualEffectsRenderer.custom(GLOW,
                new float[]{r, g, b}, new float[]{(r + 1.0F) / 2.0F, (g + 1.0F) / 2.0F, (b + 1.0F) / 2.0F});
        // A gentle flicker of ±10% in size, out of phase between fireflies.
        float pulse = 1.0F + 0.1F * (float) Math.sin((entity.field_70173_aa + partialTicks) * 0.3F + entity.func_145782_y());
        float[] previousLight = RenderSafety.captureLightmap();
        try {
            AspectVisualEffectsRenderer.renderParticle(style, x, y + entity.field_70131_O * 0.5D, z, 1.6F * pulse, 0.9F);
        } finally {
            RenderSafety.restoreLightmap(previousLight);
            RenderSafety.resetGlState();
        }
    }

    @Override
    protected ResourceLocation func_110775_a(EntityGuidingFirefly entity) {
        return GLOW;
    }
}

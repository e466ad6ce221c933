package alrirex.thaumicattempts.client.render;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

/**
 * Draws nothing, for entities another client handler draws (LeyNodeVisionClient draws the
 * anomalies), so the host's default box is not drawn for them.
 */
public class RenderInvisibleEntity<T extends Entity> extends Render<T> {
    public RenderInvisibleEntity(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
    }

    @Override
    protected ResourceLocation func_110775_a(T entity) {
        return null;
    }
}

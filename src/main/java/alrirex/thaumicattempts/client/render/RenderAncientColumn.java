/*
 * Renders the ancient column's GeckoLib model, replacing the facing rotation with a single case.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.EnumFacing;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.AncientColumnModel;
import alrirex.thaumicattempts.world.tile.TileAncientColumn;

public class RenderAncientColumn extends GeoBlockRenderer<TileAncientColumn> {

    public RenderAncientColumn() {
        super(new AncientColumnModel());
    }

    @Override
    protected void rotateBlock(EnumFacing facing) {
        // Only DOWN changes anything: the model is lifted one block and flipped 180° about X,
        // hanging upside down in the same block space.
        if (facing == EnumFacing.DOWN) {
            GlStateManager.func_179137_b(0.0D, 1.0D, 0.0D);
            GlStateManager.func_179114_b(180.0F, 1.0F, 0.0F, 0.0F);
        }
    }
}

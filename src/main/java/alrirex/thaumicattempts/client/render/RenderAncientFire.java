/*
 * Renders the ancient fire's GeckoLib model, limiting which facings rotate it.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.util.EnumFacing;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.AncientFireModel;
import alrirex.thaumicattempts.world.tile.TileAncientFire;

public class RenderAncientFire extends GeoBlockRenderer<TileAncientFire> {

    public RenderAncientFire() {
        super(new AncientFireModel());
    }

    @Override
    protected void rotateBlock(EnumFacing facing) {
        // North, south, east and west get the default rotation, while up, down and null leave the
        // model unrotated.
        if (facing != null && facing.func_176740_k().func_176722_c()) {
            super.rotateBlock(facing);
        }
    }
}

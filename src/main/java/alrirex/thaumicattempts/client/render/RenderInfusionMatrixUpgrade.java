package alrirex.thaumicattempts.client.render;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.InfusionMatrixUpgradeModel;
import alrirex.thaumicattempts.world.tile.TileInfusionMatrixUpgrade;

/** The upgrade's block is invisible, so this model is all that shows of it. */
public class RenderInfusionMatrixUpgrade extends GeoBlockRenderer<TileInfusionMatrixUpgrade> {
    public RenderInfusionMatrixUpgrade() {
        super(new InfusionMatrixUpgradeModel());
    }
}

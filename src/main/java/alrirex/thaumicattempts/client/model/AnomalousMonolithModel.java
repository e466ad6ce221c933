/*
 * Points GeckoLib at the monolith's geometry and animation file and at a texture it shares with
 * the anomaly well. The tile argument is unused, so all monoliths look the same.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;

/** Static model of the monolith; its well.png texture pairs with the well_e.png glow its renderer adds. */
public class AnomalousMonolithModel extends AnimatedGeoModel<TileAnomalousMonolith> {
    @Override
    public ResourceLocation getModelLocation(TileAnomalousMonolith object) {
        return new ResourceLocation("thaumicattempts", "geo/anomalous_monolith.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileAnomalousMonolith object) {
        // AnomalyWellModel returns this same well.png. Editing the texture changes both blocks.
        return new ResourceLocation("thaumicattempts", "textures/blocks/well.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileAnomalousMonolith object) {
        return new ResourceLocation("thaumicattempts", "animations/anomalous_monolith.animation.json");
    }
}

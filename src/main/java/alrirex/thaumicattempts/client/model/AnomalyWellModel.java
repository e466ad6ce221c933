/*
 * Returns fixed geometry, texture and animation locations for the anomaly well. No per-tile state
 * is read, so every well renders with the same assets.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

/** Static model of the anomaly well. Its renderer starts the drips at bone Bone4. */
public class AnomalyWellModel extends AnimatedGeoModel<TileAnomalyWell> {
    @Override
    public ResourceLocation getModelLocation(TileAnomalyWell object) {
        return new ResourceLocation("thaumicattempts", "geo/anomaly_well.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileAnomalyWell object) {
        // Shared with AnomalousMonolithModel. The well's geometry must be unwrapped onto the same
        // texture.
        return new ResourceLocation("thaumicattempts", "textures/blocks/well.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileAnomalyWell object) {
        return new ResourceLocation("thaumicattempts", "animations/anomaly_well.animation.json");
    }
}

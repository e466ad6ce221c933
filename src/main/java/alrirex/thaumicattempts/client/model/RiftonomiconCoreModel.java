/*
 * Supplies fixed GeckoLib model, texture and animation locations for the riftonomicon tile, with
 * no per-frame bone changes.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileRiftonomicon;

public class RiftonomiconCoreModel extends AnimatedGeoModel<TileRiftonomicon> {
    @Override
    public ResourceLocation getModelLocation(TileRiftonomicon object) {
        return new ResourceLocation("thaumicattempts", "geo/riftonomicon_core.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileRiftonomicon object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/riftonomicon.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileRiftonomicon animatable) {
        return new ResourceLocation("thaumicattempts", "animations/riftonomicon_core.animation.json");
    }
}

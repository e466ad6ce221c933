/*
 * Points the riftonomicon core placeholder tile at the same geometry, texture and animation files
 * as the riftonomicon core model, so the placeholder renders with those assets.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileRiftonomiconCorePlaceholder;

public class RiftonomiconCorePlaceholderModel extends AnimatedGeoModel<TileRiftonomiconCorePlaceholder> {
    @Override
    public ResourceLocation getModelLocation(TileRiftonomiconCorePlaceholder object) {
        return new ResourceLocation("thaumicattempts", "geo/riftonomicon_core.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileRiftonomiconCorePlaceholder object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/riftonomicon.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileRiftonomiconCorePlaceholder object) {
        return new ResourceLocation("thaumicattempts", "animations/riftonomicon_core.animation.json");
    }
}

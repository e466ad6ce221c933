/*
 * Gives GeckoLib the ancient fire's geometry, texture and animation file. Each location is built
 * from fixed paths, so every fire tile renders identically.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileAncientFire;

/** Static model of the ancient fire. */
public class AncientFireModel extends AnimatedGeoModel<TileAncientFire> {
    @Override
    public ResourceLocation getModelLocation(TileAncientFire object) {
        return new ResourceLocation("thaumicattempts", "geo/ancient_fire.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileAncientFire object) {
        // The texture sits under textures/blocks. Its UV layout must fit the geo file returned
        // above.
        return new ResourceLocation("thaumicattempts", "textures/blocks/ancient_fire.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileAncientFire object) {
        return new ResourceLocation("thaumicattempts", "animations/ancient_fire.animation.json");
    }
}

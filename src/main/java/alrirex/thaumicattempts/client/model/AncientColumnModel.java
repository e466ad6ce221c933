/*
 * Supplies GeckoLib with the geometry, texture and animation file for the ancient column. The tile
 * argument is ignored, so every column shares the same three assets.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileAncientColumn;

/** Static model of the ancient column. */
public class AncientColumnModel extends AnimatedGeoModel<TileAncientColumn> {
    @Override
    public ResourceLocation getModelLocation(TileAncientColumn object) {
        // Paths resolve under the mod's asset namespace. Renaming a file means changing the string
        // here too.
        return new ResourceLocation("thaumicattempts", "geo/ancient_column.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileAncientColumn object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/ancient_column.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileAncientColumn object) {
        // AnimatedGeoModel asks for an animation file even when the model does not move.
        return new ResourceLocation("thaumicattempts", "animations/ancient_column.animation.json");
    }
}

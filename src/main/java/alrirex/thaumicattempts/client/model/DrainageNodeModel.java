/*
 * Supplies fixed GeckoLib model, texture and animation locations for the drainage node tile, with
 * no per-frame bone changes.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileDrainageNode;

public class DrainageNodeModel extends AnimatedGeoModel<TileDrainageNode> {
    @Override
    public ResourceLocation getModelLocation(TileDrainageNode object) {
        return new ResourceLocation("thaumicattempts", "geo/drenage.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileDrainageNode object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/drenage.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileDrainageNode object) {
        return new ResourceLocation("thaumicattempts", "animations/drenage.animation.json");
    }
}

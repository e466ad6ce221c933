/*
 * Supplies fixed GeckoLib model, texture and animation locations for the strange pedestal tile,
 * with no per-frame bone changes.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileStrangePedestal;

public class StrangePedestalModel extends AnimatedGeoModel<TileStrangePedestal> {
    @Override
    public ResourceLocation getModelLocation(TileStrangePedestal object) {
        return new ResourceLocation("thaumicattempts", "geo/charger.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileStrangePedestal object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/well.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileStrangePedestal object) {
        return new ResourceLocation("thaumicattempts", "animations/charger.animation.json");
    }
}

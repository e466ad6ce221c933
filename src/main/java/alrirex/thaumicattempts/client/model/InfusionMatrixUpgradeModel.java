/*
 * Tells GeckoLib where the infusion matrix upgrade's geometry, texture and animations live. The
 * tile argument is ignored, so all upgrades share them.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileInfusionMatrixUpgrade;

/** Model of the infusion matrix upgrade; its tile plays "upgrade". */
public class InfusionMatrixUpgradeModel extends AnimatedGeoModel<TileInfusionMatrixUpgrade> {
    @Override
    public ResourceLocation getModelLocation(TileInfusionMatrixUpgrade object) {
        return new ResourceLocation("thaumicattempts", "geo/infusion_matrix_upgrade.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileInfusionMatrixUpgrade object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/infusion_matrix_upgrade.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileInfusionMatrixUpgrade object) {
        // GeckoLib looks up the animation the tile plays by name in this file. Renaming the
        // animation there without changing the tile breaks playback.
        return new ResourceLocation("thaumicattempts", "animations/infusion_matrix_upgrade.animation.json");
    }
}

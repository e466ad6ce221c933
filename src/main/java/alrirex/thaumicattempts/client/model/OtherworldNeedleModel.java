/*
 * Renders the needle tile through GeckoLib and, after the animation step each frame, shows or
 * hides eight stone bones according to the tile's per-index visibility.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

public class OtherworldNeedleModel extends AnimatedGeoModel<TileOtherworldNeedle> {
    /**
     * Array position is the index passed to isStoneBoneVisible, so reordering these names changes
     * which stone each tile flag controls.
     */
    private static final String[] STONE_BONES = {
            "bone2",
            "bone3",
            "bone4",
            "bone5",
            "bone10",
            "bone11",
            "bone12",
            "bone13"
    };

    @Override
    public ResourceLocation getModelLocation(TileOtherworldNeedle object) {
        return new ResourceLocation("thaumicattempts", "geo/needle.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileOtherworldNeedle object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/needle.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileOtherworldNeedle object) {
        return new ResourceLocation("thaumicattempts", "animations/needle.animation.json");
    }

    @Override
    public void setLivingAnimations(TileOtherworldNeedle tile, Integer uniqueId, AnimationEvent event) {
        super.setLivingAnimations(tile, uniqueId, event);

        // Runs after super.setLivingAnimations, so these visibility flags are applied after the
        // animation step for this frame.
        for (int i = 0; i < STONE_BONES.length; i++) {
            IBone bone = getAnimationProcessor().getBone(STONE_BONES[i]);
            // A name missing from the loaded geometry is skipped rather than failing the frame.
            if (bone == null) {
                continue;
            }

            // With no tile every stone is hidden; both setHidden arguments take the same value.
            boolean hide = tile == null || !tile.isStoneBoneVisible(i);
            bone.setHidden(hide, hide);
        }
    }
}

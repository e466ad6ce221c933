/*
 * Renders the rift well through GeckoLib and reveals its five formation bones one by one as the
 * tile's formation stage rises. Four ring bones are hidden again on every frame.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileRiftWell;

public class RiftWellModel extends AnimatedGeoModel<TileRiftWell> {
    private static final String[] RING_BONES = {
            "bone76",
            "bone81",
            "bone114",
            "bone119"
    };
    /**
     * Order is the reveal order: entry i is shown only once the stage is above i.
     */
    private static final String[] FORMATION_BONES = {
            "bone4",
            "bone2",
            "bone3",
            "bone20",
            "bone48"
    };

    @Override
    public ResourceLocation getModelLocation(TileRiftWell object) {
        return new ResourceLocation("thaumicattempts", "geo/rift_well.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileRiftWell object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/riftwell.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileRiftWell object) {
        return new ResourceLocation("thaumicattempts", "animations/rift_well.animation.json");
    }

    @Override
    public void setLivingAnimations(TileRiftWell tile, Integer uniqueId, AnimationEvent event) {
        super.setLivingAnimations(tile, uniqueId, event);

        // A null tile counts as fully formed, so every formation bone shows.
        int formationStage = tile == null ? FORMATION_BONES.length : tile.getFormationStage();
        for (int i = 0; i < FORMATION_BONES.length; i++) {
            // Example: stage 2 shows bone4 and bone2 and hides bone3, bone20 and bone48; stage 0
            // hides all five, and any stage of five or more shows all of them.
            setGroupHidden(FORMATION_BONES[i], formationStage <= i);
        }

        // Ring bones are always hidden
        for (int i = 0; i < RING_BONES.length; i++) {
            // Bones missing from the geometry are skipped.
            IBone bone = getAnimationProcessor().getBone(RING_BONES[i]);
            if (bone == null) {
                continue;
            }

            bone.setHidden(true, true);
        }
    }

    /**
     * Uses the single-argument setHidden, unlike the two-argument call used for ring bones; a
     * missing bone leaves nothing to change.
     */
    private void setGroupHidden(String name, boolean hidden) {
        IBone bone = getAnimationProcessor().getBone(name);
        if (bone != null) {
            bone.setHidden(hidden);
        }
    }
}

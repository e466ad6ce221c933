/*
 * Animates the distillator's four slot bones on top of its GeckoLib animation. Each bone is lifted
 * and turned by an eased progress value, and a bob is added. Progress and bob are read per slot
 * from DistillatorSlotVisualState, using the current partial tick.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.core.snapshot.BoneSnapshot;
import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.client.render.DistillatorSlotVisualState;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;

public class ParadoxDistillatorModel extends AnimatedGeoModel<TileParadoxDistillator> {
    /**
     * Array index is the slot number passed to DistillatorSlotVisualState, so the order matters.
     */
    private static final String[] SLOT_BONES = { "bone8", "bone11", "bone3", "bone14" };
    /**
     * At progress 1 a slot bone sits 18 pixels above its rest position, plus the bob, and is
     * turned 45 degrees.
     */
    private static final float LIFT_PIXELS = 18.0f;
    private static final float TURN_RADIANS = (float) Math.toRadians(45.0D);

    @Override
    public ResourceLocation getModelLocation(TileParadoxDistillator object) {
        return new ResourceLocation("thaumicattempts", "geo/distilator.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileParadoxDistillator object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/destilator.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileParadoxDistillator object) {
        return new ResourceLocation("thaumicattempts", "animations/distilator.animation.json");
    }

    @Override
    public void setLivingAnimations(TileParadoxDistillator tile, Integer uniqueId, AnimationEvent event) {
        super.setLivingAnimations(tile, uniqueId, event);
        // Read once per frame and shared by all four slots, so the slots interpolate between ticks
        // in step.
        float partialTicks = Minecraft.func_71410_x().func_184121_ak();

        for (int slot = 0; slot < SLOT_BONES.length; slot++) {
            IBone bone = getAnimationProcessor().getBone(SLOT_BONES[slot]);
            if (bone == null) {
                continue;
            }

            // Offsets start from the initial snapshot rather than the bone's current values, so
            // each frame sets the same absolute pose instead of adding to the last one; without a
            // snapshot the height base is 0.
            BoneSnapshot initial = bone.getInitialSnapshot();
            float progress = DistillatorSlotVisualState.getEasedProgress(tile, slot, partialTicks);
            float baseY = initial == null ? 0.0f : initial.positionOffsetY;
            float baseRotationY = initial == null ? bone.getRotationY() : initial.rotationValueY;
            float bob = DistillatorSlotVisualState.getBobPixels(tile, slot, partialTicks);
            // Lift and turn each slot bone from its rest pose by the eased progress
            bone.setPositionY(baseY + (LIFT_PIXELS * progress) + bob);
            bone.setRotationY(baseRotationY + (TURN_RADIANS * progress));
        }
    }
}

/*
 * Drives the compass item's GeckoLib model from state passed in through setRenderState: a target
 * direction, an idle clock and a calibration level. That state is stored on the model instance, so
 * each setRenderState call decides what the next getTextureLocation and setLivingAnimations calls
 * use. The calibration level picks one of six textures. A usable direction aims the pointer bone
 * at the target; otherwise the pointer sways around straight up.
 */
package alrirex.thaumicattempts.client.model;

import javax.annotation.Nullable;
import javax.vecmath.Vector3f;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.items.ItemAnomalyCompass;

public class AnomalyCompassModel extends AnimatedGeoModel<ItemAnomalyCompass> {
    /**
     * Indexed directly by the clamped calibration, so the item's calibration bounds must stay
     * within these six entries.
     */
    private static final ResourceLocation[] TEXTURES = {
            new ResourceLocation("thaumicattempts", "textures/items/compas.png"),
            new ResourceLocation("thaumicattempts", "textures/items/compas_1.png"),
            new ResourceLocation("thaumicattempts", "textures/blocks/compas_2.png"),
            new ResourceLocation("thaumicattempts", "textures/blocks/compas_3.png"),
            new ResourceLocation("thaumicattempts", "textures/blocks/compas_4.png"),
            new ResourceLocation("thaumicattempts", "textures/blocks/compas_5.png")
    };
    private static final float IDLE_UP_ANGLE = -((float) Math.PI / 2f);
    private static final float IDLE_SWAY_RADIANS = (float) Math.toRadians(7.5D);

    /**
     * Kept at unit length while hasTarget is true; the starting value (-1, 0, 0) gives zero Y and
     * Z rotation.
     */
    private final Vector3f pointerDirection = new Vector3f(-1f, 0f, 0f);
    private boolean hasTarget;
    private float idleTime;
    private int calibration;

    @Override
    public ResourceLocation getModelLocation(ItemAnomalyCompass object) {
        return new ResourceLocation("thaumicattempts", "geo/anomali_compas.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(ItemAnomalyCompass object) {
        return TEXTURES[calibration];
    }

    @Override
    public ResourceLocation getAnimationFileLocation(ItemAnomalyCompass animatable) {
        return new ResourceLocation("thaumicattempts", "animations/anomali_compas.animation.json");
    }

    public void setRenderState(@Nullable Vector3f direction, float idleTime, int calibration) {
        // A null vector or one with squared length at or below 1e-6 counts as no target, which
        // keeps normalize from dividing by zero; the previous direction is then left as it was but
        // not used.
        this.hasTarget = direction != null && direction.lengthSquared() > 1.0E-6f;
        this.idleTime = idleTime;
        this.calibration = Math.max(ItemAnomalyCompass.MIN_CALIBRATION, Math.min(ItemAnomalyCompass.MAX_CALIBRATION, calibration));
        if (hasTarget) {
            pointerDirection.set(direction);
            pointerDirection.normalize();
        }
    }

    @Override
    public void setLivingAnimations(ItemAnomalyCompass item, Integer uniqueID, AnimationEvent event) {
        super.setLivingAnimations(item, uniqueID, event);
        IBone pointer = getAnimationProcessor().getBone("bone15");

        if (pointer == null) {
            return;
        }

        // Unhidden on every frame, whichever branch follows.
        pointer.setHidden(false, false);

        if (!hasTarget) {
            // No target: point up and sway gently over time
            pointer.setRotationX(0f);
            pointer.setRotationY(0f);
            // Swings up to 7.5 degrees either side of straight up; the sine repeats every 2π /
            // 0.12, about 52.4 units of idleTime.
            pointer.setRotationZ(IDLE_UP_ANGLE + ((float) Math.sin(idleTime * 0.12f) * IDLE_SWAY_RADIANS));
            return;
        }

        // Clamped because rounding after normalize can push a component just past 1, where asin
        // would return NaN.
        float z = Math.max(-1f, Math.min(1f, pointerDirection.z));
        pointer.setRotationX(0f);
        pointer.setRotationY((float) Math.asin(z));
        // Example: a target straight up, (0, 1, 0), gives Y rotation 0 and Z rotation atan2(-1,
        // -0) = -π/2, the same angle as the idle pose.
        pointer.setRotationZ((float) Math.atan2(-pointerDirection.y, -pointerDirection.x));
    }
}

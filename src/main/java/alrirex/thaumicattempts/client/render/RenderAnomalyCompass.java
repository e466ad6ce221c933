/*
 * Points the anomaly compass's model toward the target stored on the stack, as seen from the
 * current camera. Each item render first computes a unit direction in the item's own model space.
 * It passes that direction to the model together with a running time value and the stack's
 * calibration, then lets GeckoLib draw. The direction runs from the camera to the target block's
 * centre and is projected onto the camera's right, up and forward axes. The inverse of the live GL
 * modelview rotation then carries it back into item space.
 */
package alrirex.thaumicattempts.client.render;

import java.nio.FloatBuffer;

import javax.annotation.Nullable;
import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.geo.exception.GeoModelException;
import software.bernie.geckolib3.renderers.geo.GeoItemRenderer;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.client.model.AnomalyCompassModel;
import alrirex.thaumicattempts.items.ItemAnomalyCompass;

public class RenderAnomalyCompass extends GeoItemRenderer<ItemAnomalyCompass> {
    private final AnomalyCompassModel compassModel;
    /**
     * Reused on every frame so the 4x4 modelview matrix can be read without allocating; it is
     * cleared before each read.
     */
    private final FloatBuffer modelViewBuffer = BufferUtils.createFloatBuffer(16);
    /**
     * Per renderer instance, so a model that fails to load is logged once rather than on every
     * frame.
     */
    private boolean missingModelReported;

    public RenderAnomalyCompass() {
        this(new AnomalyCompassModel());
    }

    /**
     * Keeps a typed reference to the same model given to the superclass so render state can be
     * pushed to it each frame.
     */
    private RenderAnomalyCompass(AnomalyCompassModel model) {
        super(model);
        this.compassModel = model;
    }

    @Override
    public void func_192838_a(ItemStack stack, float partialTicks) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // With no world loaded the time value stays at 0.
        float idleTime = minecraft.field_71441_e == null
                ? 0.0F
                : minecraft.field_71441_e.func_82737_E() + partialTicks;

        // State is pushed before the superclass draw, and a null direction is passed through
        // unchanged.
        compassModel.setRenderState(
                resolveLocalDirection(stack, partialTicks),
                idleTime,
                ItemAnomalyCompass.getCalibration(stack));

        // Swallowing the exception keeps a broken model from aborting the surrounding item render.
        try {
            super.func_192838_a(stack, partialTicks);
        } catch (GeoModelException exception) {
            if (!missingModelReported) {
                missingModelReported = true;
                ThaumicAttempts.LOGGER.error("Unable to render anomaly compass: its GeckoLib model could not be loaded.", exception);
            }
        }
    }

    /**
     * Returns a unit vector in item space, or null when there is no world, camera or target, when
     * the camera sits on the target, or when the matrix cannot be inverted.
     */
    @Nullable
    private Vector3f resolveLocalDirection(ItemStack stack, float partialTicks) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (minecraft.field_71441_e == null) {
            return null;
        }

        Entity camera = minecraft.func_175606_aa();
        if (camera == null) {
            return null;
        }

        BlockPos target = ItemAnomalyCompass.getTarget(
                stack,
                minecraft.field_71441_e.field_73011_w.getDimension());
        if (target == null) {
            return null;
        }

        Vec3d cameraPosition;
        // Non-living cameras interpolate previous and current coordinates: prev x 10, current x
        // 11, partialTicks 0.25 gives 10.25.
        if (camera instanceof EntityLivingBase) {
            cameraPosition = ((EntityLivingBase) camera).func_174824_e(partialTicks);
        } else {
            cameraPosition = new Vec3d(
                    camera.field_70169_q + (camera.field_70165_t - camera.field_70169_q) * partialTicks,
                    camera.field_70167_r + (camera.field_70163_u - camera.field_70167_r) * partialTicks,
                    camera.field_70166_s + (camera.field_70161_v - camera.field_70166_s) * partialTicks);
        }

        // Aims at the block centre: target (3,64,-2) seen from (0.5,65.5,0.5) gives
        // (3.0,-1.0,-2.0) before normalising.
        Vec3d worldDirection = new Vec3d(
                target.func_177958_n() + 0.5 - cameraPosition.field_72450_a,
                target.func_177956_o() + 0.5 - cameraPosition.field_72448_b,
                target.func_177952_p() + 0.5 - cameraPosition.field_72449_c);
        if (worldDirection.func_189985_c() < 1.0E-8) {
            return null;
        }
        worldDirection = worldDirection.func_72432_b();

        Vec3d forward = camera.func_70676_i(partialTicks).func_72432_b();
        // Forward turned a quarter turn in the horizontal plane: forward (0,0,1) gives right
        // (-1,0,0).
        Vec3d right = new Vec3d(-forward.field_72449_c, 0.0, forward.field_72450_a);
        if (right.func_189985_c() < 1.0E-8) {
            // Looking straight up or down: use the stable player yaw vector.
            double yaw = Math.toRadians(camera.field_70177_z);
            // Yaw 0 gives (-1,0,0), the same right vector as the level-view case with forward
            // (0,0,1).
            right = new Vec3d(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        } else {
            right = right.func_72432_b();
        }
        // The cross product right × forward: (-1,0,0) × (0,0,1) = (0,1,0), so up is +Y for a level
        // view.
        Vec3d up = right.func_72431_c(forward).func_72432_b();

        // The held GL matrix maps item-space vectors to Minecraft's eye space.
        Vector3f eyeDirection = new Vector3f(
                (float) worldDirection.func_72430_b(right),
                (float) worldDirection.func_72430_b(up),
                (float) -worldDirection.func_72430_b(forward));

        modelViewBuffer.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, modelViewBuffer);
        // OpenGL stores matrices column-major, so indices 0, 4 and 8 form the first row; only the
        // upper 3x3 is kept because a direction ignores translation.
        Matrix3f itemToEye = new Matrix3f(
                modelViewBuffer.get(0), modelViewBuffer.get(4), modelViewBuffer.get(8),
                modelViewBuffer.get(1), modelViewBuffer.get(5), modelViewBuffer.get(9),
                modelViewBuffer.get(2), modelViewBuffer.get(6), modelViewBuffer.get(10));

        // A singular matrix makes vecmath's invert throw, and the direction is then dropped.
        try {
            itemToEye.invert();
            itemToEye.transform(eyeDirection);
        } catch (RuntimeException ignored) {
            return null;
        }

        // After the inverse transform the length can fall to near zero, and normalising it would
        // blow up.
        if (eyeDirection.lengthSquared() < 1.0E-6F) {
            return null;
        }
        eyeDirection.normalize();
        return eyeDirection;
    }
}

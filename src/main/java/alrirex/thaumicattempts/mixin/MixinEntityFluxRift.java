/*
 * Hooks two methods of Thaumcraft's flux rift entity. At the start of each update tick it asks
 * RiftWellLifecycle whether a rift well runs this rift, and when it does, the rift's own update is
 * skipped. After each call to setRiftSize it lets RiftWellShapeHooks adjust the shape that was
 * just rebuilt.
 */
package alrirex.thaumicattempts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.integration.rift.RiftWellLifecycle;
import alrirex.thaumicattempts.integration.rift.RiftWellShapeHooks;

/** Hands a managed flux rift's update to the rift well, and refits its shape after each rebuild. */
@Mixin(value = EntityFluxRift.class, remap = false)
public abstract class MixinEntityFluxRift {
    /**
     * Placed at HEAD so that the decision comes before any of the rift's own update logic. A true
     * result cancels the whole update for that tick.
     */
    @Inject(method = "func_70071_h_", at = @At("HEAD"), cancellable = true)
    private void ta$beforeUpdate(CallbackInfo ci) {
        if (RiftWellLifecycle.beforeUpdate((EntityFluxRift) (Object) this)) ci.cancel();
    }

    /**
     * Placed at TAIL so the hook sees the shape only after setRiftSize has finished. The new size
     * argument is not used.
     */
    @Inject(method = "setRiftSize", at = @At("TAIL"))
    private void ta$afterSetRiftSize(int size, CallbackInfo ci) {
        RiftWellShapeHooks.afterRebuild((EntityFluxRift) (Object) this);
    }
}

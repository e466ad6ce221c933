/*
 * Replaces one call in GeckoLib's block renderer so that GeckoRenderCompat, not OpenGlHelper, sets
 * the lightmap coordinates while a tile entity is being drawn.
 */
package alrirex.thaumicattempts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.render.GeckoRenderCompat;

/** Sends GeckoLib's block lightmap coordinates to the lightmap unit. */
@Mixin(value = GeoBlockRenderer.class, remap = false)
public abstract class MixinGeoBlockRenderer {
    /**
     * Only the matching call inside render(TileEntity, double, double, double, float, int) is
     * redirected. The target unit and both coordinates are passed on unchanged.
     */
    @Redirect(method = "render(Lnet/minecraft/tileentity/TileEntity;DDDFI)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/OpenGlHelper;func_77475_a(IFF)V"))
    private void ta$setLightmapTextureCoords(int target, float x, float y) {
        GeckoRenderCompat.setLightmapTextureCoords(target, x, y);
    }
}

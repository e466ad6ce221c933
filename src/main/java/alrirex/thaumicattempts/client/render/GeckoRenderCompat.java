package alrirex.thaumicattempts.client.render;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Small compatibility helpers for GeckoLib rendering.
 */
@SideOnly(Side.CLIENT)
public final class GeckoRenderCompat {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private GeckoRenderCompat() {
    }

    // The passed target is ignored; coordinates always go to the lightmap texture unit.
    public static void setLightmapTextureCoords(int ignoredInvalidTarget, float x, float y) {
        // x and y are passed unchanged as the two lightmap coordinates.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, x, y);
    }
}

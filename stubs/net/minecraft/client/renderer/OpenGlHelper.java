// Stand-in for Minecraft's OpenGlHelper (net.minecraft.client.renderer.OpenGlHelper): keeps the last lightmap
// coordinates set on the lightmap texture unit; nothing else.
package net.minecraft.client.renderer;

public final class OpenGlHelper {
    /** GL_TEXTURE1, the lightmap unit (both names kept in step: never reassigned). */
    public static final int field_77476_b = 33985, lightmapTexUnit = field_77476_b;
    public static float lastBrightnessX, lastBrightnessY;

    private OpenGlHelper() {}

    public static void func_77475_a(int target, float x, float y) {
        if (target == lightmapTexUnit) {
            lastBrightnessX = x;
            lastBrightnessY = y;
        }
    }

    public static void setLightmapTextureCoords(int target, float x, float y) {
        func_77475_a(target, x, y);
    }
}

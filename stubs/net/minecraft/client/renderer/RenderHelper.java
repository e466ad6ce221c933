// Stand-in for Minecraft's RenderHelper (net.minecraft.client.renderer.RenderHelper): standard item lighting is
// only the lighting switch kept by the stand-in GlStateManager.
package net.minecraft.client.renderer;

public final class RenderHelper {
    private RenderHelper() {}

    public static void func_74519_b() {
        GlStateManager.func_179145_e();
    }

    public static void func_74518_a() {
        GlStateManager.func_179140_f();
    }
}

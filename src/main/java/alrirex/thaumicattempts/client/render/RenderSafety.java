package alrirex.thaumicattempts.client.render;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Saves and restores the lightmap and GL state around the mod's custom drawing, so a renderer
 * leaves the state as the next tile renderer expects it.
 */
@SideOnly(Side.CLIENT)
public final class RenderSafety {
    private static final FloatBuffer COLOR_BUFFER = BufferUtils.createFloatBuffer(16);

    private RenderSafety() {
    }

    /** The current lightmap coordinates, {x, y}. */
    public static float[] captureLightmap() {
        return new float[]{OpenGlHelper.lastBrightnessX, OpenGlHelper.lastBrightnessY};
    }

    /** Puts back coordinates from captureLightmap; null does nothing. */
    public static void restoreLightmap(float[] light) {
        if (light == null) return;
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light[0], light[1]);
    }

    public static void setFullBrightLightmap() {
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
    }

    /**
     * Back to a tile renderer's defaults: white, blend off with GL's default function, depth
     * writes, cull, alpha test at GREATER 0.1, 2D texture, line width 1. The lightmap and the
     * matrix stack are left alone.
     */
    public static void resetGlState() {
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179084_k();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179141_d();
        GlStateManager.alphaFunc(GL11.GL_GREATER, 0.1F);
        GlStateManager.func_179098_w();
        GlStateManager.func_187441_d(1.0F);
    }

    public static GlStateSnapshot captureGlState() {
        GlStateSnapshot s = new GlStateSnapshot();
        s.blend = GL11.glIsEnabled(GL11.GL_BLEND);
        s.blendSrc = GL11.glGetInteger(GL11.GL_BLEND_SRC);
        s.blendDst = GL11.glGetInteger(GL11.GL_BLEND_DST);
        s.depthMask = GL11.glGetInteger(GL11.GL_DEPTH_WRITEMASK) != 0;
        s.lighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
        s.cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        s.alpha = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
        s.texture2D = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        COLOR_BUFFER.clear();
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, COLOR_BUFFER);
        for (int i = 0; i < 4; i++) s.color[i] = COLOR_BUFFER.get(i);
        return s;
    }

    /** Sets back what captureGlState saw; null does nothing. */
    public static void restoreGlState(GlStateSnapshot s) {
        if (s == null) return;
        if (s.blend) GlStateManager.func_179147_l(); else GlStateManager.func_179084_k();
        GlStateManager.tryBlendFuncSeparate(s.blendSrc, s.blendDst, s.blendSrc, s.blendDst);
        GlStateManager.func_179132_a(s.depthMask);
        if (s.lighting) GlStateManager.func_179145_e(); else GlStateManager.func_179140_f();
        if (s.cull) GlStateManager.func_179089_o(); else GlStateManager.func_179129_p();
        if (s.alpha) GlStateManager.func_179141_d(); else GlStateManager.func_179118_c();
        if (s.texture2D) GlStateManager.func_179098_w(); else GlStateManager.func_179090_x();
        GlStateManager.func_179131_c(s.color[0], s.color[1], s.color[2], s.color[3]);
    }

    public static final class GlStateSnapshot {
        private boolean blend;
        private int blendSrc;
        private int blendDst;
        private boolean depthMask;
        private boolean lighting;
        private boolean cull;
        private boolean alpha;
        private boolean texture2D;
        private final float[] color = new float[4];

        private GlStateSnapshot() {
        }
    }
}

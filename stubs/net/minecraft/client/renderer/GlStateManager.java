// Stand-in for Minecraft's GlStateManager (net.minecraft.client.renderer.GlStateManager): there is no GL; it keeps
// the states it is given (capabilities, blend funcs, depth mask, alpha func, colour, line width, model-view matrix
// stack) and answers them back through isEnabled/getFloat/getFloats, which the stand-in GL11 queries use.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
    private static final Set<Integer> ENABLED =
            new HashSet<>(Arrays.asList(GL11.GL_TEXTURE_2D, GL11.GL_ALPHA_TEST, GL11.GL_CULL_FACE));
    private static final Deque<Matrix4f> STACK = new ArrayDeque<>();
    private static Matrix4f modelView = identity();
    private static int srcRgb = 1, dstRgb = 0, alphaFunc = GL11.GL_GREATER;
    private static float alphaRef = 0.1F, lineWidth = 1.0F;
    private static boolean depthMask = true;
    private static float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    private GlStateManager() {}

    public enum SourceFactor {
        /**
         * Only two source and three destination factors exist here, while Minecraft's enums list
         * the whole set of GL blend factors.
         */
        ONE(1), SRC_ALPHA(770);
        public final int factor;
        SourceFactor(int factor) { this.factor = factor; }
    }

    public enum DestFactor {
        ZERO(0), ONE(1), ONE_MINUS_SRC_ALPHA(771);
        public final int factor;
        DestFactor(int factor) { this.factor = factor; }
    }

    private static void set(int cap, boolean on) {
        if (on) ENABLED.add(cap); else ENABLED.remove(cap);
    }

    public static void func_179147_l() { set(GL11.GL_BLEND, true); }
    public static void enableBlend() { func_179147_l(); }
    public static void func_179084_k() { set(GL11.GL_BLEND, false); }
    public static void func_179145_e() { set(GL11.GL_LIGHTING, true); }
    public static void func_179140_f() { set(GL11.GL_LIGHTING, false); }
    public static void disableLighting() { func_179140_f(); }
    public static void func_179089_o() { set(GL11.GL_CULL_FACE, true); }
    public static void enableCull() { func_179089_o(); }
    public static void func_179129_p() { set(GL11.GL_CULL_FACE, false); }
    public static void disableCull() { func_179129_p(); }
    public static void func_179141_d() { set(GL11.GL_ALPHA_TEST, true); }
    public static void enableAlpha() { func_179141_d(); }
    public static void func_179118_c() { set(GL11.GL_ALPHA_TEST, false); }
    public static void disableAlpha() { func_179118_c(); }
    public static void func_179098_w() { set(GL11.GL_TEXTURE_2D, true); }
    public static void enableTexture2D() { func_179098_w(); }
    public static void func_179090_x() { set(GL11.GL_TEXTURE_2D, false); }
    public static void disableTexture2D() { func_179090_x(); }

    public static void alphaFunc(int func, float ref) { alphaFunc = func; alphaRef = ref; }

    public static void func_179132_a(boolean flag) { depthMask = flag; }
    public static void depthMask(boolean flag) { func_179132_a(flag); }

    /** Only the colour factors are kept: GL11 has no query for the alpha ones. */
    public static void tryBlendFuncSeparate(int srcFactor, int dstFactor, int srcFactorAlpha, int dstFactorAlpha) {
        srcRgb = srcFactor;
        dstRgb = dstFactor;
    }
    public static void func_187428_a(SourceFactor src, DestFactor dst, SourceFactor srcAlpha, DestFactor dstAlpha) {
        tryBlendFuncSeparate(src.factor, dst.factor, srcAlpha.factor, dstAlpha.factor);
    }
    public static void func_187401_a(SourceFactor src, DestFactor dst) {
        tryBlendFuncSeparate(src.factor, dst.factor, src.factor, dst.factor);
    }
    public static void blendFunc(SourceFactor src, DestFactor dst) { func_187401_a(src, dst); }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
        color = new float[]{red, green, blue, alpha};
    }

    /**
     * Any width is stored, even zero or a negative one, while GL rejects a width of zero or less
     * with GL_INVALID_VALUE and keeps the old width.
     */
    public static void func_187441_d(float width) { lineWidth = width; }

    /**
     * Pushes have no limit here, while GL raises GL_STACK_OVERFLOW once its model-view stack is
     * full, and that stack is at least 32 deep.
     */
    public static void func_179094_E() { STACK.push(new Matrix4f(modelView)); }
    public static void pushMatrix() { func_179094_E(); }
    /** Like GL, a pop with nothing pushed leaves the matrix as it is. */
    public static void func_179121_F() { if (!STACK.isEmpty()) modelView = STACK.pop(); }
    public static void popMatrix() { func_179121_F(); }

    public static void func_179137_b(double x, double y, double z) {
        Matrix4f m = identity();
        m.setTranslation(new Vector3f((float) x, (float) y, (float) z));
        modelView.mul(m);
    }
    public static void func_179114_b(float angle, float x, float y, float z) {
        Matrix4f m = identity();
        m.set(new AxisAngle4f(x, y, z, (float) Math.toRadians(angle)));
        modelView.mul(m);
    }
    public static void func_179152_a(float x, float y, float z) {
        Matrix4f m = identity();
        m.m00 = x; m.m11 = y; m.m22 = z;
        modelView.mul(m);
    }
    public static void func_179139_a(double x, double y, double z) { func_179152_a((float) x, (float) y, (float) z); }

    private static Matrix4f identity() {
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        return m;
    }

    // ---- answers, in GL's terms (used by the GL11 stand-in's queries)
    public static boolean isEnabled(int cap) { return ENABLED.contains(cap); }

    public static float getFloat(int pname) {
        switch (pname) {
            case GL11.GL_BLEND_SRC: return srcRgb;
            case GL11.GL_BLEND_DST: return dstRgb;
            case GL11.GL_DEPTH_WRITEMASK: return depthMask ? 1 : 0;
            case GL11.GL_ALPHA_TEST_FUNC: return alphaFunc;
            case GL11.GL_ALPHA_TEST_REF: return alphaRef;
            case GL11.GL_LINE_WIDTH: return lineWidth;
            case GL11.GL_MODELVIEW_STACK_DEPTH: return STACK.size() + 1;
            // Any other name is answered as a capability flag, 1 or 0, while real GL reports
            // GL_INVALID_ENUM for a name it cannot query.
            default: return isEnabled(pname) ? 1 : 0;
        }
    }

    /** Current colour (4 values), the model-view matrix (16, column-major), or the single value of getFloat. */
    public static float[] getFloats(int pname) {
        if (pname == GL11.GL_CURRENT_COLOR) return color.clone();
        if (pname != GL11.GL_MODELVIEW_MATRIX) return new float[]{getFloat(pname)};
        float[] out = new float[16];
        for (int i = 0; i < 16; i++) out[i] = modelView.getElement(i % 4, i / 4);
        return out;
    }
}

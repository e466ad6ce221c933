// Stand-in for LWJGL's GL11 (org.lwjgl.opengl.GL11): constants, and state calls answered from (or passed to) the
// stand-in GlStateManager, which plays the GL context; there is no real GL.
package org.lwjgl.opengl;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;

public final class GL11 {
    public static final int GL_LINES = 1, GL_TRIANGLES = 4, GL_TRIANGLE_FAN = 6, GL_QUADS = 7, GL_GREATER = 516;
    public static final int GL_CULL_FACE = 0x0B44, GL_LIGHTING = 0x0B50, GL_DEPTH_WRITEMASK = 0x0B72,
            GL_ALPHA_TEST = 0x0BC0, GL_ALPHA_TEST_FUNC = 0x0BC1, GL_ALPHA_TEST_REF = 0x0BC2, GL_BLEND_DST = 0x0BE0,
            GL_BLEND_SRC = 0x0BE1, GL_BLEND = 0x0BE2, GL_TEXTURE_2D = 0x0DE1, GL_LINE_WIDTH = 0x0B21,
            GL_CURRENT_COLOR = 0x0B00, GL_MODELVIEW_STACK_DEPTH = 0x0BA3, GL_MODELVIEW_MATRIX = 0x0BA6;

    private GL11() {}

    public static boolean glIsEnabled(int cap) {
        return GlStateManager.isEnabled(cap);
    }

    public static int glGetInteger(int pname) {
        return (int) GlStateManager.getFloat(pname);
    }

    public static float glGetFloat(int pname) {
        return GlStateManager.getFloat(pname);
    }

    /** Writes the queried values from the buffer's position on, leaving the position where it was. */
    public static void glGetFloat(int pname, FloatBuffer params) {
        float[] values = GlStateManager.getFloats(pname);
        for (int i = 0; i < values.length; i++) params.put(params.position() + i, values[i]);
    }

    public static void glLineWidth(float width) {
        GlStateManager.func_187441_d(width);
    }
}

// Stand-in for Minecraft's Tessellator (net.minecraft.client.renderer.Tessellator): one shared BufferBuilder;
// draw() counts the buffer's vertices and draw calls in global counters that tests read and reset, and keeps the
// model-view matrix it drew with (GlStateManager's, column-major), so tests can see where a draw was placed.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    private static final Tessellator INSTANCE = new Tessellator();
    public static long verticesDrawn, drawCalls;
    public static float[] lastModelView;
    private final BufferBuilder buffer = new BufferBuilder();

    public static Tessellator func_178181_a() {
        return INSTANCE;
    }

    public static void resetCounts() {
        verticesDrawn = 0;
        drawCalls = 0;
        INSTANCE.buffer.finishDrawing();
    }

    public BufferBuilder func_178180_c() {
        return buffer;
    }

    public void func_78381_a() {
        verticesDrawn += buffer.finishDrawing();
        drawCalls++;
        lastModelView = GlStateManager.getFloats(GL11.GL_MODELVIEW_MATRIX);
    }
}

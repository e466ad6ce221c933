// Stand-in for Minecraft's BufferBuilder (net.minecraft.client.renderer.BufferBuilder): keeps no vertex data, only
// whether it is building and how many vertices were ended since begin.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder {
    private boolean building;
    private int vertexCount;

    public void func_181668_a(int glMode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        vertexCount = 0;
    }

    /** Ends building; returns the vertex count. */
    int finishDrawing() {
        int count = vertexCount;
        building = false;
        vertexCount = 0;
        return count;
    }

    public BufferBuilder func_181662_b(double x, double y, double z) { return this; }
    public BufferBuilder func_187315_a(double u, double v) { return this; }
    public BufferBuilder func_181666_a(float red, float green, float blue, float alpha) { return this; }
    public BufferBuilder func_187314_a(int skyLight, int blockLight) { return this; }

    public void func_181675_d() {
        if (!building) throw new IllegalStateException("Not building!");
        vertexCount++;
    }
}

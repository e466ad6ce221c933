// Stand-in for Minecraft's DefaultVertexFormats (net.minecraft.client.renderer.vertex.DefaultVertexFormats).
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    /**
     * These formats carry only a name, with no vertex elements, unlike Minecraft's.
     */
    public static final VertexFormat field_181706_f = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat field_181707_g = new VertexFormat("POSITION_TEX");
    public static final VertexFormat field_181709_i = new VertexFormat("POSITION_TEX_COLOR");
    public static final VertexFormat field_181712_l = new VertexFormat("POSITION_TEX_COLOR_NORMAL");
}

// Stand-in for Minecraft's RenderManager (net.minecraft.client.renderer.entity.RenderManager): the camera's view
// angles that billboards face.
package net.minecraft.client.renderer.entity;

public class RenderManager {
    /** Camera pitch and yaw in degrees. */
    public float field_78732_j, field_78735_i;
}

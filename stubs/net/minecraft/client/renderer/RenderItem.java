// Stand-in for Minecraft's RenderItem (net.minecraft.client.renderer.RenderItem): draws nothing, counts the
// non-empty stacks it is asked to render.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;

public class RenderItem {
    public int itemsRendered;

    public void func_181564_a(ItemStack stack, ItemCameraTransforms.TransformType type) {
        if (!stack.func_190926_b()) itemsRendered++;
    }
}

// Stand-in for Minecraft's TileEntityItemStackRenderer (net.minecraft.client.renderer.tileentity.
// TileEntityItemStackRenderer): base of custom item renderers; the default draws nothing.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.item.ItemStack;

public class TileEntityItemStackRenderer {
    public void func_192838_a(ItemStack stack, float partialTicks) {
    }
}

/*
 * Draws one item stack with the fixed item transform, spun by the given yaw and scaled by one of
 * two factors chosen by whether the item is the rift amethyst. It changes the caller's current
 * matrix without restoring it, so callers wrap the call in their own push and pop.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;

import alrirex.thaumicattempts.init.ModBlocksItems;

public final class ParadoxContainerItemRenderer {

    private ParadoxContainerItemRenderer() {
    }

    public static void render(ItemStack stack, double yaw, double normalScale, double amethystScale) {
        if (stack.func_190926_b()) return;

        boolean amethyst = stack.func_77973_b() == ModBlocksItems.RIFT_AMETIST;
        GlStateManager.func_179114_b((float) yaw, 0.0F, 1.0F, 0.0F);
        if (amethyst) {
            // The amethyst gets an extra -45° roll about Z after the yaw spin.
            GlStateManager.func_179114_b(-45.0F, 0.0F, 0.0F, 1.0F);
        }
        double scale = amethyst ? amethystScale : normalScale;
        GlStateManager.func_179139_a(scale, scale, scale);

        // A one-count copy is drawn, leaving the caller's stack unchanged.
        ItemStack rendered = stack.func_77946_l();
        rendered.func_190920_e(1);
        RenderHelper.func_74519_b();
        Minecraft.func_71410_x().func_175599_af().func_181564_a(rendered, ItemCameraTransforms.TransformType.FIXED);
    }
}

/*
 * Animates items flying between two points for a pedestal tile. Each transfer's position is worked
 * out afresh every frame from world time plus partial ticks, so nothing is stored here. The item
 * then spins in its own matrix at that point relative to the tile's render origin.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.Vec3d;

import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomation;

public final class ParadoxPedestalTransferRenderer {

    private ParadoxPedestalTransferRenderer() {
    }

    public static void render(TileEntity tile, ParadoxPedestalAutomation automation,
                              double x, double y, double z, float partialTicks) {
        if (tile.func_145831_w() == null) return;

        double now = tile.func_145831_w().func_82737_E() + partialTicks;
        for (ParadoxPedestalAutomation.Transfer transfer : automation.getTransfers()) {
            ItemStack stack = transfer.getStack();
            if (stack.func_190926_b()) continue;

            // Progress is clamped to 0..1, so a transfer that has not started sits at its start
            // and a finished one sits at its end. Smoothstep easing 3p²−2p³ slows both ends: p
            // 0.25 gives 0.15625 and p 0.5 gives 0.5.
            double progress = Math.max(0.0D, Math.min(1.0D, (now - transfer.getStartedAt()) / ParadoxPedestalAutomation.FLIGHT_TICKS));
            double eased = progress * progress * (3.0D - 2.0D * progress);
            Vec3d start = transfer.getStart();
            Vec3d end = transfer.getEnd();
            double worldX = lerp(start.field_72450_a, end.field_72450_a, eased);
            // The lift is sin(π·progress) times the larger of 0.75 and 18% of the start-to-end
            // distance. It is zero at both ends and peaks at the midpoint, so a 10-block hop rises
            // 1.8 blocks.
            double worldY = lerp(start.field_72448_b, end.field_72448_b, eased)
                    + Math.sin(Math.PI * progress) * Math.max(0.75D, Math.sqrt(start.func_72436_e(end)) * 0.18D);
            double worldZ = lerp(start.field_72449_c, end.field_72449_c, eased);

            GlStateManager.func_179094_E();
            try {
                // Subtracting the tile's block position turns world coordinates into offsets from
                // the x, y, z render origin.
                GlStateManager.func_179137_b(
                        x + worldX - tile.func_174877_v().func_177958_n(),
                        y + worldY - tile.func_174877_v().func_177956_o(),
                        z + worldZ - tile.func_174877_v().func_177952_p()
                );
                GlStateManager.func_179114_b((float) (now * 7.0D), 0.0F, 1.0F, 0.0F);
                GlStateManager.func_179139_a(0.55D, 0.55D, 0.55D);
                RenderHelper.func_74519_b();
                Minecraft.func_71410_x().func_175599_af().func_181564_a(stack, ItemCameraTransforms.TransformType.FIXED);
            } finally {
                // Runs even if drawing throws, so lighting, matrix and GL state never leak into
                // the next item.
                RenderHelper.func_74518_a();
                GlStateManager.func_179121_F();
                RenderSafety.resetGlState();
            }
        }
    }

    private static double lerp(double from, double to, double amount) {
        return from + (to - from) * amount;
    }
}

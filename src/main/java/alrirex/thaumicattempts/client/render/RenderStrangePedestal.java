/*
 * Renders the pedestal's model through the base GeckoLib renderer, then draws the tile's held
 * stack above it as a fixed-view item that spins around the vertical axis and bobs gently. The
 * item pass is skipped when there is no tile, no world or an empty stack. Its matrix push and
 * lighting change are undone in a finally block, followed by a reset to tile defaults.
 */
package alrirex.thaumicattempts.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;

import software.bernie.geckolib3.renderers.geo.GeoBlockRenderer;

import alrirex.thaumicattempts.client.model.StrangePedestalModel;
import alrirex.thaumicattempts.world.tile.TileStrangePedestal;

/** The pedestal's model, and the container it holds turning slowly above it. */
public class RenderStrangePedestal extends GeoBlockRenderer<TileStrangePedestal> {
    /** Just under the point 1.5 above the base where the monolith's stream ends. */
    private static final double ITEM_HEIGHT = 1.3D;

    public RenderStrangePedestal() {
        super(new StrangePedestalModel());
    }

    @Override
    public void func_192841_a(TileStrangePedestal tile, double x, double y, double z, float partialTicks,
                              int destroyStage, float alpha) {
        super.func_192841_a(tile, x, y, z, partialTicks, destroyStage, alpha);
        // Without a world there is no time to animate by, so only the model is drawn.
        if (tile == null || tile.func_145831_w() == null) return;
        ItemStack held = tile.getHeldItem();
        if (held.func_190926_b()) return;

        // Adding partialTicks smooths the motion between ticks. At time 100 the item sits about
        // 0.022 below ITEM_HEIGHT (0.04 × sin 10) and has turned 200 degrees.
        double time = tile.func_145831_w().func_82737_E() + partialTicks;
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(x + 0.5D, y + ITEM_HEIGHT + Math.sin(time * 0.1D) * 0.04D, z + 0.5D);
            GlStateManager.func_179114_b((float) (time * 2.0D), 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179139_a(0.6D, 0.6D, 0.6D);
            RenderHelper.func_74519_b();
            Minecraft.func_71410_x().func_175599_af().func_181564_a(held, ItemCameraTransforms.TransformType.FIXED);
        } finally {
            RenderHelper.func_74518_a();
            GlStateManager.func_179121_F();
            RenderSafety.resetGlState();
        }
    }
}

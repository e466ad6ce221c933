/*
 * Renders the anomaly compass item through its geo renderer and reads the needle bone "bone15"
 * from the animation processor after each render. compass builds a stack whose tag holds a target
 * at y 65 and a calibration level. Each texture check reads the model provider right after a
 * render, so it reflects the stack rendered last.
 */
package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib3.core.processor.IBone;

import alrirex.thaumicattempts.client.render.RenderAnomalyCompass;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.items.ItemAnomalyCompass;

/** The compass in hand: its needle (bone15) turns toward its target and its texture follows its calibration. */
class CompassRenderTest {
    final ClientWorld c = new ClientWorld();
    final RenderAnomalyCompass renderer = (RenderAnomalyCompass) ModBlocksItems.ANOMALY_COMPASS.getTileEntityItemStackRenderer();

    /**
     * The bone is fetched after rendering, so it carries the rotations set for this stack.
     */
    IBone render(ItemStack stack) {
        renderer.func_192838_a(stack, 0);
        return renderer.getGeoModelProvider().getAnimationProcessor().getBone("bone15");
    }

    static ItemStack compass(int x, int z, int calibration) {
        ItemStack stack = new ItemStack(ModBlocksItems.ANOMALY_COMPASS);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("HasAnomalyTarget", true);
        tag.func_74768_a("AnomalyTargetX", x);
        tag.func_74768_a("AnomalyTargetY", 65);
        tag.func_74768_a("AnomalyTargetZ", z);
        tag.func_74768_a("AnomalyCompassCalibration", calibration);
        stack.func_77982_d(tag);
        return stack;
    }

    @Test
    void needlePointsAtTheTargetAndTheTextureFollowsTheCalibration() {
        c.player.setRotation(0, 0);   // looking south (+z)
        // The player at (0.5, 64, 0.5) faces +z. A target at z 40 lies ahead and gives about -π/2,
        // and one at z -40 lies behind and gives about +π/2, each within 0.05 rad.
        assertEquals(-Math.PI / 2, render(compass(0, 40, 3)).getRotationY(), 0.05, "ahead");
        // Calibration 3 selects the blocks texture compas_3, and calibration 0 selects the plain
        // items texture.
        assertEquals("thaumicattempts:textures/blocks/compas_3.png",
                renderer.getGeoModelProvider().getTextureLocation((ItemAnomalyCompass) ModBlocksItems.ANOMALY_COMPASS).toString());
        assertEquals(Math.PI / 2, render(compass(0, -40, 0)).getRotationY(), 0.05, "behind");
        assertEquals("thaumicattempts:textures/items/compas.png",
                renderer.getGeoModelProvider().getTextureLocation((ItemAnomalyCompass) ModBlocksItems.ANOMALY_COMPASS).toString());
        // A stack with no target tag leaves the Y rotation at 0. Its Z rotation stays within 7.6°
        // of -π/2 as it sways.
        IBone idle = render(new ItemStack(ModBlocksItems.ANOMALY_COMPASS));
        assertEquals(0, idle.getRotationY());
        assertEquals(-Math.PI / 2, idle.getRotationZ(), Math.toRadians(7.6), "no target: up, swaying");
    }
}

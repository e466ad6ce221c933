package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import baubles.api.BaublesApi;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.world.EntityClosedAnomaly;

/** The world effects drawn after the world each frame. */
class WorldEffectsTest {
    final ClientWorld c = new ClientWorld();

    long frame() {
        Tessellator.resetCounts();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        return Tessellator.verticesDrawn;
    }

    @Test
    void anomaliesAreMarkedOnlyWhileThePlayerCanRevealThem() {
        EntityClosedAnomaly anomaly = new EntityClosedAnomaly(c.world);
        anomaly.func_70107_b(4.5, 65, 4.5);
        c.world.spawnEntity(anomaly);
        assertEquals(0, frame(), "bare-handed");
        c.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemsTC.thaumometer));
        assertTrue(frame() > 0, "a thaumometer in hand");
        c.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        BaublesApi.getBaublesHandler(c.player).setStackInSlot(4, new ItemStack(ItemsTC.goggles));
        assertTrue(frame() > 0, "goggles worn as a bauble");
        anomaly.func_70106_y();
        c.world.tick();
        assertEquals(0, frame(), "no anomaly left");
    }
}

package alrirex.thaumicattempts.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Draws the active runic ward's current and maximum, and its fortification, in the top-left corner
 * of the game overlay.
 */
public final class RunicWardHud {
    private static final int WARD_COLOR = 0x8FD8FF;
    private static final int FORTIFICATION_COLOR = 0xC9A8FF;

    @SubscribeEvent
    public void onOverlay(RenderGameOverlayEvent.Post event) {
        // Drawn once per frame, after the whole overlay, and only while the ward is up.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || !RunicWardClientState.isActive()) return;
        FontRenderer font = Minecraft.func_71410_x().field_71466_p;
        if (font == null) return;
        font.func_175063_a(String.format(Locale.ROOT, "Runic Ward: %.1f / %d",
                RunicWardClientState.getCurrent(), RunicWardClientState.getMax()), 4.0F, 4.0F, WARD_COLOR);
        font.func_175063_a(String.format(Locale.ROOT, "Fortification: %.1f",
                RunicWardClientState.getFortification()), 4.0F, 14.0F, FORTIFICATION_COLOR);
    }
}

// Stand-in for Forge's RenderTooltipEvent (net.minecraftforge.client.event.RenderTooltipEvent): posted around
// drawing an item tooltip; cancelling Pre skips the default drawing.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack stack;
    private final List<String> lines;
    private final int x, y;
    private final FontRenderer fontRenderer;

    protected RenderTooltipEvent(ItemStack stack, List<String> lines, int x, int y, FontRenderer fontRenderer) {
        this.stack = stack;
        // Stores the caller's list, so it is editable; Forge wraps it with
        // Collections.unmodifiableList.
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.fontRenderer = fontRenderer;
    }

    public ItemStack getStack() { return stack; }
    public List<String> getLines() { return lines; }
    public int getX() { return x; }
    public int getY() { return y; }
    public FontRenderer getFontRenderer() { return fontRenderer; }

    @Cancelable
    public static class Pre extends RenderTooltipEvent {
        /**
         * Final, with no setters; Forge's Pre lets listeners set x, y, max width and font.
         */
        private final int screenWidth, screenHeight, maxWidth;

        public Pre(ItemStack stack, List<String> lines, int x, int y, int screenWidth, int screenHeight, int maxWidth,
                   FontRenderer fontRenderer) {
            super(stack, lines, x, y, fontRenderer);
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.maxWidth = maxWidth;
        }

        public int getScreenWidth() { return screenWidth; }
        public int getScreenHeight() { return screenHeight; }
        public int getMaxWidth() { return maxWidth; }
    }
}

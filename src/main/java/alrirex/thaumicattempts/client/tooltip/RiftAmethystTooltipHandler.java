/*
 * Filters the client tooltips of two items. For the rift amethyst item it deletes every non-blank
 * line after the first. For the paradox core it deletes lines shaped like an aspect amount. That
 * filtering runs twice: once when the tooltip list is built, and again just before rendering,
 * where the filtered list is drawn in place of the default. Both handlers use the lowest priority,
 * so lines added by other handlers are already present when they run.
 */
package alrirex.thaumicattempts.client.tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.item.Item;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.client.config.GuiUtils;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

import alrirex.thaumicattempts.init.ModBlocksItems;

@Mod.EventBusSubscriber(modid = "thaumicattempts", value = Side.CLIENT)
public final class RiftAmethystTooltipHandler {
    /**
     * Matches a whole line that starts with a letter, continues with letters, marks, spaces,
     * periods, apostrophes or hyphens, then has whitespace, an x, X or multiplication sign, and
     * digits; for example "Ignis x 4" matches while "Ignis" or "x 4" do not.
     */
    private static final Pattern ASPECT_AMOUNT =
            Pattern.compile("[\\p{L}][\\p{L}\\p{M} .'-]*\\s+[xX\\u00D7]\\s*[0-9]+");

    private RiftAmethystTooltipHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void removeExtraTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().func_190926_b()) return;
        Item item = event.getItemStack().func_77973_b();
        if (item == ModBlocksItems.PARADOX_CORE) {
            removeAspectAmounts(event.getToolTip());
            return;
        }
        if (item != ModBlocksItems.RIFT_AMETIST) return;

        // Walks backwards so a removal never shifts an index still to be visited; stopping at 1
        // keeps the first line, and blank lines are left in place.
        for (int i = event.getToolTip().size() - 1; i >= 1; i--) {
            String line = event.getToolTip().get(i);
            if (line != null && !line.trim().isEmpty()) {
                event.getToolTip().remove(i);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void filterFinalCoreTooltip(RenderTooltipEvent.Pre event) {
        if (event.getStack().func_190926_b()
                || event.getStack().func_77973_b() != ModBlocksItems.PARADOX_CORE) {
            return;
        }

        // Filters a copy, so when nothing matches the event is left untouched and normal rendering
        // goes ahead.
        List<String> lines = new ArrayList<String>(event.getLines());
        if (!removeAspectAmounts(lines)) return;
        // Cancels the default draw and redraws the filtered lines with the same position, screen
        // size, width limit and font.
        event.setCanceled(true);
        GuiUtils.drawHoveringText(event.getStack(), lines, event.getX(), event.getY(),
                event.getScreenWidth(), event.getScreenHeight(), event.getMaxWidth(),
                event.getFontRenderer());
    }

    /**
     * Returns true only if at least one line was removed; index 0 is never tested, and lists of
     * size 0 or 1 return false; removals through the sub-list write through to the given list.
     */
    static boolean removeAspectAmounts(List<String> lines) {
        if (lines.size() <= 1) return false;
        return lines.subList(1, lines.size()).removeIf(line ->
                line != null
                        && ASPECT_AMOUNT.matcher(TextFormatting.func_110646_a(line).trim()).matches());
    }
}

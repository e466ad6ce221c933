// Stand-in for FML's GuiUtils (net.minecraftforge.fml.client.config.GuiUtils): a hovering tooltip is its lines
// drawn with the given font renderer (which records them); no box is drawn.
package net.minecraftforge.fml.client.config;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.item.ItemStack;

public class GuiUtils {
    public static void drawHoveringText(ItemStack stack, List<String> textLines, int mouseX, int mouseY,
                                        int screenWidth, int screenHeight, int maxTextWidth, FontRenderer font) {
        int y = mouseY - 12;
        for (String line : textLines) {
            font.func_175063_a(line, mouseX + 12, y, -1);
            y += 10;
        }
    }
}

// Stand-in for Minecraft's FontRenderer (net.minecraft.client.gui.FontRenderer): draws nothing, records each drawn
// string; every character counts 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public final List<String> drawn = new ArrayList<>();

    /** Draws with shadow; returns the x after the text. */
    public int func_175063_a(String text, float x, float y, int color) {
        drawn.add(text);
        return (int) x + text.length() * 6;
    }
}

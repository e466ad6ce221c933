// Stand-in for Minecraft's GuiScreen (net.minecraft.client.gui.GuiScreen): only the shift-key query, answered
// from a flag that stands for the keyboard.
package net.minecraft.client.gui;

public class GuiScreen {
    public static boolean shiftKeyDown;

    public static boolean func_146272_n() {
        return shiftKeyDown;
    }
}

// Stand-in for Minecraft's ITextComponent: chat text that renders to a plain string.
package net.minecraft.util.text;

public interface ITextComponent {
    String getUnformattedText();
    default String func_150254_d() { return getUnformattedText(); }
    default String getFormattedText() { return func_150254_d(); }
}

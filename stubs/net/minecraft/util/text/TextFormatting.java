// Stand-in for Minecraft's TextFormatting: the colour codes the mod names; toString gives the section-sign code.
package net.minecraft.util.text;

public enum TextFormatting {
    DARK_AQUA('3'), GRAY('7'), AQUA('b'), LIGHT_PURPLE('d'), RESET('r');

    private final String code;

    TextFormatting(char c) { this.code = "\u00a7" + c; }
    @Override public String toString() { return code; }
    /** The text with every section-sign code taken out. */
    public static String func_110646_a(String text) { return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}

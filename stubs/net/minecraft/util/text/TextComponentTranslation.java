// Stand-in for Minecraft's TextComponentTranslation: keeps the translation key and its arguments; renders as "key[arg, ...]".
package net.minecraft.util.text;

import java.util.Arrays;

public class TextComponentTranslation implements ITextComponent {
    private final String key;
    private final Object[] args;

    public TextComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }
    public String getKey() { return key; }
    @Override public String getUnformattedText() { return args.length == 0 ? key : key + Arrays.toString(args); }
    @Override public String toString() { return getUnformattedText(); }
}

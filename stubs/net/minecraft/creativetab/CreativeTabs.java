// Stand-in for Minecraft's CreativeTabs: a named creative tab with an icon; SEARCH lists every item.
package net.minecraft.creativetab;

import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    public static final CreativeTabs field_78027_g = new CreativeTabs("search") {
        @Override public ItemStack func_78016_d() { return ItemStack.EMPTY; }
    };
    public static final CreativeTabs SEARCH = field_78027_g;
    private final String label;

    public CreativeTabs(String label) { this.label = label; }
    @Override public String toString() { return label; }
    public abstract ItemStack func_78016_d();
}

// Stand-in for Minecraft's ItemPickaxe: a single tool item of the "pickaxe" class.
package net.minecraft.item;

import java.util.Collections;
import java.util.Set;

public class ItemPickaxe extends Item {
    public ItemPickaxe() { func_77625_d(1); }

    @Override public Set<String> getToolClasses(ItemStack stack) { return Collections.singleton("pickaxe"); }
}

// Stand-in for Minecraft's Items: the vanilla items the mod names, findable by name for stacks read from NBT.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public final class Items {
    private static final Map<ResourceLocation, Item> BY_NAME = new HashMap<>();
    public static final Item AIR = item("air");
    public static final Item NETHER_STAR = item("nether_star");

    private Items() {}
    private static Item item(String name) {
        Item item = new Item().setRegistryName("minecraft", name);
        BY_NAME.put(item.getRegistryName(), item);
        return item;
    }
    public static Item byName(ResourceLocation name) { return BY_NAME.get(name); }
}

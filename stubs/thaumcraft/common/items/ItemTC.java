// Stand-in for Thaumcraft's plain items (thaumcraft.common.items.*): an item named thaumcraft:<name>; variants are told apart by metadata.
package thaumcraft.common.items;

import net.minecraft.item.Item;

public class ItemTC extends Item {
    public ItemTC(String name) {
        setRegistryName("thaumcraft", name);
        setUnlocalizedName("thaumcraft." + name);
    }
}

// Stand-in for Minecraft's InventoryHelper: spawns a stack as an item entity at a point.
package net.minecraft.inventory;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class InventoryHelper {
    private InventoryHelper() {}

    public static void func_180173_a(World world, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        world.spawnEntity(new EntityItem(world, x, y, z, stack.copy()));
        stack.setCount(0);
    }
}

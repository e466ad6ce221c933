// Stand-in for Minecraft's InventoryPlayer: 36 main slots (0-8 hotbar) with a selected slot, and one off-hand slot; each tick every stack gets its item update.
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class InventoryPlayer {
    public final NonNullList<ItemStack> mainInventory = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offHandInventory = NonNullList.withSize(1, ItemStack.EMPTY);
    public int currentItem;
    public final EntityPlayer player;

    public InventoryPlayer(EntityPlayer player) { this.player = player; }

    public ItemStack getCurrentItem() { return mainInventory.get(currentItem); }
    /** Merges into matching stacks, then fills empty slots; shrinks the given stack by what was stored. */
    public boolean func_70441_a(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int i = 0; i < mainInventory.size() && !stack.isEmpty(); i++) {
            ItemStack slot = mainInventory.get(i);
            if (slot.isEmpty() || !ItemStack.areItemsEqual(slot, stack) || !ItemStack.areItemStackTagsEqual(slot, stack)) continue;
            int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
            if (moved > 0) { slot.grow(moved); stack.shrink(moved); }
        }
        for (int i = 0; i < mainInventory.size() && !stack.isEmpty(); i++)
            if (mainInventory.get(i).isEmpty()) {
                mainInventory.set(i, stack.copy());
                stack.setCount(0);
            }
        if (stack.getCount() == before && player.capabilities.isCreativeMode) { stack.setCount(0); return true; }
        return stack.getCount() < before;
    }
    public boolean addItemStackToInventory(ItemStack stack) { return func_70441_a(stack); }
    /** Each tick: every held stack's item gets its inventory update (onUpdate), main slots then the off hand. */
    public void decrementAnimations() {
        for (int i = 0; i < mainInventory.size(); i++)
            if (!mainInventory.get(i).isEmpty()) mainInventory.get(i).getItem().func_77663_a(mainInventory.get(i), player.world, player, i, i == currentItem);
        if (!offHandInventory.get(0).isEmpty()) offHandInventory.get(0).getItem().func_77663_a(offHandInventory.get(0), player.world, player, 0, false);
    }
}

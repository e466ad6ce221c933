// Stand-in for Baubles' IBaublesItemHandler (baubles.api.cap.IBaublesItemHandler): a player's bauble slots.
package baubles.api.cap;

import net.minecraft.item.ItemStack;

public interface IBaublesItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}

// Stand-in for Baubles' BaublesApi (baubles.api.BaublesApi): each player's seven bauble slots (amulet, two rings, belt, head, body, charm), kept while the player object lives.
package baubles.api;

import java.util.Map;
import java.util.WeakHashMap;

import baubles.api.cap.IBaublesItemHandler;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

public class BaublesApi {
    /**
     * Handlers live only in this weak map, so bauble contents are not saved with the player,
     * unlike Baubles, which keeps them in a player capability.
     */
    private static final Map<EntityPlayer, IBaublesItemHandler> HANDLERS = new WeakHashMap<>();

    public static synchronized IBaublesItemHandler getBaublesHandler(EntityPlayer player) {
        IBaublesItemHandler handler = HANDLERS.get(player);
        if (handler == null) {
            handler = new Slots();
            HANDLERS.put(player, handler);
        }
        return handler;
    }

    /** The first slot holding the item, or -1. */
    public static int isBaubleEquipped(EntityPlayer player, Item bauble) {
        IBaublesItemHandler handler = getBaublesHandler(player);
        for (int i = 0; i < handler.getSlots(); i++) {
            if (!handler.getStackInSlot(i).isEmpty() && handler.getStackInSlot(i).getItem() == bauble) return i;
        }
        return -1;
    }

    private static final class Slots implements IBaublesItemHandler {
        private final NonNullList<ItemStack> stacks = NonNullList.withSize(7, ItemStack.EMPTY);

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks.set(slot, stack == null ? ItemStack.EMPTY : stack);
        }
    }
}

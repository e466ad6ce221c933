// Stand-in for Thaumcraft's ScanItem (thaumcraft.api.research.ScanItem): matches a scanned stack (or dropped item) of the given item; metadata Short.MAX_VALUE matches any.
package thaumcraft.api.research;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class ScanItem implements IScanThing {
    private final String research;
    private final ItemStack stack;

    public ScanItem(String research, ItemStack stack) {
        this.research = research;
        this.stack = stack;
    }

    @Override
    public boolean checkThing(EntityPlayer player, Object object) {
        ItemStack scanned = object instanceof EntityItem ? ((EntityItem) object).getItem()
                : object instanceof ItemStack ? (ItemStack) object : null;
        return scanned != null && !scanned.isEmpty() && scanned.getItem() == stack.getItem()
                && (stack.getMetadata() == Short.MAX_VALUE || scanned.getMetadata() == stack.getMetadata());
    }

    @Override
    public String getResearchKey(EntityPlayer player, Object object) {
        return research;
    }
}

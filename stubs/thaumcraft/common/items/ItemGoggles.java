// Stand-in for Thaumcraft's goggles of revealing (thaumcraft.common.items.armor.ItemGoggles): worn, they reveal aura nodes.
package thaumcraft.common.items;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

import thaumcraft.api.items.IRevealer;

public class ItemGoggles extends ItemTC implements IRevealer {
    public ItemGoggles() {
        super("goggles");
    }

    @Override
    public boolean showNodes(ItemStack stack, EntityLivingBase player) {
        return true;
    }
}

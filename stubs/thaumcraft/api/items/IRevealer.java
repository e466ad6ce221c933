// Stand-in for Thaumcraft's IRevealer (thaumcraft.api.items.IRevealer): worn gear that reveals aura nodes.
package thaumcraft.api.items;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

public interface IRevealer {
    boolean showNodes(ItemStack stack, EntityLivingBase player);
}

// Stand-in for Thaumcraft's IEssentiaContainerItem (thaumcraft.api.aspects.IEssentiaContainerItem): an item whose stacks carry aspects.
package thaumcraft.api.aspects;

import net.minecraft.item.ItemStack;

public interface IEssentiaContainerItem {
    AspectList getAspects(ItemStack stack);

    void setAspects(ItemStack stack, AspectList aspects);

    /** True when the item's own aspects are not counted when it is scanned or smelted. */
    boolean ignoreContainedAspects();
}

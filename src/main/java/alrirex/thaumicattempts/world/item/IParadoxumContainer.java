package alrirex.thaumicattempts.world.item;

import net.minecraft.item.ItemStack;

/**
 * Items count as containers only if they also implement IEssentiaContainerItem; negative
 * capacities read as 0.
 */
public interface IParadoxumContainer {

    /**
     * Maximum Paradoxum stored inside this specific container.
     */

    int getParadoxumCapacity(ItemStack stack);
}

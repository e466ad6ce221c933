/*
 * Callbacks a tile implements so the pedestal automation can read its slots, check and move
 * stacks, place flights in the world, report changes and confirm pedestal reservations.
 */
package alrirex.thaumicattempts.world.tile.automation;

import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

public interface ParadoxPedestalAutomationHost {
    int getAutomationSlotCount();

    ItemStack getAutomationStack(int slot);

    boolean canAcceptAutomatedStack(ItemStack input);

    boolean isAutomatedStackComplete(ItemStack input);

    boolean insertAutomatedStack(int slot, ItemStack input);

    ItemStack extractAutomatedStack(int slot);

    Vec3d getAutomationSlotPosition(int slot);

    void onAutomationChanged();

    boolean hasPedestalReservation(BlockPos pedestalPos);
}

// Stand-in for Thaumcraft's EntitySpecialItem (thaumcraft.common.entities.EntitySpecialItem): a dropped item that floats (no gravity) and does not burn.
package thaumcraft.common.entities;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntitySpecialItem extends EntityItem {
    public EntitySpecialItem(World world) {
        super(world);
        setNoGravity(true);
        isImmuneToFire = true;
    }

    public EntitySpecialItem(World world, double x, double y, double z, ItemStack stack) {
        super(world, x, y, z, stack);
        setNoGravity(true);
        isImmuneToFire = true;
    }
}

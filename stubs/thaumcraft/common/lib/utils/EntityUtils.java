// Stand-in for Thaumcraft's EntityUtils (thaumcraft.common.lib.utils.EntityUtils): who counts as a friend, line of sight between entities, and whether a player wears goggles.
package thaumcraft.common.lib.utils;

import baubles.api.BaublesApi;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.util.math.Vec3d;

import thaumcraft.api.items.IRevealer;
import thaumcraft.api.items.ItemsTC;

public class EntityUtils {
    /** An entity is its own friend, and players are friends of players; there are no teams or pets here. */
    public static boolean isFriendly(Entity source, Entity target) {
        if (source == null || target == null) return false;
        return source == target || source instanceof EntityPlayer && target instanceof EntityPlayer;
    }

    /** True when no block stands between the eyes of both entities. */
    public static boolean canEntityBeSeen(Entity source, Entity target) {
        Vec3d from = source.getPositionEyes(1.0F);
        Vec3d to = target.getPositionEyes(1.0F);
        return source.world.rayTraceBlocks(from, to, false, true, false) == null;
    }

    public static boolean hasGoggles(EntityPlayer player) {
        return player.getItemStackFromSlot(EntityEquipmentSlot.HEAD).getItem() instanceof IRevealer
                || BaublesApi.isBaubleEquipped(player, ItemsTC.goggles) >= 0;
    }
}

// Stand-in for Thaumcraft's IScanThing (thaumcraft.api.research.IScanThing): one thing a thaumometer scan can recognise, and the research it gives.
package thaumcraft.api.research;

import net.minecraft.entity.player.EntityPlayer;

public interface IScanThing {
    boolean checkThing(EntityPlayer player, Object object);

    /** The research the scan gives, or null for a scan that only has an effect. */
    String getResearchKey(EntityPlayer player, Object object);

    default void onSuccess(EntityPlayer player, Object object) {
    }
}

// Stand-in for Thaumcraft's IInternalMethodHandler (thaumcraft.api.internal.IInternalMethodHandler): the API calls that Thaumcraft's own code carries out.
package thaumcraft.api.internal;

import net.minecraft.entity.player.EntityPlayer;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.research.ResearchCategory;

public interface IInternalMethodHandler {
    /** Posts ResearchEvent.Knowledge; unless cancelled, adds the raw points to the player's knowledge. */
    boolean addKnowledge(EntityPlayer player, IPlayerKnowledge.EnumKnowledgeType type, ResearchCategory category, int amount);
}

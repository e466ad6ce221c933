// Stand-in for Thaumcraft's IPlayerKnowledge (thaumcraft.api.capabilities.IPlayerKnowledge): a player's research stages and knowledge points per type and category.
package thaumcraft.api.capabilities;

import net.minecraft.entity.player.EntityPlayerMP;

import thaumcraft.api.research.ResearchCategory;

public interface IPlayerKnowledge {
    enum EnumKnowledgeType {
        THEORY(32), OBSERVATION(16), EPIPHANY(256);

        private final int progression;

        EnumKnowledgeType(int progression) {
            this.progression = progression;
        }

        /** Raw points that make one full unit of this knowledge. */
        public int getProgression() {
            return progression;
        }
    }

    /** "KEY@n" asks whether stage n was reached. */
    boolean isResearchKnown(String research);

    /** Known, and past the last stage of its research entry (an entry-less key is complete once known). */
    boolean isResearchComplete(String research);

    /** 0 when the research is not known. */
    int getResearchStage(String research);

    /** Adds the research at stage 1; false when it was already known. */
    boolean addResearch(String research);

    boolean setResearchStage(String research, int stage);

    /** Full units: raw points divided by the type's progression. */
    int getKnowledge(EnumKnowledgeType type, ResearchCategory category);

    int getKnowledgeRaw(EnumKnowledgeType type, ResearchCategory category);

    /** Adds raw points; false (and no change) when the total would go negative. */
    boolean addKnowledge(EnumKnowledgeType type, ResearchCategory category, int amount);

    /** Sends the knowledge to the player's client; one shared object here, so nothing to send. */
    void sync(EntityPlayerMP player);
}

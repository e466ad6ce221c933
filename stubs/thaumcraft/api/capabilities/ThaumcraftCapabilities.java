// Stand-in for Thaumcraft's ThaumcraftCapabilities (thaumcraft.api.capabilities.ThaumcraftCapabilities): hands out one knowledge object per player (kept while the player object lives) and answers research checks.
package thaumcraft.api.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategory;
import thaumcraft.api.research.ResearchEntry;

public class ThaumcraftCapabilities {
    /**
     * Knowledge is kept only in this map, lost once the player object is collected and never
     * saved, unlike Thaumcraft, which attaches it to the player as a capability stored with the
     * player's data.
     */
    private static final Map<EntityPlayer, IPlayerKnowledge> KNOWLEDGE = new WeakHashMap<>();

    public static synchronized IPlayerKnowledge getKnowledge(EntityPlayer player) {
        if (player == null) return null;
        IPlayerKnowledge knowledge = KNOWLEDGE.get(player);
        if (knowledge == null) {
            knowledge = new PlayerKnowledge();
            KNOWLEDGE.put(player, knowledge);
        }
        return knowledge;
    }

    /** True when every key is complete ("KEY@n": when stage n was reached). */
    public static boolean knowsResearchStrict(EntityPlayer player, String... research) {
        IPlayerKnowledge knowledge = getKnowledge(player);
        if (knowledge == null) return false;
        for (String key : research) {
            if (key.contains("@") ? !knowledge.isResearchKnown(key) : !knowledge.isResearchComplete(key)) return false;
        }
        return true;
    }

    private static final class PlayerKnowledge implements IPlayerKnowledge {
        private final Map<String, Integer> stages = new HashMap<>();
        private final Map<String, Integer> knowledge = new HashMap<>();

        @Override
        public boolean isResearchKnown(String research) {
            if (research == null) return false;
            int at = research.indexOf('@');
            if (at < 0) return stages.containsKey(research);
            return getResearchStage(research.substring(0, at)) >= Integer.parseInt(research.substring(at + 1));
        }

        @Override
        public boolean isResearchComplete(String research) {
            if (!isResearchKnown(research)) return false;
            ResearchEntry entry = ResearchCategories.getResearch(research);
            return entry == null || entry.getStages() == null || getResearchStage(research) > entry.getStages().length;
        }

        @Override
        public int getResearchStage(String research) {
            Integer stage = stages.get(research);
            return stage == null ? 0 : stage;
        }

        @Override
        public boolean addResearch(String research) {
            if (stages.containsKey(research)) return false;
            stages.put(research, 1);
            return true;
        }

        @Override
        public boolean setResearchStage(String research, int stage) {
            if (research == null || stage < 1) return false;
            stages.put(research, stage);
            return true;
        }

        @Override
        public int getKnowledge(EnumKnowledgeType type, ResearchCategory category) {
            return getKnowledgeRaw(type, category) / type.getProgression();
        }

        @Override
        public int getKnowledgeRaw(EnumKnowledgeType type, ResearchCategory category) {
            Integer raw = knowledge.get(knowledgeKey(type, category));
            return raw == null ? 0 : raw;
        }

        @Override
        public boolean addKnowledge(EnumKnowledgeType type, ResearchCategory category, int amount) {
            int total = getKnowledgeRaw(type, category) + amount;
            if (total < 0) return false;
            knowledge.put(knowledgeKey(type, category), total);
            return true;
        }

        @Override
        public void sync(EntityPlayerMP player) {
        }

        private static String knowledgeKey(EnumKnowledgeType type, ResearchCategory category) {
            return type.name() + "/" + (category == null ? "" : category.key);
        }
    }
}

// Stand-in for Thaumcraft's ResearchStage (thaumcraft.api.research.ResearchStage): what a research stage asks for: crafted recipes (by reference number), other research and knowledge.
package thaumcraft.api.research;

import thaumcraft.api.capabilities.IPlayerKnowledge;

public class ResearchStage {
    private final int[] craftReference;
    private final String[] research;
    private final Knowledge[] know;

    public ResearchStage(int[] craftReference, String[] research, Knowledge[] know) {
        this.craftReference = craftReference;
        this.research = research;
        this.know = know;
    }

    public int[] getCraftReference() {
        return craftReference;
    }

    public String[] getResearch() {
        return research;
    }

    public Knowledge[] getKnow() {
        return know;
    }

    /** Full units of knowledge of a type in a category. */
    public static class Knowledge {
        public final IPlayerKnowledge.EnumKnowledgeType type;
        public final ResearchCategory category;
        public final int amount;

        public Knowledge(IPlayerKnowledge.EnumKnowledgeType type, ResearchCategory category, int amount) {
            this.type = type;
            this.category = category;
            this.amount = amount;
        }
    }
}

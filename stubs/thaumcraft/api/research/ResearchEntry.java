// Stand-in for Thaumcraft's ResearchEntry (thaumcraft.api.research.ResearchEntry): one research: key, category, parent keys and stages.
package thaumcraft.api.research;

public class ResearchEntry {
    private final String key;
    private final String category;
    private final String[] parents;
    private final ResearchStage[] stages;

    public ResearchEntry(String key, String category, String[] parents, ResearchStage[] stages) {
        this.key = key;
        this.category = category;
        this.parents = parents;
        this.stages = stages;
    }

    public String getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }

    /** Parents without the "~" (hidden parent) mark. */
    public String[] getParentsStripped() {
        if (parents == null) return null;
        String[] out = new String[parents.length];
        for (int i = 0; i < parents.length; i++) out[i] = parents[i].startsWith("~") ? parents[i].substring(1) : parents[i];
        return out;
    }

    public ResearchStage[] getStages() {
        return stages;
    }
}

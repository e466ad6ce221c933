// Stand-in for Thaumcraft's ResearchCategories (thaumcraft.api.research.ResearchCategories): the registry of research categories and lookup of research entries across them.
package thaumcraft.api.research;

import java.util.LinkedHashMap;

import net.minecraft.util.ResourceLocation;

import thaumcraft.api.aspects.AspectList;

public class ResearchCategories {
    public static final LinkedHashMap<String, ResearchCategory> researchCategories = new LinkedHashMap<>();

    public static ResearchCategory getResearchCategory(String key) {
        return researchCategories.get(key);
    }

    /** An already registered key keeps its category, which is returned. */
    public static ResearchCategory registerCategory(String key, String researchKey, AspectList formula, ResourceLocation icon, ResourceLocation background) {
        ResearchCategory category = researchCategories.get(key);
        if (category == null) {
            category = new ResearchCategory(key, researchKey, formula, icon, background);
            researchCategories.put(key, category);
        }
        return category;
    }

    public static ResearchEntry getResearch(String key) {
        for (ResearchCategory category : researchCategories.values()) {
            ResearchEntry entry = category.research.get(key);
            if (entry != null) return entry;
        }
        return null;
    }
}

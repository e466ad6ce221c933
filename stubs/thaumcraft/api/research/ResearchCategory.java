// Stand-in for Thaumcraft's ResearchCategory (thaumcraft.api.research.ResearchCategory): a research book tab with its entries by key.
package thaumcraft.api.research;

import java.util.LinkedHashMap;

import net.minecraft.util.ResourceLocation;

import thaumcraft.api.aspects.AspectList;

public class ResearchCategory {
    public final String key;
    /** Research that unlocks the tab. */
    public final String researchKey;
    public final AspectList formula;
    public final ResourceLocation icon;
    public final ResourceLocation background;
    public final LinkedHashMap<String, ResearchEntry> research = new LinkedHashMap<>();

    public ResearchCategory(String key, String researchKey, AspectList formula, ResourceLocation icon, ResourceLocation background) {
        this.key = key;
        this.researchKey = researchKey;
        this.formula = formula;
        this.icon = icon;
        this.background = background;
    }
}

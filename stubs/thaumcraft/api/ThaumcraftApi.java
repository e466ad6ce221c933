// Stand-in for Thaumcraft's ThaumcraftApi (thaumcraft.api.ThaumcraftApi): the recipe catalogue (real recipes and multiblock blueprints, plus fake recipes shown only in the research book) and the internal method handler.
package thaumcraft.api;

import java.util.HashMap;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.crafting.Part;
import thaumcraft.api.internal.IInternalMethodHandler;
import thaumcraft.api.research.ResearchEvent;

public class ThaumcraftApi {
    private static final HashMap<ResourceLocation, Object> craftingRecipes = new HashMap<>();
    private static final HashMap<ResourceLocation, Object> craftingRecipesFake = new HashMap<>();

    static {
        // The launcher's report lists the aspects other mods added and the blueprints in the catalogue.
        net.minecraftforge.fml.launcher.StubLauncher.REPORTS.add(() -> {
            StringBuilder out = new StringBuilder("aspects added:");
            for (thaumcraft.api.aspects.Aspect a : thaumcraft.api.aspects.Aspect.aspects.values())
                if (!"thaumcraft".equals(a.getImage().getNamespace())) out.append(' ').append(a.getTag());
            out.append("\nblueprints:");
            for (java.util.Map.Entry<ResourceLocation, Object> e : craftingRecipes.entrySet())
                if (e.getValue() instanceof BluePrint) out.append(' ').append(e.getKey());
            return out.toString();
        });
    }

    public static IInternalMethodHandler internalMethods = (player, type, category, amount) -> {
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
        if (knowledge == null || MinecraftForge.EVENT_BUS.post(new ResearchEvent.Knowledge(player, type, category, amount))) {
            return false;
        }
        return knowledge.addKnowledge(type, category, amount);
    };

    public static HashMap<ResourceLocation, Object> getCraftingRecipes() {
        return craftingRecipes;
    }

    public static HashMap<ResourceLocation, Object> getCraftingRecipesFake() {
        return craftingRecipesFake;
    }

    /** A recipe shown in the research book only; nothing crafts it. */
    public static void addFakeCraftingRecipe(ResourceLocation registry, Object recipe) {
        craftingRecipesFake.put(registry, recipe);
    }

    public static void addMultiblockRecipeToCatalog(ResourceLocation registry, BluePrint blueprint) {
        craftingRecipes.put(registry, blueprint);
    }

    /** A multiblock's layout as [layer, top first][z][x] parts, with the research that shows it. */
    public static class BluePrint {
        private final String research;
        private final Part[][][] parts;
        private final ItemStack[] ingredientList;

        public BluePrint(String research, Part[][][] parts, ItemStack... ingredientList) {
            this.research = research;
            this.parts = parts;
            this.ingredientList = ingredientList;
        }

        public String getResearch() {
            return research;
        }

        public Part[][][] getParts() {
            return parts;
        }

    }
}

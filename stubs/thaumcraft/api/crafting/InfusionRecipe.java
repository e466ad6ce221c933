// Stand-in for Thaumcraft's InfusionRecipe (thaumcraft.api.crafting.InfusionRecipe): an infusion: central item, surrounding components, essentia and instability, unlocked by a research.
package thaumcraft.api.crafting;

import thaumcraft.api.aspects.AspectList;

public class InfusionRecipe {
    public final String research;
    public final Object recipeOutput;
    public final int instability;
    public final AspectList aspects;
    public final Object sourceInput;
    public final Object[] components;

    public InfusionRecipe(String research, Object outputResult, int inst, AspectList aspects, Object centralItem, Object... recipe) {
        this.research = research;
        this.recipeOutput = outputResult;
        this.instability = inst;
        this.aspects = aspects;
        // Kept as given; Thaumcraft turns the central item and the components into Ingredients.
        this.sourceInput = centralItem;
        this.components = recipe;
    }

    public String getResearch() {
        return research;
    }

    public Object getRecipeOutput() {
        return recipeOutput;
    }
}

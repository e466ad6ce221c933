/*
 * Presents a well recipe as a Thaumcraft infusion recipe with an empty aspect list so it can be
 * registered as a research preview. The first display input becomes the center item and the next
 * two the outer items; the source recipe is kept for lookup.
 */
package alrirex.thaumicattempts.data;

import java.util.List;

import net.minecraft.item.ItemStack;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;

/** A read-only research preview of the Anomaly Well's fixed shapeless recipe. */
public final class AnomalyWellResearchRecipe extends InfusionRecipe {
    private final AnomalyWellRecipe wellRecipe;

    public AnomalyWellResearchRecipe(AnomalyWellRecipe recipe) {
        super(recipe.getResearch(), recipe.getResult(), 0, new AspectList(),
                center(recipe), outer(recipe));
        this.wellRecipe = recipe;
    }

    public AnomalyWellRecipe getWellRecipe() { return wellRecipe; }

    /**
     * Needs at least one display input; the list is rebuilt on each call.
     */
    private static ItemStack center(AnomalyWellRecipe recipe) {
        List<ItemStack> inputs = recipe.getDisplayInputs();
        return inputs.get(0);
    }

    /**
     * Needs at least three display inputs, otherwise indexing throws; registration only builds
     * this for recipes totalling exactly three.
     */
    private static Object[] outer(AnomalyWellRecipe recipe) {
        List<ItemStack> inputs = recipe.getDisplayInputs();
        return new Object[]{inputs.get(1), inputs.get(2)};
    }
}

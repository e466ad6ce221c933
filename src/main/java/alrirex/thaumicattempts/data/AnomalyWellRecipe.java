/*
 * Holds one well recipe: ingredients, each an item with metadata or a wildcard, a count and a
 * minimum Paradoxum, plus a copy of the result. The total input count is summed once at
 * construction and used both to size the preview list and as a quick reject in matching. Matching
 * treats the inputs as a pool of item units that the ingredients must use up exactly. The preview
 * list expands each ingredient into single-item stacks.
 */
package alrirex.thaumicattempts.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;

import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;

/** Immutable well recipe loaded from the recipes JSON file. */
public final class AnomalyWellRecipe {
    private final String id;
    private final String research;
    private final List<Ingredient> ingredients;
    private final ItemStack result;
    private final int inputCount;

    AnomalyWellRecipe(String id, String research, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.research = research;
        // Copies the caller's list so later changes to it do not reach the recipe.
        this.ingredients = Collections.unmodifiableList(new ArrayList<Ingredient>(ingredients));
        this.result = result.func_77946_l();
        // Sum of all ingredient counts, e.g. counts 2 and 1 give 3.
        int count = 0;
        for (Ingredient ingredient : ingredients) count += ingredient.count;
        this.inputCount = count;
    }

    public String getId() { return id; }
    public String getResearch() { return research; }

    public List<ItemStack> getDisplayInputs() {
        List<ItemStack> display = new ArrayList<ItemStack>(inputCount);
        for (Ingredient ingredient : ingredients) {
            for (int i = 0; i < ingredient.count; i++) {
                // A wildcard ingredient is shown with metadata 0, because a stack needs one
                // concrete value.
                ItemStack stack = new ItemStack(ingredient.item, 1,
                        ingredient.metadata == OreDictionary.WILDCARD_VALUE ? 0 : ingredient.metadata);
                // The preview stack carries the minimum Paradoxum so the display shows the
                // required amount.
                if (ingredient.minParadoxum > 0) ParadoxumContainer.add(stack, ingredient.minParadoxum);
                display.add(stack);
            }
        }
        return display;
    }

    public int getInputCount() { return inputCount; }
    public ItemStack getResult() { return result.func_77946_l(); }

    /**
     * First the total unit count of non-empty stacks must equal inputCount. Then each ingredient,
     * in list order, takes units from the first matching stacks that still have some left.
     * Example: inputs [A×2, B×1] with ingredients A×2 and B×1 give a total of 3; A takes 2 from
     * slot 0 and B takes 1 from slot 1, leaving all zero, so the result is true.
     */
    public boolean matches(List<ItemStack> inputs) {
        int nonEmpty = 0;
        for (ItemStack stack : inputs) if (stack != null && !stack.func_190926_b()) nonEmpty += stack.func_190916_E();
        if (nonEmpty != inputCount) return false;
        int[] remaining = new int[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            ItemStack stack = inputs.get(i);
            remaining[i] = stack == null || stack.func_190926_b() ? 0 : stack.func_190916_E();
        }
        for (Ingredient ingredient : ingredients) {
            int needed = ingredient.count;
            for (int i = 0; i < inputs.size() && needed > 0; i++) {
                ItemStack candidate = inputs.get(i);
                if (remaining[i] <= 0 || !ingredient.matches(candidate)) continue;
                int used = Math.min(needed, remaining[i]);
                remaining[i] -= used;
                needed -= used;
            }
            if (needed > 0) return false;
        }
        // Every input unit must have been claimed by some ingredient.
        for (int left : remaining) if (left != 0) return false;
        return true;
    }

    static final class Ingredient {
        private final Item item;
        private final int metadata;
        private final int count;
        private final int minParadoxum;
        Ingredient(Item item, int metadata, int count, int minParadoxum) {
            this.item = item;
            this.metadata = metadata;
            this.count = count;
            this.minParadoxum = minParadoxum;
        }

        private boolean matches(ItemStack stack) {
            // Fails for null or empty stacks, a different item, or a metadata mismatch unless the
            // ingredient's metadata is the wildcard.
            if (stack == null || stack.func_190926_b() || stack.func_77973_b() != item
                    || metadata != OreDictionary.WILDCARD_VALUE && stack.func_77960_j() != metadata) return false;
            // The Paradoxum check applies only when the minimum is positive; it then needs the
            // aspect to be registered and a stored amount of at least the minimum.
            if (minParadoxum <= 0) return true;
            return TAAspects.PARADOXUM != null
                    && ParadoxumContainer.getStored(stack) >= minParadoxum;
        }
    }
}

/*
 * Loads the well recipes from a bundled JSON resource when register is called. Each valid
 * three-input recipe is registered with Thaumcraft as a fake crafting recipe for research display.
 * All accepted recipes are published as an unmodifiable list, which findMatch and all read. Errors
 * in one entry are logged and that entry is skipped. A missing file leaves the list empty.
 */
package alrirex.thaumicattempts.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.JsonUtils;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.oredict.OreDictionary;

import thaumcraft.api.ThaumcraftApi;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.data.research.TAResearchScans;

public final class TAAnomalyWellRecipes {
    private static final String RESOURCE_PATH =
            "/assets/thaumicattempts/anomaly_well/anomaly_well_recipes.json";
    /**
     * Every accepted recipe must total exactly this many input units, which also matches the three
     * inputs the preview recipe reads.
     */
    private static final int WELL_SLOT_COUNT = 3;
    /**
     * Empty until register runs, after which it is replaced as a whole.
     */
    private static List<AnomalyWellRecipe> recipes = Collections.emptyList();

    private TAAnomalyWellRecipes() {
    }

    public static void register() {
        List<AnomalyWellRecipe> loaded = new ArrayList<AnomalyWellRecipe>();
        try (InputStream in = TAAnomalyWellRecipes.class.getResourceAsStream(RESOURCE_PATH)) {
            if (in == null) {
                ThaumicAttempts.LOGGER.error("[TA] Anomaly well recipes file not found: {}",
                        RESOURCE_PATH);
                recipes = Collections.emptyList();
                return;
            }
            JsonObject root = new JsonParser().parse(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray entries = JsonUtils.func_151214_t(root, "recipes");
            // Each entry has its own try, so one bad entry does not stop the rest.
            for (JsonElement element : entries) {
                try {
                    AnomalyWellRecipe recipe = parseRecipe(element.getAsJsonObject());
                    // Checked after parsing because the total comes from the summed counts; for
                    // example, ingredient counts 2 and 2 give 4, and that recipe is skipped.
                    if (recipe.getInputCount() != WELL_SLOT_COUNT) {
                        ThaumicAttempts.LOGGER.warn(
                                "[TA] Skipping anomaly well recipe '{}': expected exactly {} input items, got {}",
                                recipe.getId(), WELL_SLOT_COUNT,
                                recipe.getInputCount());
                        continue;
                    }
                    ThaumcraftApi.addFakeCraftingRecipe(
                            new ResourceLocation("thaumicattempts",
                                    "anomaly_well_" + recipe.getId()),
                            new AnomalyWellResearchRecipe(recipe));
                    loaded.add(recipe);
                } catch (Exception recipeError) {
                    ThaumicAttempts.LOGGER.error(
                            "[TA] Skipping invalid anomaly well recipe: {}", element, recipeError);
                }
            }
        } catch (Exception e) {
            ThaumicAttempts.LOGGER.error("[TA] Failed to load anomaly well recipes from {}",
                    RESOURCE_PATH, e);
        }
        recipes = Collections.unmodifiableList(loaded);
        ThaumicAttempts.LOGGER.info("[TA] Loaded {} anomaly well recipes from {}",
                recipes.size(), RESOURCE_PATH);
    }

    /**
     * Requires an id; research falls back to the laboratory entry. Ingredient count defaults to 1
     * and min_paradoxum to 0. The result count defaults to 1 and its meta to 0. Any invalid value
     * throws, and register catches it.
     */
    private static AnomalyWellRecipe parseRecipe(JsonObject object) {
        String id = JsonUtils.func_151200_h(object, "id");
        String research = JsonUtils.func_151219_a(object, "research", TAResearchScans.LABORATORY_INFO);
        if (id.isEmpty() || research.isEmpty()) throw new IllegalArgumentException("Recipe id and research key must not be empty");
        JsonArray ingredientsJson = JsonUtils.func_151214_t(object, "ingredients");
        List<AnomalyWellRecipe.Ingredient> ingredients = new ArrayList<AnomalyWellRecipe.Ingredient>();
        for (JsonElement element : ingredientsJson) {
            JsonObject ingredientJson = element.getAsJsonObject();
            Item item = getItem(JsonUtils.func_151200_h(ingredientJson, "item"));
            // When meta is omitted the ingredient uses the wildcard and accepts any metadata.
            int metadata = ingredientJson.has("meta")
                    ? JsonUtils.func_151203_m(ingredientJson, "meta")
                    : OreDictionary.WILDCARD_VALUE;
            int count = JsonUtils.func_151208_a(ingredientJson, "count", 1);
            int minParadoxum = JsonUtils.func_151208_a(ingredientJson, "min_paradoxum", 0);
            if (count <= 0) throw new IllegalArgumentException("Ingredient count must be positive");
            if (minParadoxum < 0) throw new IllegalArgumentException("Minimum Paradoxum must not be negative");
            ingredients.add(new AnomalyWellRecipe.Ingredient(item, metadata, count, minParadoxum));
        }

        JsonObject resultJson = JsonUtils.func_152754_s(object, "result");
        Item resultItem = getItem(JsonUtils.func_151200_h(resultJson, "item"));
        int resultCount = JsonUtils.func_151208_a(resultJson, "count", 1);
        int resultMeta = JsonUtils.func_151208_a(resultJson, "meta", 0);
        if (resultCount <= 0) throw new IllegalArgumentException("Result count must be positive");

        return new AnomalyWellRecipe(id, research, ingredients,
                new ItemStack(resultItem, resultCount, resultMeta));
    }

    /**
     * Throws for an unregistered id instead of returning null, so the whole recipe is rejected.
     */
    private static Item getItem(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item: " + id);
        return item;
    }

    /**
     * Recipes are tried in file order and the first match wins; returns null when none match or
     * before anything is loaded.
     */
    @Nullable
    public static AnomalyWellRecipe findMatch(List<ItemStack> inputs) {
        for (AnomalyWellRecipe recipe : recipes) if (recipe.matches(inputs)) return recipe;
        return null;
    }

    /**
     * Returns the shared unmodifiable list itself.
     */
    public static List<AnomalyWellRecipe> all() {
        return recipes;
    }
}

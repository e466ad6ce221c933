package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.data.AnomalyWellResearchRecipe;
import alrirex.thaumicattempts.data.TAAnomalyWellRecipes;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

/** Loading the well's recipes file, the research book previews and the Paradoxum minimum. */
class AnomalyWellRecipesTest {
    @Test
    void badEntriesAreSkippedWithALogLineWhileTheRestLoad() throws Exception {
        new TestWorld();
        String ember = "{'item':'thaumicattempts:rift_ember','count':";
        String json = "{'recipes':[" + entry("two", ember + "2}") + "," + entry("unknown", "{'item':'minecraft:nothing','count':3}") + ","
                + entry("ok", ember + "3}") + "," + entry("", ember + "3}") + "," + entry("zero", ember + "0}," + ember + "3}") + ","
                + entry("negative", "{'item':'thaumicattempts:rift_ametist','count':3,'min_paradoxum':-1}") + "]}";
        List<String> log = new ArrayList<>();
        List<?> loaded = loadFrom(json, log);
        assertEquals(1, loaded.size());
        assertEquals("ok", loaded.get(0).getClass().getMethod("getId").invoke(loaded.get(0)));
        assertEquals(5, log.stream().filter(l -> l.startsWith("[TA] Skipping")).count(), log.toString());
        assertTrue(log.get(0).contains("'two': expected exactly 3 input items, got 2"), log.get(0));
        assertTrue(ThaumcraftApi.getCraftingRecipesFake().containsKey(new ResourceLocation("thaumicattempts", "anomaly_well_ok")));
        assertFalse(ThaumcraftApi.getCraftingRecipesFake().containsKey(new ResourceLocation("thaumicattempts", "anomaly_well_two")));
    }

    @Test
    void shippedRecipesLoadShowInTheBookAndCheckTheParadoxumMinimum() {
        TestWorld t = new TestWorld();
        assertEquals(2, TAAnomalyWellRecipes.all().size());
        AnomalyWellResearchRecipe preview = (AnomalyWellResearchRecipe) ThaumcraftApi.getCraftingRecipesFake()
                .get(new ResourceLocation("thaumicattempts", "anomaly_well_paradox_core"));
        assertEquals("!TA_ANOMALY_LABORATORY_INFO", preview.getResearch());
        assertEquals(ModBlocksItems.PARADOX_CORE, ((ItemStack) preview.getRecipeOutput()).getItem());
        ItemStack centre = (ItemStack) preview.sourceInput;
        assertEquals(250, ParadoxumContainer.getStored(centre));
        assertEquals(Items.NETHER_STAR, ((ItemStack) preview.components[1]).getItem());
        t.player.setPosition(10.5, 64, 0.5);
        TileAnomalyWell well = AnomalyWellTest.placeWell(t);
        for (int stored : new int[]{249, 250}) {
            for (int i = 0; i < 2; i++) {
                ItemStack ametist = new ItemStack(ModBlocksItems.RIFT_AMETIST);
                ParadoxumContainer.add(ametist, stored);
                AnomalyWellTest.clickWith(t, ametist);
            }
            AnomalyWellTest.clickWith(t, new ItemStack(Items.NETHER_STAR));
            t.tick(40);
        }
        assertEquals(1, AnomalyWellTest.results(t).size());
        assertEquals(ModBlocksItems.PARADOX_CORE, AnomalyWellTest.results(t).get(0).getItem().getItem());
        assertEquals(9, well.getCharges());
    }

    static String entry(String id, String ingredients) {
        return "{'id':'" + id + "','ingredients':[" + ingredients + "],'result':{'item':'minecraft:nether_star'}}";
    }

    /** Runs the mod's loader on another recipes file: its classes are loaded anew by a loader that serves that file. */
    static List<?> loadFrom(String json, List<String> log) throws Exception {
        ClassLoader parent = TAAnomalyWellRecipes.class.getClassLoader();
        ClassLoader child = new ClassLoader(parent) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("alrirex.thaumicattempts.data.") || !name.contains("AnomalyWell")) return super.loadClass(name, resolve);
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    byte[] bytes = Files.readAllBytes(Paths.get(parent.getResource(name.replace('.', '/') + ".class").toURI()));
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            @Override public InputStream getResourceAsStream(String name) {
                return name.endsWith("anomaly_well_recipes.json") ? new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)) : super.getResourceAsStream(name);
            }
        };
        Logger logger = (Logger) ThaumicAttempts.LOGGER;
        AbstractAppender appender = new AbstractAppender("anomaly-test", null, (Layout<? extends Serializable>) null) {
            @Override public void append(LogEvent event) { log.add(event.getMessage().getFormattedMessage()); }
        };
        appender.start();
        logger.addAppender(appender);
        try {
            Class<?> type = child.loadClass(TAAnomalyWellRecipes.class.getName());
            type.getMethod("register").invoke(null);
            return (List<?>) type.getMethod("all").invoke(null);
        } finally {
            logger.removeAppender(appender);
        }
    }
}

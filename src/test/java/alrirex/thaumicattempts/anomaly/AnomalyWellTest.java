/*
 * Tests the anomaly well: placement and its ring of collision parts, one input taken per click,
 * crafting from three inputs into a floating result the player picks up, charges spent per craft
 * and regained only while linked, and recipe loading. For loading, the recipe classes are
 * redefined in a child class loader that serves a substitute recipes JSON, with a log4j appender
 * collecting skip messages. The shipped recipes are then checked in the book preview and against
 * the Paradoxum minimum by crafting with stored amounts just under and at it.
 */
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
import java.util.UUID;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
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
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.EntityAnomalyWellResult;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

/** The anomaly well: taking items, crafting, charges, its recipes file and the Paradoxum minimum. */
class AnomalyWellTest {
    static final BlockPos WELL = new BlockPos(0, 64, 0);

    /** Places a block of the mod by its item on a jasper floor. */
    static void placeOnFloor(TestWorld t, net.minecraft.block.Block block, BlockPos pos) {
        // The floor goes in first, and the block is placed through its item, so the item's
        // placement rules run. The assertion proves the placement held.
        t.world.setBlockState(pos.down(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        t.place(new ItemStack(Item.getItemFromBlock(block)), pos);
        assertEquals(block, t.world.getBlockState(pos).getBlock());
    }

    static TileAnomalyWell placeWell(TestWorld t) {
        placeOnFloor(t, TABlocks.ANOMALY_WELL, WELL);
        // One tick lets the well set up before its tile is fetched.
        t.tick(1);
        return (TileAnomalyWell) t.world.getTileEntity(WELL);
    }

    static EnumActionResult clickWith(TestWorld t, ItemStack stack) {
        t.player.func_184611_a(EnumHand.MAIN_HAND, stack);
        return t.click(WELL);
    }

    static int collisionParts(TestWorld t) {
        int n = 0;
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                if (t.world.getBlockState(WELL.add(x, 0, z)).getBlock() == TABlocks.ANOMALY_WELL_COLLISION) n++;
        return n;
    }

    static List<EntityAnomalyWellResult> results(TestWorld t) {
        return t.world.func_72872_a(EntityAnomalyWellResult.class, new AxisAlignedBB(WELL).grow(3));
    }

    @Test
    void wellTakesOneItemAClickAndItsPartsComeAndGo() {
        TestWorld t = new TestWorld();
        TileAnomalyWell well = placeWell(t);
        assertEquals(24, collisionParts(t));

        ItemStack embers = new ItemStack(ModBlocksItems.RIFT_EMBER, 5);
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, embers));
        // One click takes one item, so 5 becomes 4 in survival.
        assertEquals(4, embers.getCount());
        assertEquals(ModBlocksItems.RIFT_EMBER, well.getInputStack(0).getItem());
        assertTrue(well.getInputStack(1).isEmpty());
        // The harvest fails outside creative mode, so the test switches to creative to break the
        // well.
        assertFalse(t.hands.tryHarvestBlock(WELL), "unbreakable outside creative mode");

        t.player.capabilities.setCreativeMode(true);
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, embers));
        // In creative the count stays at 4, yet the next slot still fills.
        assertEquals(4, embers.getCount());
        assertEquals(ModBlocksItems.RIFT_EMBER, well.getInputStack(1).getItem());

        assertEquals(EnumActionResult.PASS, clickWith(t, ItemStack.EMPTY));
        assertTrue(well.getInputStack(2).isEmpty());

        assertTrue(t.hands.tryHarvestBlock(WELL));
        // Breaking the well removes all 24 collision parts.
        assertEquals(0, collisionParts(t));
    }

    @Test
    void threeMatchingInputsCraftAfter32TicksAndTheResultFloatsUntilPickedUp() {
        TestWorld t = new TestWorld();
        // x 1.5 puts the player next to the well, where the floating result can later reach them.
        t.player.setPosition(1.5, 64, 0.5);
        TileAnomalyWell well = placeWell(t);
        clickWith(t, new ItemStack(ModBlocksItems.RIFT_EMBER, 2));
        // Feeds whatever is left in the hand, which is the second ember.
        clickWith(t, t.player.func_184614_ca());
        clickWith(t, new ItemStack(ModBlocksItems.RIFT_AMETIST));
        assertTrue(t.player.func_184614_ca().isEmpty());
        t.tick(30);
        assertTrue(results(t).isEmpty());
        assertFalse(well.getInputStack(2).isEmpty());
        // Nothing appears after 30 ticks, and on the 31st tick the inputs are used, one charge
        // goes (10 to 9), and the result appears.
        t.tick(1);
        assertTrue(well.getInputStack(0).isEmpty());
        assertEquals(9, well.getCharges());
        List<EntityAnomalyWellResult> out = results(t);
        assertEquals(1, out.size());
        EntityAnomalyWellResult result = out.get(0);
        assertEquals(ModBlocksItems.RIFT_BRILIANT, result.getItem().getItem());
        // Floats one block above the well's y of 64, plus 0.15.
        assertEquals(65.15, result.posY, 1e-9);

        result.motionX = result.field_70159_w = 0.3;
        t.tick(19);
        // After the push, the result is back at x 0.5 above the well with its motion cleared.
        assertEquals(0.5, result.posX, 1e-9);
        assertEquals(0.0, result.field_70159_w);
        assertFalse(result.isDead, "the player touches it, but the pickup delay runs");
        t.tick(1);
        // Pickup happens only on the 20th tick, once the delay has run out.
        assertTrue(result.isDead);
        assertTrue(t.player.inventory.mainInventory.stream().anyMatch(s -> s.getItem() == ModBlocksItems.RIFT_BRILIANT));
    }

    @Test
    void noMatchUsesTheInputsUpAndNoChargeNoResult() {
        TestWorld t = new TestWorld();
        TileAnomalyWell well = placeWell(t);
        for (int i = 0; i < 3; i++) clickWith(t, new ItemStack(ModBlocksItems.STORAGE_BELL));
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, new ItemStack(ModBlocksItems.STORAGE_BELL)));
        // The fourth click reports SUCCESS yet takes nothing, so the held bell stays at 1.
        assertEquals(1, t.player.func_184614_ca().getCount(), "a full well takes nothing");
        t.tick(40);
        assertTrue(well.getInputStack(0).isEmpty());
        assertTrue(results(t).isEmpty());
        // The unmatched inputs are used up without a result and without spending a charge.
        assertEquals(10, well.getCharges());
    }

    @Test
    void chargesRegainOnlyWhileLinked() {
        TestWorld t = new TestWorld();
        t.player.setPosition(10.5, 64, 0.5);
        TileAnomalyWell well = placeWell(t);
        UUID anomaly = UUID.randomUUID();
        // Linking to a laboratory anomaly with 3 sets a maximum of 6 charges.
        well.initializeLaboratory(anomaly, 3);
        assertEquals(6, well.getMaxCharges());
        for (int craft = 0; craft < 7; craft++) {
            for (int i = 0; i < 2; i++) clickWith(t, new ItemStack(ModBlocksItems.RIFT_EMBER));
            clickWith(t, new ItemStack(ModBlocksItems.RIFT_AMETIST));
            t.tick(40);
        }
        assertEquals(0, well.getCharges());
        // Six crafts spend all 6 charges, and the seventh finds none and makes nothing.
        assertEquals(6, results(t).size(), "the seventh craft had no charge left");
        t.tick(12100);
        assertTrue(well.getCharges() >= 1);
        assertEquals(6, results(t).size(), "results never despawn");

        well.disableRegeneration(UUID.randomUUID());
        // Disabling with an unrelated id leaves the link alone. Only the linked id stops
        // regeneration, so the count stays fixed after that.
        assertTrue(well.isLinkedTo(anomaly));
        well.disableRegeneration(anomaly);
        int charges = well.getCharges();
        t.tick(12100);
        assertEquals(charges, well.getCharges());
    }

    @Test
    void badEntriesAreSkippedWithALogLineWhileTheRestLoad() throws Exception {
        new TestWorld();
        String ember = "{'item':'thaumicattempts:rift_ember','count':";
        // Six entries: two inputs, an unknown item, a valid one, an empty id, a zero count, and a
        // negative Paradoxum minimum. Only 'ok' should load, and the other five each log a skip
        // line.
        String json = "{'recipes':[" + entry("two", ember + "2}") + "," + entry("unknown", "{'item':'minecraft:nothing','count':3}") + ","
                + entry("ok", ember + "3}") + "," + entry("", ember + "3}") + "," + entry("zero", ember + "0}," + ember + "3}") + ","
                + entry("negative", "{'item':'thaumicattempts:rift_ametist','count':3,'min_paradoxum':-1}") + "]}";
        List<String> log = new ArrayList<>();
        List<?> loaded = loadFrom(json, log);
        assertEquals(1, loaded.size());
        // Reflection is needed because the loaded classes come from the child loader and are not
        // the test's own types.
        assertEquals("ok", loaded.get(0).getClass().getMethod("getId").invoke(loaded.get(0)));
        assertEquals(5, log.stream().filter(l -> l.startsWith("[TA] Skipping")).count(), log.toString());
        assertTrue(log.get(0).contains("'two': expected exactly 3 input items, got 2"), log.get(0));
        // A loaded entry is registered for the book as anomaly_well_ plus its id, while a skipped
        // one is not.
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
        // The preview's source input carries exactly the 250 Paradoxum the recipe requires.
        assertEquals(250, ParadoxumContainer.getStored((ItemStack) preview.sourceInput));
        assertEquals(Items.NETHER_STAR, ((ItemStack) preview.components[1]).getItem());
        t.player.setPosition(10.5, 64, 0.5);
        TileAnomalyWell well = placeWell(t);
        // Two ametists storing 249 fail the minimum and 250 passes. That gives one result in all
        // and only one charge spent (10 to 9).
        for (int stored : new int[]{249, 250}) {
            for (int i = 0; i < 2; i++) {
                ItemStack ametist = new ItemStack(ModBlocksItems.RIFT_AMETIST);
                ParadoxumContainer.add(ametist, stored);
                clickWith(t, ametist);
            }
            clickWith(t, new ItemStack(Items.NETHER_STAR));
            t.tick(40);
        }
        assertEquals(1, results(t).size());
        assertEquals(ModBlocksItems.PARADOX_CORE, results(t).get(0).getItem().getItem());
        assertEquals(9, well.getCharges());
    }

    static String entry(String id, String ingredients) {
        // JSON with single quotes; every entry shares the nether star result, so only the id and
        // ingredients vary.
        return "{'id':'" + id + "','ingredients':[" + ingredients + "],'result':{'item':'minecraft:nether_star'}}";
    }

    /** Runs the mod's loader on another recipes file: its classes are loaded anew by a loader that serves that file. */
    static List<?> loadFrom(String json, List<String> log) throws Exception {
        ClassLoader parent = TAAnomalyWellRecipes.class.getClassLoader();
        ClassLoader child = new ClassLoader(parent) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only the mod's data classes with AnomalyWell in the name are redefined here, so
                // they load through this loader and receive the substitute file. All other classes
                // come from the parent.
                if (!name.startsWith("alrirex.thaumicattempts.data.") || !name.contains("AnomalyWell")) return super.loadClass(name, resolve);
                Class<?> c = findLoadedClass(name);
                if (c != null) return c;
                try {
                    // Reads the compiled class bytes from the parent's resources and defines them
                    // in this loader, so their static state starts empty.
                    byte[] bytes = Files.readAllBytes(Paths.get(parent.getResource(name.replace('.', '/') + ".class").toURI()));
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            @Override public InputStream getResourceAsStream(String name) {
                // Serves the test JSON for the recipes file and defers every other resource to the
                // parent.
                return name.endsWith("anomaly_well_recipes.json") ? new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)) : super.getResourceAsStream(name);
            }
        };
        Logger logger = (Logger) ThaumicAttempts.LOGGER;
        // Collects each formatted log message in the caller's list while the loader runs.
        AbstractAppender appender = new AbstractAppender("anomaly-test", null, (Layout<? extends Serializable>) null) {
            @Override public void append(LogEvent event) { log.add(event.getMessage().getFormattedMessage()); }
        };
        // The appender is started before it is attached, and it is removed in finally so it cannot
        // collect messages from later tests.
        appender.start();
        logger.addAppender(appender);
        try {
            Class<?> type = child.loadClass(TAAnomalyWellRecipes.class.getName());
            // register reads the served file and all returns what loaded, both called on the
            // child-loaded class.
            type.getMethod("register").invoke(null);
            return (List<?>) type.getMethod("all").invoke(null);
        } finally {
            logger.removeAppender(appender);
        }
    }
}

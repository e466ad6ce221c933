/*
 * Tests thaumometer scans against a TestWorld: the anomaly archive's deciphering, the well's
 * laboratory info from a ray along the player's view, the monolith and pedestal, and scans of
 * thrown items. The archive is driven by the interact message a client would send: the first scan
 * gives its info research, a theory comes only once pickaxe interactions have hidden every panel,
 * and a cooldown then follows. The well and block scans depend on the player's yaw and pitch,
 * which scan sets before each use.
 */
package alrirex.thaumicattempts.research;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import org.junit.jupiter.api.Test;

import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.data.research.TAResearchScans;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.net.msg.C2S_AnomalyArchiveInteract;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/** Thaumometer scans: the anomaly archive's deciphering, the well, the monolith and pedestal, and the item scans. */
class ResearchScanTest {
    /**
     * With yaw 0 and pitch 0 the player faces along +z, where the archive stands; archive() sets
     * exactly that view before each message.
     */
    static final BlockPos ARCHIVE = new BlockPos(0, 64, 4);

    static boolean knows(EntityPlayer player, String key) {
        return ThaumcraftCapabilities.getKnowledge(player).isResearchKnown(key);
    }

    /**
     * Returns null when no message has been shown yet; otherwise the translation key of the newest
     * one, which the cast assumes is a TextComponentTranslation.
     */
    static String lastStatus(EntityPlayer player) {
        return player.statusMessages.isEmpty() ? null
                : ((TextComponentTranslation) player.statusMessages.get(player.statusMessages.size() - 1)).getKey();
    }

    /** Uses the thaumometer while looking at yaw/pitch. */
    static void scan(TestWorld t, float yaw, float pitch) {
        // The view is set before the use because the scan follows the player's line of sight.
        t.player.rotationYaw = yaw;
        t.player.rotationPitch = pitch;
        ItemStack thaumometer = new ItemStack(ItemsTC.thaumometer);
        t.player.func_184611_a(EnumHand.MAIN_HAND, thaumometer);
        t.hands.processRightClick(t.player, t.world, thaumometer, EnumHand.MAIN_HAND);
    }

    /** What the client sends when the player uses a thaumometer (scan) or a pickaxe on the archive it looks at. */
    static void archive(TestWorld t, boolean scan) {
        t.player.rotationYaw = 0.0F;
        t.player.rotationPitch = 0.0F;
        // The held item matches the scan flag: a thaumometer for a scan, a pickaxe built with
        // func_77656_e(100) for a panel interaction.
        t.player.func_184611_a(EnumHand.MAIN_HAND, scan ? new ItemStack(ItemsTC.thaumometer) : new ItemStack(new ItemPickaxe().func_77656_e(100)));
        ThaumicAttempts.NET.sendToServer(new C2S_AnomalyArchiveInteract(ARCHIVE, scan));
    }

    static TileAnomalyArchive hideAllPanels(TestWorld t) {
        TileAnomalyArchive tile = (TileAnomalyArchive) t.world.getTileEntity(ARCHIVE);
        // Stops as soon as no panel is visible; if 20 interactions are not enough, the assertion
        // below fails rather than looping on.
        for (int i = 0; i < 20 && tile.hasAnyVisibleBone(); i++) archive(t, false);
        assertFalse(tile.hasAnyVisibleBone());
        return tile;
    }

    @Test
    void archiveGivesItsInfoThenATheoryOncePanelsAreHidden() {
        TestWorld t = new TestWorld();
        t.world.setBlockState(ARCHIVE, TABlocks.ANOMALY_ARCHIVE.getDefaultState());
        // The first scan gives ARCHIVE_INFO and deciphers nothing.
        archive(t, true);
        assertTrue(knows(t.player, TAResearchScans.ARCHIVE_INFO));
        assertEquals(0, ResearchParadoxTest.theories(t.player), "the introduction deciphers nothing");
        archive(t, true);
        assertEquals(0, ResearchParadoxTest.theories(t.player), "panels still showing");
        TileAnomalyArchive tile = hideAllPanels(t);
        // With every panel hidden, one scan gives one theory, shows the success status and puts
        // deciphering on cooldown.
        archive(t, true);
        assertEquals(1, ResearchParadoxTest.theories(t.player));
        assertEquals("thaumicattempts.archive_scan.success", lastStatus(t.player));
        assertTrue(tile.isDecipheringOnCooldown());
        // A further scan in the same cycle gives nothing.
        archive(t, true);
        assertEquals(1, ResearchParadoxTest.theories(t.player), "the cycle is used up");
    }

    @Test
    void aCycleReArmedDuringTheCooldownSaysSoAndGivesNothing() {
        TestWorld t = new TestWorld();
        t.world.setBlockState(ARCHIVE, TABlocks.ANOMALY_ARCHIVE.getDefaultState());
        // The archive is linked to a live anomaly six blocks above it, and the loop below waits on
        // that link for a panel to grow back.
        EntityFluxAnomalyBurst anomaly = new EntityFluxAnomalyBurst(t.world, ARCHIVE.up(6), FluxAnomalyTier.values()[0]);
        t.world.spawnEntity(anomaly);
        ((TileAnomalyArchive) t.world.getTileEntity(ARCHIVE)).linkToAnomaly(anomaly.getAnomalyId());
        archive(t, true);
        TileAnomalyArchive tile = hideAllPanels(t);
        // 8000 ticks pass before the first deciphering, which is then expected to give the first
        // theory.
        t.tick(8000);
        archive(t, true);
        assertEquals(1, ResearchParadoxTest.theories(t.player));
        // Waits one tick at a time, at most 4100, for a panel to reappear, which must leave a new
        // cycle ready.
        for (int i = 0; i < 4100 && !tile.hasAnyVisibleBone(); i++) t.tick(1);
        assertTrue(tile.isDecipherCycleReady(), "a panel grew back");
        hideAllPanels(t);
        archive(t, true);
        // A cycle re-armed while the cooldown still runs reports the cooldown status and adds no
        // theory.
        assertEquals("thaumicattempts.archive_scan.cooldown", lastStatus(t.player));
        assertEquals(1, ResearchParadoxTest.theories(t.player));
        // After 7200 more ticks the same steps give the second theory.
        t.tick(7200);
        hideAllPanels(t);
        archive(t, true);
        assertEquals(2, ResearchParadoxTest.theories(t.player));
    }

    /** A floor at y 63 and the well's controller at (1, 64, 5), its collision ring in place. */
    static TestWorld wellWorld() {
        // A 9 by 11 floor of jasper at y 63 gives the ray below a surface to land on.
        TestWorld t = new TestWorld();
        for (int x = -3; x <= 5; x++)
            for (int z = 0; z <= 10; z++) t.world.setBlockState(new BlockPos(x, 63, z), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        t.world.setBlockState(new BlockPos(1, 64, 5), TABlocks.ANOMALY_WELL.getDefaultState());
        // One tick lets the well place its collision ring, which the assertion checks at (0, 64,
        // 4).
        t.tick(1);
        assertSame(TABlocks.ANOMALY_WELL_COLLISION, t.world.getBlockState(new BlockPos(0, 64, 4)).getBlock());
        return t;
    }

    @Test
    void lookingThroughTheWellsModelGivesTheLaboratoryInfo() {
        TestWorld t = wellWorld();
        // The ray crosses the model's rim over x = 0.5 and lands on the floor at z = 6, missing the controller cell.
        scan(t, 0.0F, 16.41F);
        assertTrue(knows(t.player, TAResearchScans.LABORATORY_INFO));
    }

    @Test
    void theWellsControllerCountsAndWallsOrLookingAwayDoNot() {
        TestWorld t = wellWorld();
        // Yaw 180 faces along -z, away from the well.
        scan(t, 180.0F, 16.41F);
        assertFalse(knows(t.player, TAResearchScans.LABORATORY_INFO), "looking away");
        // A block at (0, 64, 3), between the player and the model, stops the ray short of it.
        t.world.setBlockState(new BlockPos(0, 64, 3), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        scan(t, 0.0F, 16.41F);
        assertFalse(knows(t.player, TAResearchScans.LABORATORY_INFO), "a wall before the model");
        // At x 1.5 the same view runs along the controller's own column, so the ray meets it
        // directly.
        t.player.setPosition(1.5, 64, 0.5);
        scan(t, 0.0F, 16.41F);
        assertTrue(knows(t.player, TAResearchScans.LABORATORY_INFO), "aimed at the controller");
    }

    @Test
    void monolithAndStrangePedestalGiveTheMonolithInfo() {
        // Each block is checked in a fresh world so that research from the first cannot satisfy
        // the second.
        for (net.minecraft.block.Block block : new net.minecraft.block.Block[]{TABlocks.ANOMALOUS_MONOLITH, TABlocks.STRANGE_PEDESTAL}) {
            TestWorld t = new TestWorld();
            // The block is three blocks ahead at y 65, where a level view meets it.
            t.world.setBlockState(new BlockPos(0, 65, 3), block.getDefaultState());
            scan(t, 0.0F, 0.0F);
            assertTrue(knows(t.player, TAResearchScans.MONOLITH_INFO), block.getRegistryName().toString());
        }
    }

    @Test
    void thrownItemsGiveTheirScans() {
        TestWorld t = new TestWorld();
        // Each row pairs a stack with the research key its scan is expected to give.
        Object[][] scans = {
                {new ItemStack(ItemsTC.primordialPearl, 1, 5), TAResearchScans.SCANNED_NAVIGATION_PEARL},
                {new ItemStack(Items.NETHER_STAR), TAResearchScans.SCANNED_NAVIGATION_STAR},
                {new ItemStack(ItemsTC.curio, 1, 6), TAResearchScans.SCANNED_CRIMSON_RITES},
                {new ItemStack(ItemsTC.curio, 1, 5), TAResearchScans.SCANNED_TWISTED_CURIOSITY},
                {new ItemStack(ItemsTC.curio, 1, 2), TAResearchScans.SCANNED_ELDRITCH_CURIOSITY},
                {new ItemStack(ItemsTC.curio, 1, 3), TAResearchScans.SCANNED_ANCIENT_CURIOSITY},
                {new ItemStack(ModBlocksItems.STORAGE_BELL), TAResearchScans.SCANNED_STORAGE_BELL},
                {new ItemStack(ItemsTC.seals, 1, 9), TAResearchScans.SCANNED_GOLEM_SEAL}};
        for (Object[] s : scans) {
            t.player.func_184611_a(EnumHand.MAIN_HAND, (ItemStack) s[0]);
            EntityItem thrown = t.hands.dropHeldItem(true);
            // The key must still be unknown before the scan, so an earlier row cannot have given
            // it.
            assertFalse(knows(t.player, (String) s[1]));
            // Pitch 90 looks straight down at the item just dropped.
            scan(t, 0.0F, 90.0F);
            assertTrue(knows(t.player, (String) s[1]), (String) s[1]);
            // The item is removed so that the next row's scan sees only its own item.
            thrown.setDead();
        }
    }
}

/*
 * Tests the anomaly archive by sending the same interact message a client would send, after
 * placing the test player so that the server's checks on distance, facing, blocks in the way and
 * the held item decide the outcome. The helpers place the archive on a jasper floor, set the
 * player's pose and held stack, send the message, and count hidden panel bones. The last test
 * links the archive to a live burst anomaly and ticks the world to watch hidden panels return. It
 * then shows regrowth stopping when the link is disabled and when the anomaly dies.
 */
package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.data.research.TAResearchScans;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.net.msg.C2S_AnomalyArchiveInteract;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/** The anomaly archive: panels taken by pickaxe, scans by thaumometer, regrowth. */
class AnomalyArchiveTest {
    /**
     * Every message targets this position, so each test places the player relative to it.
     */
    static final BlockPos ARCHIVE = new BlockPos(0, 64, 0);

    static TileAnomalyArchive placeArchive(TestWorld t) {
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALY_ARCHIVE, ARCHIVE);
        // The cast relies on placeOnFloor having already asserted that the archive block is in
        // place.
        return (TileAnomalyArchive) t.world.getTileEntity(ARCHIVE);
    }

    /** The player stands at x on the archive's row, looking toward -x (at the archive), holding stack. */
    static void standAt(TestWorld t, double x, ItemStack stack) {
        // At z 0.5 the player is on the archive's row, so only x sets the distance. With the
        // archive spanning x 0 to 1, x 6.5 is 6 blocks from its centre and 9.5 is 9.
        t.player.setPosition(x, 64, 0.5);
        t.player.rotationYaw = 90F;
        t.player.rotationPitch = 0F;
        t.player.func_184611_a(EnumHand.MAIN_HAND, stack);
    }

    /** What AnomalyArchiveInteractionClient sends when its player aims at the archive. */
    static void send(boolean scan) {
        // The message carries only the target and the scan flag; everything else is read from the
        // player on the server.
        ThaumicAttempts.NET.sendToServer(new C2S_AnomalyArchiveInteract(ARCHIVE, scan));
    }

    static int hidden(TileAnomalyArchive archive) {
        int n = 0;
        // Counts over every panel bone index, so 0 means all panels are shown and
        // getPanelBoneCount means all are hidden.
        for (int i = 0; i < TileAnomalyArchive.getPanelBoneCount(); i++) if (archive.isBoneHidden(TileAnomalyArchive.getPanelBone(i))) n++;
        return n;
    }

    static ItemStack pickaxe() {
        // A new stack each call, so the use counted in the first test belongs to this stack alone.
        return new ItemStack(new ItemPickaxe().func_77656_e(100));
    }

    @Test
    void aPickaxeHidesAPanelAndAThaumometerScans() {
        TestWorld t = new TestWorld();
        TileAnomalyArchive archive = placeArchive(t);
        ItemStack pick = pickaxe();
        standAt(t, 6.5, pick);
        send(false);
        assertEquals(1, hidden(archive));
        // One message hides exactly one panel, and the pickaxe stack reads 1 where it began at 0.
        assertEquals(1, pick.func_77952_i());

        standAt(t, 6.5, new ItemStack(ItemsTC.thaumometer));
        send(true);
        assertTrue(ThaumcraftCapabilities.getKnowledge(t.player).isResearchKnown(TAResearchScans.ARCHIVE_INFO));
        // A scan grants the research but leaves the panels as they were.
        assertEquals(1, hidden(archive));
    }

    @Test
    void tooFarBehindABlockOrWithAnotherItemNothingHappens() {
        TestWorld t = new TestWorld();
        TileAnomalyArchive archive = placeArchive(t);
        // Nine blocks away is beyond reach, while 6.5 works elsewhere in this file.
        standAt(t, 9.5, pickaxe());
        send(false);
        // A rift ember is neither pickaxe nor thaumometer, so neither the take nor the scan below
        // acts.
        standAt(t, 6.5, new ItemStack(ModBlocksItems.RIFT_EMBER));
        send(false);
        send(true);
        standAt(t, 6.5, pickaxe());
        // Yaw -90 turns the player toward +x, away from the archive.
        t.player.rotationYaw = -90F;
        send(false);
        assertEquals(0, hidden(archive), "far, wrong item, looking away");
        assertFalse(ThaumcraftCapabilities.getKnowledge(t.player).isResearchKnown(TAResearchScans.ARCHIVE_INFO));

        // This block at x 4 sits between the player at 6.5 and the archive, at head height.
        t.world.setBlockState(new BlockPos(4, 65, 0), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        standAt(t, 6.5, pickaxe());
        send(false);
        assertEquals(0, hidden(archive));
        t.world.setBlockToAir(new BlockPos(4, 65, 0));
        send(false);
        // The same pose now succeeds, so the block was the only thing stopping it.
        assertEquals(1, hidden(archive));
    }

    @Test
    void hiddenPanelsGrowBackOnlyWhileTheLinkedAnomalyLives() {
        TestWorld t = new TestWorld();
        TileAnomalyArchive archive = placeArchive(t);
        EntityFluxAnomalyBurst anomaly = new EntityFluxAnomalyBurst(t.world, ARCHIVE.up(3), FluxAnomalyTier.ARCHIVE);
        t.world.spawnEntity(anomaly);
        archive.linkToAnomaly(anomaly.getAnomalyId());
        // Each call returns true while any panel is still visible, and false once none are left.
        for (int i = 0; i < TileAnomalyArchive.getPanelBoneCount(); i++) assertTrue(archive.hideRandomVisibleBone());
        assertFalse(archive.hideRandomVisibleBone());
        assertTrue(archive.claimDecipherCycle());
        assertFalse(archive.claimDecipherCycle(), "once a cycle");
        // After 8380 ticks, 12 panels are still hidden. After 3640 more (12020 in all), every
        // panel is back and a new decipher cycle is ready.
        t.tick(8380);
        assertEquals(12, hidden(archive));
        t.tick(3640);
        assertEquals(0, hidden(archive));
        assertTrue(archive.isDecipherCycleReady());

        for (int i = 0; i < 3; i++) archive.hideRandomVisibleBone();
        archive.disableRegeneration(anomaly.getAnomalyId());
        // 12100 ticks is more than the 12020 that restored every panel above.
        t.tick(12100);
        assertEquals(3, hidden(archive), "unlinked");
        archive.linkToAnomaly(anomaly.getAnomalyId());
        // The archive is linked again, so only the anomaly's death can account for nothing growing
        // back.
        anomaly.setDead();
        t.tick(12100);
        assertEquals(3, hidden(archive), "the anomaly is gone");
    }
}

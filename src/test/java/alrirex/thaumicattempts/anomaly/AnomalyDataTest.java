/*
 * Tests flux anomaly entities and the shared anomaly cell data. The entity checks cover NBT round
 * trips and a needle turning a burst into a closed anomaly. The cell data checks cover passive and
 * aura-driven instability, needles, resource and special anomalies, recovery after an anomaly
 * ends, natural-spawn cooldowns, and persistence across a save. Further tests cover visit research
 * granted near structures and the anomaly compass, whose calibration steps while use is held and
 * selects which kind of target it points to. Some tests add Thaumic Augmentation's id to
 * Loader.LOADED to turn on a fifth calibration; the after-each hook removes it again.
 */
package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Loader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thecodex6824.thaumicaugmentation.common.entity.EntityDimensionalFracture;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.items.ItemAnomalyCompass;
import alrirex.thaumicattempts.world.AnomalyCellMath;
import alrirex.thaumicattempts.world.AnomalyVisitResearchHandler;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.data.TAAnomalyCellData;
import alrirex.thaumicattempts.world.data.TAAnomalyCellData.Cell;
import alrirex.thaumicattempts.world.data.TAInfectedChunksData;

/** Anomaly entities, the anomaly cell data, structure visits and the compass that finds anomalies. */
class AnomalyDataTest {
    static final BlockPos AT = new BlockPos(10, 70, -5);

    @AfterEach
    void withoutThaumicAugmentation() { Loader.LOADED.remove("thaumicaugmentation"); }

    @Test
    void anomaliesKeepTierAndPlaceThroughSavingAndANeedleClosesABurst() {
        TestWorld t = new TestWorld();
        EntityFluxAnomalyBurst burst = new EntityFluxAnomalyBurst(t.world, AT, FluxAnomalyTier.DEEP);
        t.world.spawnEntity(burst);
        // Built with only the world, so its tier and position can only come from the NBT it reads.
        EntityFluxAnomalyBurst loaded = new EntityFluxAnomalyBurst(t.world);
        loaded.readFromNBT(burst.writeToNBT(new NBTTagCompound()));
        assertEquals(FluxAnomalyTier.DEEP, loaded.getTier());
        assertEquals(AT, loaded.getAnomalyPosition());

        // A needle 5 blocks below closes the burst. A second close returns false because the burst
        // is already closed.
        assertTrue(burst.closeByNeedle(AT.down(5)));
        assertFalse(burst.closeByNeedle(AT.down(5)), "already closed");
        // One tick must pass before the burst is gone and the closed anomaly appears within a
        // block of AT.
        t.tick(1);
        assertFalse(t.world.loadedEntityList.contains(burst));
        List<EntityClosedAnomaly> closed = t.world.func_72872_a(EntityClosedAnomaly.class, new AxisAlignedBB(AT).grow(1));
        assertEquals(1, closed.size());
        EntityClosedAnomaly again = new EntityClosedAnomaly(t.world);
        again.readFromNBT(closed.get(0).writeToNBT(new NBTTagCompound()));
        assertEquals(FluxAnomalyTier.DEEP, again.getTier());
        // AT's y of 70 plus 0.5, kept through the closed anomaly's own NBT round trip.
        assertEquals(70.5, again.posY, 1e-9);
    }

    @Test
    void passiveInstabilityShrinksWithNeedlesAndAuraActivityIsCapped() {
        TestWorld t = new TestWorld();
        TAAnomalyCellData data = TAAnomalyCellData.get(t.world);
        Cell cell = data.getOrCreate(0, 0, 0);
        // 1200 ticks is one minute. The message's cycle fills 1000 in 20 to 30 minutes, so the
        // minute's gain is between 1000/30 (about 33.3) and 1000/20 (50).
        data.addPassive(0, 0, 0, 50_000D, 1200L, 0L);
        double free = cell.instability;
        assertTrue(free > 1000D / 30 && free < 1000D / 20, "one minute of a 20..30 minute cycle: " + free);
        data.setNeedlePresent(0, new BlockPos(5, 64, 5), true);
        data.addPassive(0, 0, 0, 50_000D, 1200L, 0L);
        // With one needle the second minute adds two thirds of the free rate: free + free × 2/3 =
        // free × 5/3.
        assertEquals(free * 5 / 3, cell.instability, 1e-9);
        data.setNeedlePresent(0, new BlockPos(6, 64, 5), true);
        data.setNeedlePresent(0, new BlockPos(7, 64, 5), true);
        data.addPassive(0, 0, 0, 50_000D, 1200L, 0L);
        // With three needles the minute adds nothing, so the value is still free × 5/3.
        assertEquals(free * 5 / 3, cell.instability, 1e-9, "three needles stop it");

        Cell aura = data.getCellForChunk(0, 40, 0);
        // Chunk 40 lies in cell x 1, as the later test's lookup of cell (1, 0) after activity at
        // chunk 40 shows.
        data.addAuraActivity(0, 40, 0, 100D, 10D, 100L);
        assertEquals(7D, aura.instability, 1e-9);
        data.addAuraActivity(0, 40, 0, 10_000D, 10_000D, 200L);
        // This call is at tick 200, still in the first minute. The caps of 8 from vis and 12 from
        // flux per minute bring it from 7 to 20, however large the inputs.
        assertEquals(20D, aura.instability, 1e-9, "8 from vis and 12 from flux a minute");
        data.addAuraActivity(0, 40, 0, 10_000D, 0D, 1300L);
        // Tick 1300 starts a new minute, so vis can add its 8 again: 20 + 8 = 28.
        assertEquals(28D, aura.instability, 1e-9, "a new minute");
    }

    @Test
    void aCellWithAResourceAnomalyRoutesToItsNeighboursUntilItEnds() {
        TestWorld t = new TestWorld();
        TAAnomalyCellData data = TAAnomalyCellData.get(t.world);
        UUID id = UUID.randomUUID();
        // Chunk (3, 3) falls in cell (0, 0). The SURFACE anomaly with a position becomes the
        // cell's resource anomaly and the ARCHIVE one its special tier. The cell's instability is
        // then 1000.
        data.ensureTracked(0, 3, 3, id, new BlockPos(60, 64, 60), FluxAnomalyTier.SURFACE);
        data.ensureTracked(0, 3, 3, UUID.randomUUID(), null, FluxAnomalyTier.DEEP);
        data.ensureTracked(0, 3, 3, UUID.randomUUID(), new BlockPos(70, 64, 70), FluxAnomalyTier.ARCHIVE);
        Cell source = data.getIfPresent(0, 0, 0);
        assertEquals(id, source.resourceAnomalyId);
        assertEquals(FluxAnomalyTier.ARCHIVE, source.specialTier);
        assertEquals(1000D, source.instability);

        data.addAuraActivity(0, 3, 3, 0D, 20D, 0L);
        // Activity in a cell with a resource anomaly is passed to its neighbours: a cardinal
        // neighbour gets 10 times the cardinal share, and a diagonal one 10 times the diagonal
        // share.
        assertEquals(10D * AnomalyCellMath.cardinalShare(), data.getIfPresent(0, 1, 0).instability, 1e-9);
        assertEquals(10D * AnomalyCellMath.diagonalShare(), data.getIfPresent(0, -1, -1).instability, 1e-9);

        // Chunk (999, 999) is far from cell (0, 0), yet the id still finds it. Ending the anomaly
        // resets the cell to 0, advances its cycle to 1, and keeps it recovering until tick 5000.
        data.onAnomalyEnded(0, 999, 999, id, FluxAnomalyTier.SURFACE, 5000L);
        assertEquals(0D, source.instability);
        assertEquals(1L, source.cycle);
        assertTrue(source.isRecovering(4999L));
        data.addPassive(0, 0, 0, 0D, 10_000L, 4000L);
        // At tick 4000 the cell is still recovering, so 10000 ticks of passive time add nothing.
        // At 5000 recovery is over and the cell grows again.
        assertEquals(0D, source.instability, "recovering");
        data.addPassive(0, 0, 0, 0D, 10_000L, 5000L);
        assertTrue(source.instability > 0D);
        // A null id with the ARCHIVE tier at the cell's chunk clears the special anomaly.
        data.onAnomalyEnded(0, 3, 3, null, FluxAnomalyTier.ARCHIVE, 0L);
        assertFalse(source.hasSpecialAnomaly());
    }

    @Test
    void cellDataIsSharedByDimensionsAndOutlivesASaveAndLoad() {
        TestWorld t = new TestWorld();
        WorldServer nether = new WorldServer(t.server, -1);
        TAAnomalyCellData data = TAAnomalyCellData.get(nether);
        // The same instance for the nether and the overworld, with the dimension passed on each
        // call.
        assertSame(data, TAAnomalyCellData.get(t.world));
        data.recordNaturalSpawn(-1, 100L);
        // A spawn at tick 100 with a 1000-tick cooldown allows the next spawn from tick 1100, not
        // at 1099.
        assertFalse(data.canSpawnNaturally(-1, 1099L, 1000L));
        assertTrue(data.canSpawnNaturally(-1, 1100L, 1000L));
        assertTrue(data.canSpawnNaturally(0, 200L, 1000L), "per dimension");
        data.setNeedlePresent(-1, new BlockPos(-1, 64, -1), true);
        data.ensureTracked(-1, -1, -1, UUID.randomUUID(), new BlockPos(-5, 40, -5), FluxAnomalyTier.MONOLITH);
        data.addAuraActivity(-1, 40, 0, 100D, 0D, 10L);
        data.onAnomalyEnded(-1, 40, 0, null, FluxAnomalyTier.SURFACE, 800L);

        t.world.getMapStorage().saveAllData();
        // Saving and then unloading makes the next get read everything back from storage.
        t.world.getMapStorage().unloadAll();
        TAAnomalyCellData loaded = TAAnomalyCellData.get(t.world);
        assertFalse(loaded.canSpawnNaturally(-1, 1099L, 1000L));
        Cell needle = loaded.getIfPresent(-1, -1, -1);
        assertEquals(1, needle.getNeedleCount());
        assertEquals(FluxAnomalyTier.MONOLITH, needle.specialTier);
        assertEquals(data.getIfPresent(-1, -1, -1).specialAnomalyId, needle.specialAnomalyId);
        // The activity at chunk 40 ended the anomaly in cell (1, 0) of dimension -1, which still
        // reads as recovering with cycle 1.
        Cell ended = loaded.getIfPresent(-1, 1, 0);
        assertTrue(ended.isRecovering(799L));
        assertEquals(1L, ended.cycle);
    }

    @Test
    void comingNearAStructureGivesItsVisitOnceAndLegacyKeysMoveOver() {
        TestWorld t = new TestWorld();
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(t.player);
        // A key in the older naming form, which must surface as VISITED_MONOLITH.
        knowledge.addResearch("f_ta_visited_anomaly_monolith");
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALY_ARCHIVE, new BlockPos(3, 64, 0));
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALY_WELL, new BlockPos(0, 64, 6));
        // Nothing is granted through tick 19, and the check on tick 20 grants the archive visit.
        t.tick(19);
        assertFalse(knowledge.isResearchKnown(AnomalyVisitResearchHandler.VISITED_ARCHIVE));
        t.tick(1);
        assertTrue(knowledge.isResearchKnown(AnomalyVisitResearchHandler.VISITED_ARCHIVE));
        assertTrue(knowledge.isResearchKnown(AnomalyVisitResearchHandler.VISITED_MONOLITH));
        // The well is 6 blocks from the player and too far. Once the player moves to z 3.5, the
        // next check 20 ticks later grants it.
        assertFalse(knowledge.isResearchKnown(AnomalyVisitResearchHandler.VISITED_LABORATORY), "6 blocks away");
        t.player.setPosition(0.5, 64, 3.5);
        t.tick(20);
        assertTrue(knowledge.isResearchKnown(AnomalyVisitResearchHandler.VISITED_LABORATORY));
    }

    static ItemStack holdCompass(TestWorld t) {
        ItemStack compass = new ItemStack(ModBlocksItems.ANOMALY_COMPASS);
        t.player.func_184611_a(EnumHand.MAIN_HAND, compass);
        // Starts holding use with the compass, which is what makes the ticks below step the
        // calibration.
        t.hands.processRightClick(t.player, t.world, compass, EnumHand.MAIN_HAND);
        return compass;
    }

    static BlockPos target(TestWorld t, ItemStack compass) { return ItemAnomalyCompass.getTarget(compass, 0); }

    static void burst(TestWorld t, int x, FluxAnomalyTier tier) {
        t.world.spawnEntity(new EntityFluxAnomalyBurst(t.world, new BlockPos(x, 70, 0), tier));
    }

    @Test
    void holdingUseStepsTheCalibrationAndSneakingResetsIt() {
        TestWorld t = new TestWorld();
        ItemStack compass = holdCompass(t);
        t.tick(30);
        assertEquals(0, ItemAnomalyCompass.getCalibration(compass));
        t.tick(1);
        // The first step lands on tick 31 and each later one 30 ticks on: 31, 61, 91, 121 reach 4,
        // and 151 wraps to 1.
        assertEquals(1, ItemAnomalyCompass.getCalibration(compass));
        assertEquals("thaumicattempts.anomaly_compass.calibration.1", AnomalousMonolithTest.lastStatus(t));
        t.tick(90);
        assertEquals(4, ItemAnomalyCompass.getCalibration(compass));
        t.tick(30);
        assertEquals(1, ItemAnomalyCompass.getCalibration(compass), "4 wraps to 1 without Thaumic Augmentation");

        t.player.setSneaking(true);
        // Use is released first so that this right-click starts over, and sneaking resets the
        // calibration to 0.
        t.hands.releaseUseItem();
        t.hands.processRightClick(t.player, t.world, compass, EnumHand.MAIN_HAND);
        assertEquals(0, ItemAnomalyCompass.getCalibration(compass));
        assertEquals("thaumicattempts.anomaly_compass.calibration.0", AnomalousMonolithTest.lastStatus(t));

        Loader.LOADED.add("thaumicaugmentation");
        t.player.setSneaking(false);
        t.hands.processRightClick(t.player, t.world, compass, EnumHand.MAIN_HAND);
        // With the mod loaded, 151 ticks give five steps from 0, reaching 5.
        t.tick(151);
        assertEquals(5, ItemAnomalyCompass.getCalibration(compass));
        Loader.LOADED.remove("thaumicaugmentation");
        assertEquals(0, ItemAnomalyCompass.getCalibration(compass), "a saved 5 reads as 0 without the mod");
    }

    @Test
    void theTargetIsTheNearestMatchWithinViewDistance() {
        TestWorld t = new TestWorld();
        ItemStack compass = new ItemStack(ModBlocksItems.ANOMALY_COMPASS);
        // The compass sits in slot 5 rather than the hand, and its target still updates as the
        // ticks run.
        t.player.inventory.mainInventory.set(5, compass);
        burst(t, 100, FluxAnomalyTier.SURFACE);
        burst(t, 60, FluxAnomalyTier.DEEP);
        burst(t, 176, FluxAnomalyTier.SHALLOW);
        t.tick(10);
        // The DEEP burst at x 60 is nearer than the one at 100 and the SHALLOW one at 176.
        assertEquals(new BlockPos(60, 70, 0), target(t, compass), "calibration 0 takes any tier");

        NBTTagCompound chunk = new NBTTagCompound();
        chunk.setLong("Chunk", 9L);
        chunk.setString("Tier", "SHALLOW");
        chunk.setLong("Seed", new BlockPos(150, 64, 0).toLong());
        NBTTagList chunks = new NBTTagList();
        chunks.appendTag(chunk);
        NBTTagCompound saved = new NBTTagCompound();
        saved.setTag("Chunks", chunks);
        TAInfectedChunksData.get(t.world).readFromNBT(saved);
        // A fresh tag with the calibration key written directly, so no use steps are needed.
        compass.func_77982_d(new NBTTagCompound());
        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 1);
        t.tick(10);
        // Calibration 1 takes the saved SHALLOW entry's seed position. The SHALLOW burst at x 176
        // lies in chunk 11 and is out of view.
        assertEquals(new BlockPos(150, 64, 0), target(t, compass), "the SHALLOW burst at chunk 11 is out of view");

        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 4);
        t.tick(10);
        assertNull(target(t, compass));
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALOUS_MONOLITH, new BlockPos(-20, 64, 0));
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALY_ARCHIVE, new BlockPos(30, 64, 0));
        t.tick(10);
        // The monolith at x -20 is nearer than the archive at 30.
        assertEquals(new BlockPos(-20, 64, 0), target(t, compass));
        assertNull(ItemAnomalyCompass.getTarget(compass, -1), "another dimension");

        Loader.LOADED.add("thaumicaugmentation");
        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 5);
        EntityDimensionalFracture fracture = new EntityDimensionalFracture(t.world);
        fracture.setPosition(40.5, 80, 8.5);
        t.world.spawnEntity(fracture);
        t.tick(10);
        // The fracture's position is floored to the block it stands in.
        assertEquals(new BlockPos(40, 80, 8), target(t, compass));
    }
}

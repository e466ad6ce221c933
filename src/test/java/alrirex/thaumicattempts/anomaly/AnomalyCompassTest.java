package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.Loader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import thecodex6824.thaumicaugmentation.common.entity.EntityDimensionalFracture;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.items.ItemAnomalyCompass;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.data.TAInfectedChunksData;

/** The anomaly compass: calibration by holding use, and its target. */
class AnomalyCompassTest {
    @AfterEach
    void withoutThaumicAugmentation() { Loader.LOADED.remove("thaumicaugmentation"); }

    static ItemStack holdCompass(TestWorld t) {
        ItemStack compass = new ItemStack(ModBlocksItems.ANOMALY_COMPASS);
        t.player.func_184611_a(EnumHand.MAIN_HAND, compass);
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
        assertEquals(1, ItemAnomalyCompass.getCalibration(compass));
        assertEquals("thaumicattempts.anomaly_compass.calibration.1", AnomalousMonolithTest.lastStatus(t));
        t.tick(90);
        assertEquals(4, ItemAnomalyCompass.getCalibration(compass));
        t.tick(30);
        assertEquals(1, ItemAnomalyCompass.getCalibration(compass), "4 wraps to 1 without Thaumic Augmentation");

        t.player.setSneaking(true);
        t.hands.releaseUseItem();
        t.hands.processRightClick(t.player, t.world, compass, EnumHand.MAIN_HAND);
        assertEquals(0, ItemAnomalyCompass.getCalibration(compass));
        assertEquals("thaumicattempts.anomaly_compass.calibration.0", AnomalousMonolithTest.lastStatus(t));

        Loader.LOADED.add("thaumicaugmentation");
        t.player.setSneaking(false);
        t.hands.processRightClick(t.player, t.world, compass, EnumHand.MAIN_HAND);
        t.tick(151);
        assertEquals(5, ItemAnomalyCompass.getCalibration(compass));
        Loader.LOADED.remove("thaumicaugmentation");
        assertEquals(0, ItemAnomalyCompass.getCalibration(compass), "a saved 5 reads as 0 without the mod");
    }

    @Test
    void theTargetIsTheNearestMatchWithinViewDistance() {
        TestWorld t = new TestWorld();
        ItemStack compass = new ItemStack(ModBlocksItems.ANOMALY_COMPASS);
        t.player.inventory.mainInventory.set(5, compass);
        burst(t, 100, FluxAnomalyTier.SURFACE);
        burst(t, 60, FluxAnomalyTier.DEEP);
        burst(t, 176, FluxAnomalyTier.SHALLOW);
        t.tick(10);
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
        compass.func_77982_d(new NBTTagCompound());
        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 1);
        t.tick(10);
        assertEquals(new BlockPos(150, 64, 0), target(t, compass), "the SHALLOW burst at chunk 11 is out of view");

        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 4);
        t.tick(10);
        assertNull(target(t, compass));
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALOUS_MONOLITH, new BlockPos(-20, 64, 0));
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALY_ARCHIVE, new BlockPos(30, 64, 0));
        t.tick(10);
        assertEquals(new BlockPos(-20, 64, 0), target(t, compass));
        assertNull(ItemAnomalyCompass.getTarget(compass, -1), "another dimension");

        Loader.LOADED.add("thaumicaugmentation");
        compass.func_77978_p().setInteger("AnomalyCompassCalibration", 5);
        EntityDimensionalFracture fracture = new EntityDimensionalFracture(t.world);
        fracture.setPosition(40.5, 80, 8.5);
        t.world.spawnEntity(fracture);
        t.tick(10);
        assertEquals(new BlockPos(40, 80, 8), target(t, compass));
    }
}

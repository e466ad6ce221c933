/*
 * Checks four pieces of world logic in isolation. Ley junctions must come out the same for the
 * same seed and cell, and a junction found by position must match the one its own chunk reports.
 * Rift well data must survive an NBT round trip through compressed bytes, and the liquid surface
 * must accept only its own points. The rift reactor must weigh each discharge within one step only
 * by what that discharge's own arcs collected.
 */
package alrirex.thaumicattempts.integration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.integration.ley.LeyTopology;
import alrirex.thaumicattempts.integration.rift.RiftReactor;
import alrirex.thaumicattempts.integration.rift.RiftWellWorldData;
import alrirex.thaumicattempts.world.block.RiftWellLiquidSurface;

/** Rules the later jobs rest on: ley junctions, rift well world data, the well's liquid surface, the rift reactor. */
class RulesTest {
    @Test
    void leyJunctionsFollowTheSeedAndAgreeWithTheirChunks() {
        // Two calls with the same seed and cell must give identical junctions, so the result
        // depends on those inputs alone and on no hidden state.
        LeyTopology.Junction a = LeyTopology.junction(42L, 3, -2);
        LeyTopology.Junction b = LeyTopology.junction(42L, 3, -2);
        assertEquals(a.blockX, b.blockX);
        assertEquals(a.blockZ, b.blockZ);
        assertEquals(a.degree, b.degree);

        World world = new World(0, false);
        world.setSeed(42L);
        LeyTopology.Junction nearest = LeyTopology.nearestJunction(world, new BlockPos(100, 64, -300));
        assertNotNull(nearest);
        assertTrue(nearest.degree >= 3);
        // Looking the junction up again by its own chunk coordinates must land on the same block,
        // so the position search and the per-chunk answer agree.
        LeyTopology.Junction again = LeyTopology.junctionForChunk(world, nearest.chunkX, nearest.chunkZ);
        assertNotNull(again);
        assertEquals(nearest.blockX, again.blockX);
        assertEquals(nearest.blockZ, again.blockZ);
        assertTrue(LeyTopology.isJunctionChunk(world, new BlockPos(nearest.blockX, 64, nearest.blockZ)));
        // A chunk of the same macro cell that is not the junction's answers null.
        assertNull(LeyTopology.junctionForChunk(world, nearest.chunkX + 1, nearest.chunkZ));
    }

    @Test
    void riftWellDataSurvivesNbtAndBurnsAnswerOnce() throws IOException {
        RiftWellWorldData data = new RiftWellWorldData();
        UUID rift = UUID.randomUUID();
        BlockPos withRift = new BlockPos(1, 2, 3);
        BlockPos noRift = new BlockPos(-4, 5, -6);
        BlockPos burnt = new BlockPos(7, 8, 9);
        // A null rift id is allowed: the well still counts as contaminated, but rift() later
        // answers null for it.
        data.contaminate(withRift, rift);
        data.contaminate(noRift, null);
        data.burn(burnt);

        RiftWellWorldData loaded = new RiftWellWorldData("thaumicattempts_rift_wells");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing through CompressedStreamTools and reading the bytes back into a fresh instance
        // tests the saved form itself, not objects held in memory.
        CompressedStreamTools.write(data.func_189551_b(new NBTTagCompound()), new DataOutputStream(bytes));
        loaded.func_76184_a(CompressedStreamTools.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertTrue(loaded.isContaminated(withRift));
        assertEquals(rift, loaded.rift(withRift));
        assertTrue(loaded.isContaminated(noRift));
        assertNull(loaded.rift(noRift));
        // A burnt position is kept apart from contamination. It is not contaminated, and
        // consumeBurn answers true once and then false, because the first call uses the burn up.
        assertFalse(loaded.isContaminated(burnt));
        assertTrue(loaded.consumeBurn(burnt));
        assertFalse(loaded.consumeBurn(burnt));
    }

    @Test
    void liquidSurfaceContainsItsRegionsOnly() {
        // 55 / 16.0 is 3.4375, so the points sit at an offset of 0 or -2.9375 from 0.5. That
        // offset along one axis alone is inside, but on both axes at once it is outside, so the
        // region is not a square of that half-width; x = 10 lies outside entirely.
        assertTrue(RiftWellLiquidSurface.contains(0.5, 0.5));
        assertTrue(RiftWellLiquidSurface.contains(0.5, 0.5 - 55 / 16.0));
        assertFalse(RiftWellLiquidSurface.contains(0.5 - 55 / 16.0, 0.5 - 55 / 16.0));
        assertFalse(RiftWellLiquidSurface.contains(10, 0.5));
    }

    @Test
    void eachDischargeOfOneStepWeighsOnlyWhatItsOwnArcsCollected() {
        RiftReactor reactor = new RiftReactor();
        // A one-element array lets the anonymous handler count cycles, since a captured local must
        // be effectively final.
        int[] cycles = {0};
        // Eight links discharge every 8 s, so 16 s hold two discharges; only the first one's arcs are collected.
        reactor.step(8, 0, 10, 10, 12, 16, false, new RiftReactor.CycleHandler() {
            @Override public void beginCycle(int arcCount, double pulseStrength) { cycles[0]++; }
            // Only arcs of the first cycle return their pulse strength; those of the second
            // collect nothing.
            @Override public double collect(double pulseStrength, int arcIndex, int totalArcs) { return cycles[0] == 1 ? pulseStrength : 0; }
        });
        assertEquals(2, cycles[0]);
        // An unrelieved value of 1.0 means the second discharge got no relief from the first one's
        // collection.
        assertEquals(1.0, reactor.unrelieved, 1e-9, "the second discharge went wholly unrelieved");
    }
}

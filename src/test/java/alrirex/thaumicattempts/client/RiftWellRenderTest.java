package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;
import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The rift well's renderer: the model from stage 1, the effects from stage 5, and barrier waves once per emission. */
class RiftWellRenderTest {
    final ClientWorld c = new ClientWorld();
    final BlockPos at = new BlockPos(0, 64, 0);
    final TileRiftWell well = c.place(TABlocks.RIFT_WELL, at);

    void formColumns() {
        for (int[] col : new int[][]{{-2, 2}, {-2, -2}, {2, 2}, {2, -2}})
            for (int dy = 2; dy <= 4; dy++) c.world.setBlockState(at.add(col[0], dy, col[1]), TABlocks.RIFT_WELL_PART.getDefaultState());
    }

    /** A rift over the well and the state of one emission with the given serial and arcs aimed at the well itself. */
    void emission(int serial, int arcs, int drains) {
        EntityFluxRift rift = c.world.func_72872_a(EntityFluxRift.class, new net.minecraft.util.math.AxisAlignedBB(at).grow(8)).stream().findFirst().orElseGet(() -> {
            EntityFluxRift r = new EntityFluxRift(c.world);
            r.func_70107_b(0.5, 70, 0.5);
            r.setRiftSize(20);
            c.world.spawnEntity(r);
            return r;
        });
        ClientWorld.sync(well, tag -> {
            tag.func_186854_a("Rift", rift.func_110124_au());
            tag.func_74768_a("PulseSerial", serial);
            tag.func_74768_a("LastArcCount", arcs);
            tag.func_74768_a("ActiveDrains", drains);
            tag.func_74780_a("ReactorSize", 20);
            NBTTagList targets = new NBTTagList();
            NBTTagCompound target = new NBTTagCompound();
            target.func_74772_a("Position", at.func_177986_g());
            targets.func_74742_a(target);
            tag.func_74782_a("LastEmissionTargets", targets);
        });
    }

    @Test
    void drawsTheModelFromStageOneAndTheEffectsFromStageFive() {
        assertEquals(1, well.getFormationStage());
        long stageOne = ClientWorld.draw(well, 0.5F);
        assertTrue(stageOne > 0);
        emission(0, 0, 3);
        assertEquals(stageOne, ClientWorld.draw(well, 0.5F), "below stage 5 the barrier is not drawn");
        formColumns();
        assertEquals(5, well.getFormationStage());
        assertTrue(ClientWorld.draw(well, 0.5F) > stageOne, "the barrier of a well with active drains");
    }

    @Test
    void anEmissionAddsItsWavesOnceThoughAnArcHasNoTarget() {
        formColumns();
        emission(1, 0, 0);
        long quiet = ClientWorld.draw(well, 0.5F);
        emission(2, 2, 0);   // arc 0 aims at the well's ring, arc 1 has no target (no drainage node)
        long first = ClientWorld.draw(well, 0.5F);
        assertTrue(first > quiet, "the new emission's wave is drawn");
        assertEquals(first, ClientWorld.draw(well, 0.5F), "the next frame adds no wave again");
        assertEquals(first, ClientWorld.draw(well, 0.5F));
    }
}

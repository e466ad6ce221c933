/*
 * Draws the rift well through its bound renderer and compares vertex and draw-call counts against
 * the tile's formation stage and synced state. formColumns places well parts in four corner
 * columns, which the tests expect to raise the stage from 1 to 5. emission writes the tag a server
 * update would carry: the linked rift, the pulse serial, the arc count, the active drains and one
 * emission target. The checks compare counts between draws, and ClientWorld.draw resets the
 * tessellator counters before each one.
 */
package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.MinecraftForgeClient;
import org.junit.jupiter.api.Test;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The rift well's renderer: the model, its overlay and the liquid surface from stage 1, the effects from stage 5, and
 *  barrier waves once per emission. */
class RiftWellRenderTest {
    final ClientWorld c = new ClientWorld();
    final BlockPos at = new BlockPos(0, 64, 0);
    /**
     * Every test starts with a well at (0, 64, 0) at formation stage 1.
     */
    final TileRiftWell well = c.place(TABlocks.RIFT_WELL, at);

    void formColumns() {
        // The corners are at (±2, ±2), each filled from 2 to 4 blocks above the well, 12 blocks in
        // all.
        for (int[] col : new int[][]{{-2, 2}, {-2, -2}, {2, 2}, {2, -2}})
            for (int dy = 2; dy <= 4; dy++) c.world.setBlockState(at.add(col[0], dy, col[1]), TABlocks.RIFT_WELL_PART.getDefaultState());
    }

    /** A rift over the well and the state of one emission with the given serial and arcs aimed at the well itself. */
    void emission(int serial, int arcs, int drains) {
        // Reuses any rift within 8 blocks of the well, or else spawns one of size 20 six blocks
        // above it. Repeated calls therefore link the same rift.
        EntityFluxRift rift = c.world.func_72872_a(EntityFluxRift.class, new net.minecraft.util.math.AxisAlignedBB(at).grow(8)).stream().findFirst().orElseGet(() -> {
            EntityFluxRift r = new EntityFluxRift(c.world);
            r.func_70107_b(0.5, 70, 0.5);
            r.setRiftSize(20);
            c.world.spawnEntity(r);
            return r;
        });
        // sync writes the tile's tag, applies the edits and reads the tag back in.
        ClientWorld.sync(well, tag -> {
            tag.func_186854_a("Rift", rift.func_110124_au());
            tag.func_74768_a("PulseSerial", serial);
            tag.func_74768_a("LastArcCount", arcs);
            tag.func_74768_a("ActiveDrains", drains);
            tag.func_74780_a("ReactorSize", 20);
            NBTTagList targets = new NBTTagList();
            NBTTagCompound target = new NBTTagCompound();
            // The only emission target is the well's own position.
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
        assertEquals(3, Tessellator.drawCalls, "the model, its glow overlay and the liquid surface");
        // renderPass is shared state. The finally block puts it back to 0 so later draws and tests
        // run in the first pass.
        MinecraftForgeClient.renderPass = 1;
        try {
            assertEquals(0, ClientWorld.draw(well, 0.5F), "a later pass draws the model and overlay, not the surface again");
            assertEquals(2, Tessellator.drawCalls);
        } finally {
            MinecraftForgeClient.renderPass = 0;
        }
        // Three active drains at stage 1 leave the vertex count unchanged.
        emission(0, 0, 3);
        assertEquals(stageOne, ClientWorld.draw(well, 0.5F), "below stage 5 the barrier is not drawn");
        formColumns();
        assertEquals(5, well.getFormationStage());
        assertTrue(ClientWorld.draw(well, 0.5F) > stageOne, "the barrier of a well with active drains");
    }

    @Test
    void anEmissionAddsItsWavesOnceThoughAnArcHasNoTarget() {
        formColumns();
        // Serial 1 with no arcs gives the baseline with no wave.
        emission(1, 0, 0);
        long quiet = ClientWorld.draw(well, 0.5F);
        emission(2, 2, 0);   // arc 0 aims at the well's ring, arc 1 has no target (no drainage node)
        long first = ClientWorld.draw(well, 0.5F);
        assertTrue(first > quiet, "the new emission's wave is drawn");
        // Redrawing with the same serial gives the same count, so each serial's wave is added only
        // once.
        assertEquals(first, ClientWorld.draw(well, 0.5F), "the next frame adds no wave again");
        assertEquals(first, ClientWorld.draw(well, 0.5F));
    }

    int items() { return c.mc.func_175599_af().itemsRendered; }

    @Test
    void atStageFiveDrawsTheStonesFlightsAndPearlTheTileReports() {
        // The bare count is taken before the columns exist, at stage 1.
        long bare = ClientWorld.draw(well, 0.5F);
        formColumns();
        NBTTagList links = new NBTTagList();
        for (int i = 1; i <= 3; i++) {
            NBTTagCompound link = new NBTTagCompound();
            link.func_74772_a("Position", at.add(8 * i, 0, 0).func_177986_g());
            links.func_74742_a(link);
        }
        // Three monoliths are linked, 8, 16 and 24 blocks east.
        ClientWorld.sync(well, tag -> tag.func_74782_a("LinkedMonoliths", links));
        int items = items();
        // The stones are drawn as items, so they change the item count but not the vertex count.
        assertEquals(bare, ClientWorld.draw(well, 0.5F), "stones without particle flow send no flights");
        assertEquals(items + 3, items(), "one interceptor stone per linked monolith");
        c.world.tick();
        ClientWorld.sync(well, tag -> tag.func_74768_a("ParticleFlowTicks", 20));
        // Each flight is a halo quad and a core quad, 8 vertices. Three stones give 3 × 8 = 24
        // more than bare.
        assertEquals(bare + 3 * 8, ClientWorld.draw(well, 0.5F), "a flight from each stone: halo and core quads");
        c.world.tick();
        ClientWorld.sync(well, tag -> tag.func_74782_a("CleansingPearl", new ItemStack(ItemsTC.primordialPearl).func_77955_b(new NBTTagCompound())));
        items = items();
        // The pearl adds a fourth flight, giving 4 × 8 = 32 vertices, and one more item.
        assertEquals(bare + 4 * 8, ClientWorld.draw(well, 0.5F), "while cleansing, a flight rises to the pearl");
        assertEquals(items + 3 + 1, items(), "the stones and the pearl");
    }
}

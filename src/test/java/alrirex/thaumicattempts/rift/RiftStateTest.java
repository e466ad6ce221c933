/*
 * Tests what happens when the rift well and the otherworld needle are broken, and what survives
 * saving and update packets. The setup reuses helpers from the other rift test classes, chiefly
 * RiftWellTest.formWell, RiftNeedleTest.formNeedle and RiftLeyTest's needle, core and well
 * helpers. dropsAround collects the item entities near a broken cell and assertWellSources checks
 * that every blueprint cell went back to its source block. The save test unloads world storage and
 * rebuilds tiles through reflection, both by NBT and on a client world by update tag and packet,
 * then compares the results with the originals.
 */
package alrirex.thaumicattempts.rift;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import thaumcraft.api.items.ItemsTC;
import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.integration.rift.RiftWellWorldData;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.block.RiftWellStructure;
import alrirex.thaumicattempts.world.data.TAAnomalyCellData;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** Breaking the well and the needle, and what they keep through saves and update packets. */
class RiftStateTest {
    static final BlockPos WELL = RiftWellTest.WELL, NEEDLE = RiftLeyTest.NEEDLE;

    /**
     * Gathers item entities within 1.5 blocks of the cell. Earlier drops stay in the world, which
     * is why the tests kill them before the next break near the same spot.
     */
    static List<ItemStack> dropsAround(TestWorld t, BlockPos pos) {
        List<ItemStack> out = new ArrayList<>();
        for (EntityItem item : t.world.func_72872_a(EntityItem.class, new AxisAlignedBB(pos).grow(1.5))) out.add(item.getItem());
        return out;
    }

    /** Every cell but the broken one holds its source again. */
    static void assertWellSources(TestWorld t, BlockPos broken) {
        for (int y = 0; y < RiftWellStructure.HEIGHT; y++)
            for (int z = -4; z <= 4; z++)
                for (int x = -4; x <= 4; x++) {
                    BlockPos p = WELL.add(x, y, z);
                    if (!RiftWellStructure.hasPartAt(x, y, z) || p.equals(broken)) continue;
                    assertEquals(p.equals(WELL) ? TABlocks.ELDRITCH_CONSTRUCTION : TABlocks.POLISHED_DARK_JASPER, RiftWellTest.blockAt(t, p), p.toString());
                }
        assertEquals(net.minecraft.init.Blocks.AIR, RiftWellTest.blockAt(t, broken));
    }

    @Test
    void breakingTheControllerDropsStonesUnlinksAndRestores() {
        TestWorld t = new TestWorld();
        TileRiftWell well = RiftWellTest.formWell(t, WELL);
        // After one tick, throwing the tuned core into the well links the needle to it in the ley
        // network data.
        RiftLeyTest.needleWithRift(t, NEEDLE, 0, 20);
        RiftLeyTest.throwIntoWell(t, RiftLeyTest.tunedCore(t, NEEDLE));
        t.tick(1);
        assertEquals(WELL, LeyNetworkWorldData.get(t.world).getLinkedWell(NEEDLE));
        // A well saved before the ley network still holds stones linked to two monoliths.
        NBTTagCompound old = well.writeToNBT(new NBTTagCompound());
        // Both positions have z = 9, so each stone dropped below can be checked against that one
        // coordinate.
        NBTTagList links = new NBTTagList();
        for (BlockPos m : new BlockPos[]{new BlockPos(9, 64, 9), new BlockPos(-9, 64, 9)}) {
            NBTTagCompound e = new NBTTagCompound();
            e.setLong("Position", m.toLong());
            links.appendTag(e);
        }
        old.setTag("LinkedMonoliths", links);
        // With LeyMigrated removed, reading the edited tag yields 2 installed stones from the
        // LinkedMonoliths list.
        old.removeTag("LeyMigrated");
        well.readFromNBT(old);
        assertEquals(2, well.getInstalledStoneCount());

        // Breaking the controller restores the sources and removes the needle's link. It drops 3
        // items: the 2 linked stones and the controller's source, a construction with the
        // PARADOXUM metadata that buildWellSources placed.
        assertTrue(t.hands.tryHarvestBlock(WELL));
        assertWellSources(t, WELL);
        assertNull(LeyNetworkWorldData.get(t.world).getLinkedWell(NEEDLE));
        List<ItemStack> drops = dropsAround(t, WELL);
        assertEquals(3, drops.size(), drops.toString());
        int stones = 0;
        for (ItemStack d : drops) {
            if (d.getItem() == ModBlocksItems.INTERCEPTOR_STONE) {
                stones++;
                assertEquals(9, ItemInterceptorStone.getLinkedPosition(d).getZ());
            } else {
                assertEquals(TABlocks.ELDRITCH_CONSTRUCTION_ITEM, d.getItem());
                assertEquals(BlockEldritchConstarction.Variant.PARADOXUM.getMeta(), d.getMetadata());
            }
        }
        assertEquals(2, stones);
    }

    @Test
    void breakingABaseOrPillarPartRestoresTheWholeWell() {
        TestWorld t = new TestWorld();
        RiftWellTest.formWell(t, WELL);
        // One base cell and one pillar cell. Each time, breaking it restores every other source
        // and drops only the jasper of the broken cell.
        for (BlockPos part : new BlockPos[]{WELL.add(4, 0, 1), WELL.add(-2, 3, 2)}) {
            assertTrue(t.hands.tryHarvestBlock(part));
            assertWellSources(t, part);
            List<ItemStack> drops = dropsAround(t, part);
            assertEquals(1, drops.size());
            assertEquals(TABlocks.POLISHED_DARK_JASPER_ITEM, drops.get(0).getItem());
            // Killing the dropped item keeps the next loop pass from counting it. Putting the
            // jasper back lets formWell form the well again from the full blueprint.
            for (EntityItem item : t.world.func_72872_a(EntityItem.class, new AxisAlignedBB(part).grow(1.5))) item.setDead();
            t.world.setBlockState(part, TABlocks.POLISHED_DARK_JASPER.getDefaultState());
            assertEquals(TABlocks.RIFT_WELL, RiftWellTest.blockAt(t, RiftWellTest.formWell(t, WELL).getPos()));
        }
    }

    @Test
    void breakingTheNeedleDropsItsContentsAndLeavesTheNetwork() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = RiftLeyTest.needleWithRift(t, NEEDLE, 2, 20);
        EntityFluxRift rift = needle.getCapturedRift();
        TAAnomalyCellData cells = TAAnomalyCellData.get(t.world);
        // The cell is looked up by chunk coordinates (block x and z shifted right by 4). It counts
        // this one needle until the needle is broken.
        assertEquals(1, cells.getCellForChunk(0, NEEDLE.getX() >> 4, NEEDLE.getZ() >> 4).getNeedleCount());
        t.player.setPosition(NEEDLE.getX() + 0.5, 70, NEEDLE.getZ() - 20.5);

        // Breaking the part restores the controller cell. It drops the 2 stones, the pearl and the
        // part's own jasper, 4 items in all.
        assertTrue(t.hands.tryHarvestBlock(NEEDLE.up()));
        assertEquals(TABlocks.ELDRITCH_CONSTRUCTION, RiftWellTest.blockAt(t, NEEDLE), "breaking the part restores the controller cell");
        List<ItemStack> drops = dropsAround(t, NEEDLE);
        assertEquals(4, drops.size(), drops.toString());
        int stones = 0, pearls = 0, jasper = 0;
        for (ItemStack d : drops) {
            if (d.getItem() == ModBlocksItems.INTERCEPTOR_STONE) stones++;
            if (d.getItem() == ItemsTC.primordialPearl) pearls++;
            if (d.getItem() == TABlocks.POLISHED_DARK_JASPER_ITEM) jasper++;
        }
        assertEquals(2, stones);
        assertEquals(1, pearls);
        assertEquals(1, jasper);
        // Leaving the network clears the chunk cell's needle count, empties the Needles list, and
        // removes the managed marker from the rift.
        assertEquals(0, cells.getCellForChunk(0, NEEDLE.getX() >> 4, NEEDLE.getZ() >> 4).getNeedleCount());
        assertEquals(0, LeyNetworkWorldData.get(t.world).writeToNBT(new NBTTagCompound()).getTagList("Needles", 10).tagCount());
        assertFalse(rift.getEntityData().hasKey("TAReactorManaged"), "the rift is let go");

        // The controller of a freshly formed needle drops its own source block.
        for (EntityItem item : t.world.func_72872_a(EntityItem.class, new AxisAlignedBB(NEEDLE).grow(1.5))) item.setDead();
        // The part cell is back to jasper so formNeedle can dust it again. Breaking this
        // controller then leaves the jasper above and drops one plain construction with metadata
        // 0, which is the default state formNeedle places, unlike the well's PARADOXUM drop.
        t.world.setBlockState(NEEDLE.up(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        RiftNeedleTest.formNeedle(t, NEEDLE);
        assertTrue(t.hands.tryHarvestBlock(NEEDLE));
        assertEquals(TABlocks.POLISHED_DARK_JASPER, RiftWellTest.blockAt(t, NEEDLE.up()));
        drops = dropsAround(t, NEEDLE);
        assertEquals(1, drops.size());
        assertEquals(TABlocks.ELDRITCH_CONSTRUCTION_ITEM, drops.get(0).getItem());
        assertEquals(0, drops.get(0).getMetadata());
    }

    @Test
    void worldDataAndTilesKeepTheirStateThroughSaveAndPacket() throws ReflectiveOperationException {
        TestWorld t = new TestWorld();
        TileRiftWell well = RiftWellTest.formWell(t, WELL);
        TileOtherworldNeedle needle = RiftLeyTest.needleWithRift(t, NEEDLE, 8, 180);
        RiftLeyTest.throwIntoWell(t, RiftLeyTest.tunedCore(t, NEEDLE));
        // 200 ticks of the linked needle give the well some field energy. The cell 50 blocks south
        // is marked contaminated so the save can be checked for it.
        t.tick(200);
        assertTrue(well.getFieldEnergy() > 0);
        RiftWellWorldData.get(t.world).contaminate(WELL.add(0, 0, 50), null);

        // Both storages are saved and unloaded before the asserts below. The link, the
        // contamination and the needle count must therefore come back through get after the save.
        t.world.getPerWorldStorage().saveAllData();
        t.world.getPerWorldStorage().unloadAll();
        t.world.getMapStorage().saveAllData();
        t.world.getMapStorage().unloadAll();
        assertEquals(WELL, LeyNetworkWorldData.get(t.world).getLinkedWell(NEEDLE));
        assertTrue(RiftWellWorldData.get(t.world).isContaminated(WELL.add(0, 0, 50)));
        assertEquals(1, TAAnomalyCellData.get(t.world).getCellForChunk(0, NEEDLE.getX() >> 4, NEEDLE.getZ() >> 4).getNeedleCount());

        // Each tile is copied twice through a no-argument constructor, which is why the method
        // declares ReflectiveOperationException. One copy reads the full save tag. The other sits
        // on a client world and takes the update tag and then the data packet.
        World client = new World(0, true);
        for (TileEntity server : new TileEntity[]{well, needle}) {
            TileEntity fromSave = server.getClass().newInstance(), fromPacket = server.getClass().newInstance();
            fromSave.readFromNBT(server.writeToNBT(new NBTTagCompound()));
            client.setTileEntity(server.getPos(), fromPacket);
            fromPacket.handleUpdateTag(server.getUpdateTag());
            fromPacket.onDataPacket(null, server.getUpdatePacket());
            for (TileEntity copy : new TileEntity[]{fromSave, fromPacket}) {
                if (copy instanceof TileRiftWell) { // the legacy reactor values are derived again on load
                    assertEquals(well.statusTextPrimary().getUnformattedText(), ((TileRiftWell) copy).statusTextPrimary().getUnformattedText());
                    assertEquals(well.statusTextSecondary().getUnformattedText(), ((TileRiftWell) copy).statusTextSecondary().getUnformattedText());
                } else assertEquals(server.writeToNBT(new NBTTagCompound()), copy.writeToNBT(new NBTTagCompound()));
            }
        }
        // The originals are unchanged after being written: one linked needle and 8 stones.
        assertEquals(1, well.getLinkedNeedles());
        assertEquals(8, needle.getStoneCount());

        NBTTagCompound saved = needle.writeToNBT(new NBTTagCompound());
        UUID rift = saved.getUniqueId("Rift");
        // Flipping only the lowest bit of the saved rift UUID must make the reloaded needle write
        // a different tag. This shows the full rift id is read, kept and written back.
        saved.setUniqueId("Rift", new UUID(rift.getMostSignificantBits(), rift.getLeastSignificantBits() ^ 1));
        TileOtherworldNeedle other = new TileOtherworldNeedle();
        other.readFromNBT(saved);
        assertNotEquals(needle.writeToNBT(new NBTTagCompound()), other.writeToNBT(new NBTTagCompound()), "a rift id off in its lowest bit");
    }
}

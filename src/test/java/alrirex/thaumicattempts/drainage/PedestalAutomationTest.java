/*
 * Tests ParadoxPedestalAutomation as used by drainage nodes and distillators. Nearby eldritch
 * pedestals feed containers to the owner, and finished ones go out to empty pedestals. Each move
 * is a transfer that lands FLIGHT_TICKS after it starts. The helpers build pedestals and nodes,
 * tick until a condition holds, and compute when the first transfer lands. The tests cover a
 * transfer surviving a save and load, a lost target pedestal, two owners sharing a pedestal, and
 * breaking an owner while a container is in flight.
 */
package alrirex.thaumicattempts.drainage;

import static alrirex.thaumicattempts.drainage.DrainageNodeTest.amethyst;
import static alrirex.thaumicattempts.drainage.DrainageNodeTest.count;
import static alrirex.thaumicattempts.drainage.DrainageNodeTest.drops;
import static alrirex.thaumicattempts.drainage.DrainageNodeTest.placeAt;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

import thaumcraft.api.blocks.BlocksTC;
import thaumcraft.common.tiles.crafting.TilePedestal;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileDrainageNode;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomation;

/** Eldritch pedestals feeding the drainage node and the distillator, and taking back what is done. */
class PedestalAutomationTest {
    final TestWorld t = new TestWorld();
    final BlockPos n = new BlockPos(8, 65, 0);

    /**
     * Places an eldritch pedestal and puts stack into its slot 0; ItemStack.EMPTY leaves it free
     * as a target.
     */
    TilePedestal pedestal(BlockPos pos, ItemStack stack) {
        t.world.setBlockState(pos, BlocksTC.pedestalEldritch.getDefaultState());
        TilePedestal tile = (TilePedestal) t.world.getTileEntity(pos);
        tile.setInventorySlotContents(0, stack);
        return tile;
    }

    /**
     * Uses placeAt, which also puts jasper on the cell east of pos.
     */
    TileDrainageNode node(BlockPos pos) {
        placeAt(t, TABlocks.DRAINAGE_NODE, pos);
        return (TileDrainageNode) t.world.getTileEntity(pos);
    }

    /** Ticks until the condition holds; fails after max ticks. */
    void until(BooleanSupplier condition, int max) {
        // Stops at the first tick where the condition holds, so callers can rely on the world's
        // exact time afterwards; if it never holds, the assertion reports the limit.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) t.tick(1);
        assertTrue(condition.getAsBoolean(), "not reached in " + max + " ticks");
    }

    long landsAt(ParadoxPedestalAutomation automation) {
        // Reads only transfer 0, so it is called while exactly one transfer is in flight.
        return automation.getTransfers().get(0).getStartedAt() + ParadoxPedestalAutomation.FLIGHT_TICKS;
    }

    @Test
    void aNodeTakesAnEmptyContainerFromAPedestalAndSendsItBackFullToAnotherOne() {
        TileDrainageNode node = node(n);
        // The source is 3 blocks east with 249 units, one short of full; the target is an empty
        // pedestal 2 blocks west and 2 south.
        TilePedestal source = pedestal(n.add(3, 0, 0), amethyst(249));
        TilePedestal target = pedestal(n.add(-2, 0, 2), ItemStack.EMPTY);
        ParadoxPedestalAutomation automation = node.getPedestalAutomation();
        // Once the transfer starts, the source pedestal is already empty and the node's slot 0 is
        // marked busy.
        until(() -> !automation.getTransfers().isEmpty(), 20);
        assertTrue(source.getStackInSlot(0).isEmpty());
        assertTrue(automation.isSlotBusy(0));
        long lands = landsAt(automation);
        // One tick before landing the node is still empty; the next tick puts the 249-unit
        // container in.
        until(() -> t.world.getTotalWorldTime() == lands - 1, 30);
        assertTrue(node.getHeldItem().isEmpty());
        t.tick(1);
        assertEquals(249, ParadoxumContainer.getStored(node.getHeldItem()));
        // Filled up, it goes out to the other empty pedestal, not back where it came from.
        node.absorbLeyField(1.0);
        until(() -> !automation.getTransfers().isEmpty(), 30);
        assertTrue(node.getHeldItem().isEmpty());
        until(() -> !target.getStackInSlot(0).isEmpty(), 30);
        assertTrue(ParadoxumContainer.isFull(target.getStackInSlot(0)));
        // The full container goes to the empty target, and the source pedestal it came from stays
        // empty.
        assertTrue(source.getStackInSlot(0).isEmpty());
        // 60 more ticks pass with no container coming back to the node.
        t.tick(60);
        assertTrue(node.getHeldItem().isEmpty());
    }

    @Test
    void aDistillatorTakesChargedContainersAndGivesBackDrainedOnes() {
        BlockPos d = new BlockPos(0, 64, 0);
        ParadoxDistillatorTest.form(t, d);
        TileParadoxDistillator tile = (TileParadoxDistillator) t.world.getTileEntity(d);
        // Pedestals 4 blocks east (2 units), 4 west (0 units) and 4 south (empty) of the
        // controller.
        TilePedestal source = pedestal(d.add(4, 0, 0), amethyst(2));
        TilePedestal empty = pedestal(d.add(-4, 0, 0), amethyst(0));
        TilePedestal target = pedestal(d.add(0, 0, 4), ItemStack.EMPTY);
        until(() -> !tile.getInput(0).isEmpty(), 60);
        // A drained container on a pedestal is not taken in.
        assertSame(ModBlocksItems.RIFT_AMETIST, empty.getStackInSlot(0).getItem());
        // After distilling, the drained container goes to the empty south pedestal, not the
        // source; 2 units have become 1 essentia.
        until(() -> !target.getStackInSlot(0).isEmpty(), 120);
        assertEquals(0, ParadoxumContainer.getStored(target.getStackInSlot(0)));
        assertEquals(1, tile.getEssentiaAmount());
        assertTrue(tile.getInput(0).isEmpty());
        assertTrue(source.getStackInSlot(0).isEmpty());
    }

    @Test
    void aTransferInFlightSurvivesASaveAndLoad() {
        TileDrainageNode node = node(n);
        pedestal(n.add(0, 0, 3), amethyst(5));
        until(() -> !node.getPedestalAutomation().getTransfers().isEmpty(), 20);
        long lands = landsAt(node.getPedestalAutomation());
        // Saves mid-flight, loads into a new tile and puts it in the world; the slot stays busy
        // and the landing tick is unchanged.
        NBTTagCompound saved = node.writeToNBT(new NBTTagCompound());
        TileDrainageNode loaded = new TileDrainageNode();
        loaded.readFromNBT(saved);
        t.world.setTileEntity(n, loaded);
        assertTrue(loaded.getPedestalAutomation().isSlotBusy(0));
        assertEquals(lands, landsAt(loaded.getPedestalAutomation()));
        until(() -> !loaded.getHeldItem().isEmpty(), 30);
        // The container lands exactly on the saved tick, still holding its 5 units.
        assertEquals(lands, t.world.getTotalWorldTime());
        assertEquals(5, ParadoxumContainer.getStored(loaded.getHeldItem()));
    }

    @Test
    void anOutputWhosePedestalIsGoneGoesBackToItsSlot() {
        TileDrainageNode node = node(n);
        // A full container goes in directly, so the node sends it toward the empty pedestal 3
        // blocks north.
        node.insertContainer(amethyst(250));
        BlockPos target = n.add(0, 0, -3);
        pedestal(target, ItemStack.EMPTY);
        until(() -> !node.getPedestalAutomation().getTransfers().isEmpty(), 20);
        assertTrue(node.getHeldItem().isEmpty());
        // The target disappears mid-flight; within 30 ticks the transfer ends and the container is
        // back in its slot, with nothing dropped.
        t.world.setBlockToAir(target);
        t.tick(30);
        assertTrue(node.getPedestalAutomation().getTransfers().isEmpty());
        assertEquals(250, ParadoxumContainer.getStored(node.getHeldItem()));
        assertTrue(drops(t).isEmpty());
    }

    @Test
    void twoOwnersNeverClaimTheSamePedestal() {
        TileDrainageNode first = node(n);
        // A second node 4 blocks east; both are full, and the single empty pedestal lies at offset
        // (2, 0, 2) from the first.
        TileDrainageNode second = node(n.add(4, 0, 0));
        first.insertContainer(amethyst(250));
        second.insertContainer(amethyst(250));
        TilePedestal shared = pedestal(n.add(2, 0, 2), ItemStack.EMPTY);
        until(() -> first.getHeldItem().isEmpty() || second.getHeldItem().isEmpty(), 20);
        // Whichever node emptied first is the sender; the other stays full.
        TileDrainageNode sender = first.getHeldItem().isEmpty() ? first : second;
        TileDrainageNode other = sender == first ? second : first;
        // The other owner searches at least once while the first is in flight, and leaves the claimed pedestal be.
        for (int i = 0; i < 60; i++) {
            t.tick(1);
            assertTrue(other.getPedestalAutomation().getTransfers().isEmpty());
        }
        assertTrue(ParadoxumContainer.isFull(shared.getStackInSlot(0)));
        assertTrue(sender.getHeldItem().isEmpty());
        assertTrue(ParadoxumContainer.isFull(other.getHeldItem()));
        assertTrue(other.getPedestalAutomation().getTransfers().isEmpty());
    }

    @Test
    void breakingAnOwnerDropsWhatIsInFlight() {
        TileDrainageNode node = node(n);
        node.insertContainer(amethyst(250));
        pedestal(n.add(0, 0, 3), ItemStack.EMPTY);
        until(() -> node.getHeldItem().isEmpty(), 20);
        // The node is broken while its full container is in flight: exactly one amethyst drops,
        // and it is full.
        assertTrue(t.hands.tryHarvestBlock(n));
        List<ItemStack> drops = drops(t);
        assertEquals(1, count(drops, ModBlocksItems.RIFT_AMETIST));
        assertTrue(drops.stream().anyMatch(ParadoxumContainer::isFull));

        // A distillator 20 blocks west, far from the node's test.
        BlockPos d = new BlockPos(-20, 64, 0);
        ParadoxDistillatorTest.form(t, d);
        TileParadoxDistillator tile = (TileParadoxDistillator) t.world.getTileEntity(d);
        // Input holding 9 units, plus a 7-unit container on a pedestal 3 blocks east that starts
        // flying toward the distillator.
        tile.insertContainer(amethyst(9));
        pedestal(d.add(3, 0, 0), amethyst(7));
        until(() -> !tile.getPedestalAutomation().getTransfers().isEmpty(), 20);
        // Breaking a corner while that transfer is in flight drops both the input and the flying
        // container; with the earlier node drop, that makes 3 amethysts in the world.
        assertTrue(t.hands.tryHarvestBlock(d.add(-1, 0, 1)));
        assertEquals(3, count(drops(t), ModBlocksItems.RIFT_AMETIST));
    }
}

/*
 * Tests the paradox distillator. It can be placed with its port above or formed from a jasper ring
 * around an eldritch construction. Clicks on the controller, corners and port fill or empty its
 * input slots. It distills paradoxum into essentia that leaves through the port, and its state
 * survives saving and loading. Breaking it is also tested. form builds and forms a distillator and
 * is reused by PedestalAutomationTest. Tube is a minimal ticking tile that pulls essentia from the
 * tile below it through IEssentiaTransport.
 */
package alrirex.thaumicattempts.drainage;

import static alrirex.thaumicattempts.drainage.DrainageNodeTest.amethyst;
import static alrirex.thaumicattempts.drainage.DrainageNodeTest.count;
import static alrirex.thaumicattempts.drainage.DrainageNodeTest.drops;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.api.blocks.BlocksTC;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillatorPort;

/** The paradox distillator: its port, clicks on controller, corners and port, distilling, breaking. */
class ParadoxDistillatorTest {
    final TestWorld t = new TestWorld();
    /**
     * Distillator controller position; the port sits at d.up() and the Tube is placed at d.up(2).
     */
    final BlockPos d = new BlockPos(0, 64, 0);

    /** Thaumcraft's essentia tube as it pulls: from the tile below, through that tile's upper face, one a tick. */
    static class Tube extends TileEntity implements ITickable {
        /**
         * Running total of essentia this tube has taken over all ticks.
         */
        int amount;
        @Override public void update() {
            // In distillingTurnsTwoParadoxumIntoOneEssentiaThatATubeAbovePullsOut this is the
            // port, one cell below the tube.
            TileEntity below = world.getTileEntity(pos.down());
            // Any other tile, or none, leaves the tube idle for this tick.
            if (!(below instanceof IEssentiaTransport)) return;
            IEssentiaTransport source = (IEssentiaTransport) below;
            // The type is asked for on the UP face; an empty port reports null, which the test
            // checks after draining.
            Aspect type = source.getEssentiaType(EnumFacing.UP);
            // Takes at most 1 per tick, and only when the source connects and outputs upward and
            // has a type; takeEssentia's return is added, so a source with nothing to give adds 0.
            if (source.isConnectable(EnumFacing.UP) && source.canOutputTo(EnumFacing.UP) && type != null)
                amount += source.takeEssentia(type, 1, EnumFacing.UP);
        }
    }

    /** Builds the blueprint's sources and forms them with salis mundus, as a player who knows the research does. */
    static void form(TestWorld t, BlockPos d) {
        // Lays out a 3 by 3 layer level with d: an eldritch construction in the centre and
        // polished dark jasper in the other eight cells.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                t.world.setBlockState(d.add(x, 0, z), (x == 0 && z == 0 ? TABlocks.ELDRITCH_CONSTRUCTION : TABlocks.POLISHED_DARK_JASPER).getDefaultState());
        // Sets the TA_PARADOX_DISTILLATOR research to stage 99 in the player's Thaumcraft
        // knowledge before the salis mundus click.
        ThaumcraftCapabilities.getKnowledge(t.player).setResearchStage("TA_PARADOX_DISTILLATOR", 99);
        t.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemsTC.salisMundus));
        // Clicks the east jasper rather than the centre; if forming does not return SUCCESS the
        // calling test fails here.
        assertEquals(EnumActionResult.SUCCESS, t.click(d.east()));
        // The hand is emptied so later clicks start from nothing, and one tick passes after
        // forming, which later tick counts build on.
        t.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        t.tick(1);
    }

    TileParadoxDistillator tile() { return (TileParadoxDistillator) t.world.getTileEntity(d); }

    void hold(ItemStack stack) { t.player.func_184611_a(EnumHand.MAIN_HAND, stack); }

    @Test
    void placingADistillatorPutsItsLinkedPortAbove() {
        assertEquals(EnumActionResult.SUCCESS, DrainageNodeTest.placeAt(t, TABlocks.PARADOX_DISTILLATOR, d));
        assertSame(TABlocks.PARADOX_DISTILLATOR_PORT, t.world.getBlockState(d.up()).getBlock());
        TileParadoxDistillatorPort port = (TileParadoxDistillatorPort) t.world.getTileEntity(d.up());
        // The port's saved Controller value is the distillator's position in long form.
        assertEquals(d.toLong(), port.writeToNBT(new NBTTagCompound()).getLong("Controller"));
        // A port linked elsewhere is linked back within a second.
        port.setControllerPos(new BlockPos(5, 5, 5));
        t.tick(20);
        assertEquals(d.toLong(), port.writeToNBT(new NBTTagCompound()).getLong("Controller"));
    }

    @Test
    void aPlacedDistillatorBrokenAtItsPortGoesBackToItsSourceAndLeavesItsNeighboursAlone() {
        DrainageNodeTest.placeAt(t, TABlocks.PARADOX_DISTILLATOR, d);
        // A pedestal just west of the distillator that is not part of it and must survive the
        // break.
        t.world.setBlockState(d.west(), BlocksTC.pedestalEldritch.getDefaultState());
        // Breaking the port restores the whole distillator from its blueprint.
        assertTrue(t.hands.tryHarvestBlock(d.up()));
        assertTrue(t.world.func_175623_d(d.up()));
        assertSame(TABlocks.ELDRITCH_CONSTRUCTION, t.world.getBlockState(d).getBlock());
        assertSame(BlocksTC.pedestalEldritch, t.world.getBlockState(d.west()).getBlock());
        // The north cell stays empty, so restoring places nothing in cells this placed distillator
        // never used.
        assertTrue(t.world.func_175623_d(d.north()));
        // Even after 20 more ticks no port comes back and nothing has dropped.
        t.tick(20);
        assertTrue(t.world.func_175623_d(d.up()));
        assertEquals(0, drops(t).size());
    }

    @Test
    void aDistillatorNeedsAFreeCellAboveIt() {
        // One occupied cell above is enough to make placement FAIL, leaving the target cell
        // untouched.
        t.world.setBlockState(d.up(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        assertEquals(EnumActionResult.FAIL, DrainageNodeTest.placeAt(t, TABlocks.PARADOX_DISTILLATOR, d));
        assertTrue(t.world.func_175623_d(d));
    }

    @Test
    void byHandOnControllerCornersAndPort() {
        form(t, d);
        // Forming turns the corner into a PARADOX_DISTILLATOR_PART and puts a
        // PARADOX_DISTILLATOR_PORT above the controller.
        assertSame(TABlocks.PARADOX_DISTILLATOR_PART, t.world.getBlockState(d.add(1, 0, 1)).getBlock());
        assertSame(TABlocks.PARADOX_DISTILLATOR_PORT, t.world.getBlockState(d.up()).getBlock());
        TileParadoxDistillator tile = tile();
        // The test keeps held and counts its size: clicks on the controller and then the port take
        // one container each, from 5 down to 3, filling slots 0 and 1.
        ItemStack held = amethyst(10);
        held.setCount(5);
        hold(held);
        assertEquals(EnumActionResult.SUCCESS, t.click(d));
        assertEquals(EnumActionResult.SUCCESS, t.click(d.up()));
        assertEquals(3, held.getCount());
        assertFalse(tile.getInput(0).isEmpty());
        assertFalse(tile.getInput(1).isEmpty());
        // NW corner (x-1, z-1) is slot 2; SE (x+1, z+1) is slot 0, already taken.
        assertEquals(EnumActionResult.SUCCESS, t.click(d.add(-1, 0, -1)));
        assertFalse(tile.getInput(2).isEmpty());
        // Slot 0 is already filled, so the SE corner click returns SUCCESS but takes nothing; the
        // count stays at the 2 left after the NW corner.
        assertEquals(EnumActionResult.SUCCESS, t.click(d.add(1, 0, 1)));
        assertEquals(2, held.getCount());
        // An edge part has no slot; another item passes the click on.
        assertEquals(EnumActionResult.PASS, t.click(d.add(1, 0, 0)));
        hold(new ItemStack(ModBlocksItems.RIFT_EMBER));
        // A rift ember is not accepted on the controller either.
        assertEquals(EnumActionResult.PASS, t.click(d));
        // An empty hand on the controller takes out the last filled slot (2), on a corner that corner's slot;
        // each lands in the empty hand.
        hold(ItemStack.EMPTY);
        // The container from slot 2 comes back with all 10 units.
        assertEquals(EnumActionResult.SUCCESS, t.click(d));
        assertTrue(tile.getInput(2).isEmpty());
        assertEquals(10, ParadoxumContainer.getStored(t.player.getHeldItem(EnumHand.MAIN_HAND)));
        // The hand holds the container just taken out, so it is emptied before the corner click.
        hold(ItemStack.EMPTY);
        assertEquals(EnumActionResult.SUCCESS, t.click(d.add(1, 0, 1)));
        assertTrue(tile.getInput(0).isEmpty());
        assertFalse(t.player.getHeldItem(EnumHand.MAIN_HAND).isEmpty());
        // Emptying the corner's slot 0 leaves slot 1 untouched.
        assertFalse(tile.getInput(1).isEmpty());
    }

    @Test
    void distillingTurnsTwoParadoxumIntoOneEssentiaThatATubeAbovePullsOut() {
        form(t, d);
        TileParadoxDistillator tile = tile();
        // insertContainer returns true for each container; they hold 3 and 1 units.
        assertTrue(tile.insertContainer(amethyst(3)));
        assertTrue(tile.insertContainer(amethyst(1)));
        // form already ticked once, so 19 more ticks reach the end of the first 20-tick cycle.
        t.tick(19);
        // First cycle: 2 taken, 1 essentia. Second: 1 taken, 0.5 carried. Third: 1 taken, 1 more.
        assertEquals(1, tile.getEssentiaAmount());
        t.tick(20);
        assertEquals(1, tile.getEssentiaAmount());
        t.tick(20);
        assertEquals(2, tile.getEssentiaAmount());
        // Slot 0 is drained to 0 after the third cycle but its container stays in the slot.
        assertEquals(0, ParadoxumContainer.getStored(tile.getInput(0)));
        t.tick(20);
        // A fourth cycle adds nothing: all 4 units have become 2 essentia.
        assertEquals(2, tile.getEssentiaAmount());
        TileParadoxDistillatorPort port = (TileParadoxDistillatorPort) t.world.getTileEntity(d.up());
        // The port shows PARADOXUM upward, gives nothing through the north face, accepts nothing
        // added from above, and does not connect downward.
        assertSame(TAAspects.PARADOXUM, port.getEssentiaType(EnumFacing.UP));
        assertEquals(0, port.takeEssentia(TAAspects.PARADOXUM, 1, EnumFacing.NORTH));
        assertEquals(0, port.addEssentia(TAAspects.PARADOXUM, 1, EnumFacing.UP));
        assertFalse(port.isConnectable(EnumFacing.DOWN));
        Tube tube = new Tube();
        // The tube goes directly above the port so its update pulls from it.
        t.world.setTileEntity(d.up(2), tube);
        // Three ticks at 1 per tick, but only 2 are stored, so the tube gets 2, the distillator is
        // empty and the port reports no type.
        t.tick(3);
        assertEquals(2, tube.amount);
        assertEquals(0, tile.getEssentiaAmount());
        assertNull(port.getEssentiaType(EnumFacing.UP));
    }

    @Test
    void aFullDistillatorKeepsTheHeldContainerAndASavedOneKeepsItsRemainder() {
        form(t, d);
        // Five clicks each return SUCCESS but one container stays in the hand, so four slots take
        // containers and the fifth click takes nothing.
        hold(amethyst(1));
        t.player.getHeldItem(EnumHand.MAIN_HAND).setCount(5);
        for (int i = 0; i < 5; i++) assertEquals(EnumActionResult.SUCCESS, t.click(d));
        assertEquals(1, t.player.getHeldItem(EnumHand.MAIN_HAND).getCount());
        // The four one-unit containers give 2 essentia by the end of the first cycle.
        t.tick(19);
        // Four units give two essentia; then one slot is refilled by hand and half a unit is carried.
        assertEquals(2, tile().getEssentiaAmount());
        // Swapping slot 3 for a fresh one-unit container lets the next cycle take 1 unit, which
        // leaves half an essentia carried and the total still at 2.
        tile().removeContainer(3);
        tile().insertContainer(3, amethyst(1));
        t.tick(20);
        // The carried half must survive NBT: the loaded tile replaces the original, and one more
        // unit brings 0.5 + 0.5 to a whole essentia, so the total reaches 3.
        TileParadoxDistillator loaded = new TileParadoxDistillator();
        loaded.readFromNBT(tile().writeToNBT(new NBTTagCompound()));
        t.world.setTileEntity(d, loaded);
        assertEquals(2, loaded.getEssentiaAmount());
        loaded.removeContainer(2);
        loaded.insertContainer(2, amethyst(1));
        t.tick(20);
        assertEquals(3, loaded.getEssentiaAmount());
    }

    @Test
    void breakingTheControllerDropsInputsRestoresSourcesAndRemovesThePort() {
        form(t, d);
        // Two containers go in, so harvesting the controller should drop both plus the eldritch
        // construction source, 3 items in all.
        tile().insertContainer(amethyst(7));
        tile().insertContainer(amethyst(8));
        assertTrue(t.hands.tryHarvestBlock(d));
        assertTrue(t.world.func_175623_d(d));
        assertTrue(t.world.func_175623_d(d.up()));
        // Every ring cell except the centre must be polished dark jasper again.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                if (x != 0 || z != 0) assertSame(TABlocks.POLISHED_DARK_JASPER, t.world.getBlockState(d.add(x, 0, z)).getBlock());
        List<ItemStack> drops = drops(t);
        assertEquals(2, count(drops, ModBlocksItems.RIFT_AMETIST));
        assertEquals(1, count(drops, TABlocks.ELDRITCH_CONSTRUCTION_ITEM));
        assertEquals(3, drops.size());
    }

    @Test
    void breakingACornerDropsJasperAndTakesTheWholeDistillatorDown() {
        form(t, d);
        tile().insertContainer(amethyst(7));
        // Breaking the SE corner reverts the whole distillator: the controller becomes an eldritch
        // construction, an edge turns back into jasper, and the port goes.
        assertTrue(t.hands.tryHarvestBlock(d.add(1, 0, 1)));
        assertSame(TABlocks.ELDRITCH_CONSTRUCTION, t.world.getBlockState(d).getBlock());
        assertSame(TABlocks.POLISHED_DARK_JASPER, t.world.getBlockState(d.add(-1, 0, 0)).getBlock());
        assertTrue(t.world.func_175623_d(d.up()));
        List<ItemStack> drops = drops(t);
        assertEquals(1, count(drops, ModBlocksItems.RIFT_AMETIST));
        // Besides the container, the only drop is one jasper item for the broken corner.
        assertEquals(1, count(drops, TABlocks.POLISHED_DARK_JASPER_ITEM));
        assertEquals(2, drops.size());
    }
}

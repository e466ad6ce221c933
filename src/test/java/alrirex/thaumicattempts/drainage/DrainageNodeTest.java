/*
 * Tests the drainage node in a fresh TestWorld. Placing it forms parts above and below. Hand
 * clicks put in or take out one paradoxum container, and the comparator reports how full it is. A
 * rift well's ley field fills the held container. Breaking the node or a part restores blocks and
 * drops items. The static helpers placeAt, amethyst, drops and count are imported by the
 * distillator and pedestal tests. The AfterEach hook resets the global diagnostics flag that one
 * test switches on.
 */
package alrirex.thaumicattempts.drainage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.block.RiftWellStructure;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileDrainageNode;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The drainage node: forming on placement, clicks, comparator, the rift well's field, breaking. */
class DrainageNodeTest {
    /**
     * JUnit Jupiter makes a new test instance per method by default, so each test starts from its
     * own empty world.
     */
    final TestWorld t = new TestWorld();
    /**
     * The rift well tests build the well at (0, 64, 0), so this node sits 8 blocks from it;
     * placeAt also puts jasper at (9, 65, 0).
     */
    final BlockPos node = new BlockPos(8, 65, 0);

    /**
     * ENABLE_RIFT_NETWORK_DIAGNOSTICS is a static setting, so without this reset
     * byHandAContainerGoesInAndComesOut would leave it on and change the status messages seen by
     * later tests.
     */
    @AfterEach
    void diagnosticsOff() { TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = false; }

    /**
     * Returns one rift amethyst loaded with charge units through ParadoxumContainer.add;
     * amethyst(0) gives an empty container for the node to fill.
     */
    static ItemStack amethyst(int charge) {
        ItemStack stack = new ItemStack(ModBlocksItems.RIFT_AMETIST);
        ParadoxumContainer.add(stack, charge);
        return stack;
    }

    /** Places a block item at pos by clicking the west face of a jasper block east of it. */
    static EnumActionResult placeAt(TestWorld t, Block block, BlockPos pos) {
        // The click goes to the cell east of pos; clicking that block's west face puts the new
        // block one cell west, at pos.
        BlockPos east = pos.east();
        // Jasper is set only when the world check on the east cell returns true, so an existing
        // block there is kept and clicked instead.
        if (t.world.func_175623_d(east)) t.world.setBlockState(east, TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        ItemStack stack = new ItemStack(Item.getItemFromBlock(block));
        t.player.func_184611_a(EnumHand.MAIN_HAND, stack);
        // Returns the click result so tests can assert SUCCESS or FAIL; the hit vector (0, 0.5,
        // 0.5) lies on the west face.
        return t.hands.processRightClickBlock(t.player, t.world, stack, EnumHand.MAIN_HAND, east, EnumFacing.WEST, 0F, 0.5F, 0.5F);
    }

    /**
     * Collects the stack of each EntityItem the world lists in the box spanning x and z from -64
     * to 64 and y from 0 to 256. That covers every spot these tests use, including (60, 65, 0) and
     * (-20, 64, 0). Callers that read get(0) rely on the order the world returns.
     */
    static List<ItemStack> drops(TestWorld t) {
        List<ItemStack> out = new ArrayList<>();
        for (EntityItem item : t.world.func_72872_a(EntityItem.class, new AxisAlignedBB(-64, 0, -64, 64, 256, 64)))
            out.add(item.getItem());
        return out;
    }

    /**
     * Adds up stack sizes rather than counting entities, so a dropped stack of 2 counts as 2.
     */
    static int count(List<ItemStack> stacks, Item item) {
        int n = 0;
        for (ItemStack s : stacks) if (s.getItem() == item) n += s.getCount();
        return n;
    }

    /**
     * Looks the tile up again on each call, so a tile replaced in the world is the one returned.
     */
    TileDrainageNode tile() { return (TileDrainageNode) t.world.getTileEntity(node); }

    /**
     * Asks the block directly for its comparator level at the node cell; the assertions expect
     * values from 0 to 15.
     */
    int comparator() { return TABlocks.DRAINAGE_NODE.getComparatorInputOverride(t.world.getBlockState(node), t.world, node); }

    void hold(ItemStack stack) { t.player.func_184611_a(EnumHand.MAIN_HAND, stack); }

    @Test
    void placingANodeFormsItsPartsAboveAndBelow() {
        // SUCCESS together with an empty main hand afterwards shows the single placed item was
        // used up.
        assertEquals(EnumActionResult.SUCCESS, placeAt(t, TABlocks.DRAINAGE_NODE, node));
        assertSame(TABlocks.DRAINAGE_NODE, t.world.getBlockState(node).getBlock());
        assertSame(TABlocks.DRAINAGE_NODE_PART, t.world.getBlockState(node.up()).getBlock());
        assertSame(TABlocks.DRAINAGE_NODE_PART, t.world.getBlockState(node.down()).getBlock());
        assertTrue(t.player.getHeldItem(EnumHand.MAIN_HAND).isEmpty());
    }

    @Test
    void aNodeWhosePartCellsAreTakenCannotBePlaced() {
        // Blocking only the upper part cell is enough to make placement fail; nothing may appear
        // at the node or the lower cell.
        t.world.setBlockState(node.up(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        assertEquals(EnumActionResult.FAIL, placeAt(t, TABlocks.DRAINAGE_NODE, node));
        assertTrue(t.world.func_175623_d(node));
        assertTrue(t.world.func_175623_d(node.down()));
        // A count of 1 means the failed placement did not use up the item.
        assertEquals(1, t.player.getHeldItem(EnumHand.MAIN_HAND).getCount());
    }

    @Test
    void byHandAContainerGoesInAndComesOut() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(125));
        // Two containers in the hand: a successful click moves exactly one into the node, leaving
        // 1.
        t.player.getHeldItem(EnumHand.MAIN_HAND).setCount(2);
        assertEquals(EnumActionResult.SUCCESS, t.click(node));
        assertEquals(1, t.player.getHeldItem(EnumHand.MAIN_HAND).getCount());
        // The container goes in with its 125 charge unchanged; 125 of the 250 a full container
        // holds is the half used for the comparator check.
        assertEquals(125, ParadoxumContainer.getStored(tile().getHeldItem()));
        // A second container does not fit; the held stack stays.
        assertEquals(EnumActionResult.PASS, t.click(node));
        assertEquals(1, t.player.getHeldItem(EnumHand.MAIN_HAND).getCount());
        // Comparator: half full gives ceil(7.5) = 8.
        assertEquals(8, comparator());
        // Sneaking with an empty hand: status only with diagnostics on, the container stays.
        hold(ItemStack.EMPTY);
        // A sneaking click with an empty hand returns SUCCESS but sends no message while
        // diagnostics are off.
        t.player.setSneaking(true);
        assertEquals(EnumActionResult.SUCCESS, t.click(node));
        assertTrue(t.player.statusMessages.isEmpty());
        TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = true;
        // This time the lower part is clicked, so a part cell answers for the node; with
        // diagnostics on it gives exactly one status message.
        t.click(node.down());
        assertEquals(1, t.player.statusMessages.size());
        assertEquals("thaumicattempts.drainage.status", ((TextComponentTranslation) t.player.statusMessages.get(0)).getKey());
        assertFalse(tile().getHeldItem().isEmpty());
        // An empty hand on the upper part takes it out.
        t.player.setSneaking(false);
        // Without sneaking, an empty hand on the upper part takes the container back with its full
        // 125 charge, and the comparator drops to 0.
        assertEquals(EnumActionResult.SUCCESS, t.click(node.up()));
        assertTrue(tile().getHeldItem().isEmpty());
        assertEquals(0, comparator());
        assertEquals(125, ParadoxumContainer.getStored(t.player.getHeldItem(EnumHand.MAIN_HAND)));
    }

    @Test
    void aParadoxCoreFitsAndOtherItemsPassTheClickOn() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(new ItemStack(ModBlocksItems.RIFT_EMBER));
        // A rift ember is not accepted; PASS leaves the click for other handlers.
        assertEquals(EnumActionResult.PASS, t.click(node));
        hold(new ItemStack(ModBlocksItems.PARADOX_CORE));
        // Creative mode is on for the core, and after the SUCCESS the hand still holds 1, so the
        // stack is not used up.
        t.player.capabilities.setCreativeMode(true);
        assertEquals(EnumActionResult.SUCCESS, t.click(node));
        assertSame(ModBlocksItems.PARADOX_CORE, tile().getHeldItem().getItem());
        assertEquals(1, t.player.getHeldItem(EnumHand.MAIN_HAND).getCount());
    }

    /** Builds the well's cells as forming leaves them and loads the tile with a field already holding energy. */
    static TileRiftWell wellWithField(TestWorld t, BlockPos at, double energy, double radius) {
        // Walks a 9 by 9 footprint (x and z from -4 to 4) over RiftWellStructure.HEIGHT layers and
        // sets a RIFT_WELL_PART wherever hasPartAt says so; the controller at the origin is set
        // afterwards and overwrites that cell.
        for (int y = 0; y < RiftWellStructure.HEIGHT; y++)
            for (int z = -4; z <= 4; z++)
                for (int x = -4; x <= 4; x++)
                    if (RiftWellStructure.hasPartAt(x, y, z)) t.world.setBlockState(at.add(x, y, z), TABlocks.RIFT_WELL_PART.getDefaultState());
        t.world.setBlockState(at, TABlocks.RIFT_WELL.getDefaultState());
        TileRiftWell well = (TileRiftWell) t.world.getTileEntity(at);
        // Round-trips the tile through NBT: it writes the current state, sets LeyMigrated,
        // LeyFieldEnergy and LeyFieldRadius, then reads it back, so the field starts with the
        // given energy and radius.
        NBTTagCompound tag = well.writeToNBT(new NBTTagCompound());
        tag.setBoolean("LeyMigrated", true);
        tag.setDouble("LeyFieldEnergy", energy);
        tag.setDouble("LeyFieldRadius", radius);
        well.readFromNBT(tag);
        return well;
    }

    @Test
    void aWellsFieldFillsTheContainerAndTheNodeWorksRecoversAndIsReady() {
        TileRiftWell well = wellWithField(t, new BlockPos(0, 64, 0), 1000, 48);
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(0));
        // The empty container goes in before any tick, and the node reports ready at once.
        t.click(node);
        TileDrainageNode tile = tile();
        assertEquals("thaumicattempts.drainage.mode.ready", tile.getModeKey());
        t.tick(20);
        // 990 energy after decay: strength 0.99, one drain takes 1.5 * (0.25 + 0.75 * 0.99) = 1.48875.
        assertEquals(1.48875, tile.getLastAccepted(), 1e-9);
        // Only the whole part of 1.48875 is stored as 1; the 0.48875 left over is carried to the
        // next offer.
        assertEquals(1, ParadoxumContainer.getStored(tile.getHeldItem()));
        assertTrue(tile.belongsTo(well.getPos()));
        assertEquals("thaumicattempts.drainage.mode.working", tile.getModeKey());
        // 15 ticks after the first offer the node is recovering, and 5 more bring the second
        // offer, so offers arrive 20 ticks apart.
        t.tick(15);
        assertEquals("thaumicattempts.drainage.mode.recovering", tile.getModeKey());
        t.tick(5);
        // The second offer brings the carried 0.48875 to 1.97..., so one more whole unit.
        assertEquals(2, ParadoxumContainer.getStored(tile.getHeldItem()));
        // firstTwo totals what both offers gave; the last assertion compares its floor with the
        // stored count, so no further energy may arrive after the well is removed.
        double firstTwo = 1.48875 + tile.getLastAccepted();
        assertEquals("thaumicattempts.drainage.mode.working", tile.getModeKey());
        // The field goes away: no more offers, and 20 ticks after the last one the node is ready.
        t.world.setBlockToAir(well.getPos());
        t.tick(19);
        assertEquals("thaumicattempts.drainage.mode.recovering", tile.getModeKey());
        t.tick(1);
        assertEquals("thaumicattempts.drainage.mode.ready", tile.getModeKey());
        assertEquals((int) Math.floor(firstTwo), ParadoxumContainer.getStored(tile.getHeldItem()));
    }

    @Test
    void onlyNodesInsideTheFieldWithRoomAreOffered() {
        // Three nodes: node, 8 blocks east of the well, and far, 60 blocks east, each get an empty
        // container; bare, 8 blocks south, gets none.
        wellWithField(t, new BlockPos(0, 64, 0), 1000, 0);
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        BlockPos far = new BlockPos(60, 65, 0);
        placeAt(t, TABlocks.DRAINAGE_NODE, far);
        BlockPos bare = new BlockPos(0, 65, 8);
        placeAt(t, TABlocks.DRAINAGE_NODE, bare);
        hold(amethyst(0));
        t.click(node);
        hold(amethyst(0));
        t.click(far);
        t.tick(20);
        // 990 energy reaches 48 * 0.99^0.65 = 47.7 blocks (+0.75): the node 60 blocks out is not offered.
        assertEquals(1, ParadoxumContainer.getStored(tile().getHeldItem()));
        // far's last accepted amount stays exactly 0.0, so it got no offer at all; bare reports
        // inactive because it holds no container.
        assertEquals(0.0, ((TileDrainageNode) t.world.getTileEntity(far)).getLastAccepted());
        assertEquals("thaumicattempts.drainage.mode.inactive", ((TileDrainageNode) t.world.getTileEntity(bare)).getModeKey());
    }

    @Test
    void anEmptyOffHandDoesNotTakeTheContainerOnTheClickTheMainHandPassedOn() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(3));
        t.click(node);
        // The main hand's ember makes the click PASS, which lets the game try the off hand next.
        hold(new ItemStack(ModBlocksItems.RIFT_EMBER));
        assertEquals(EnumActionResult.PASS, t.click(node));
        // The empty off-hand click still returns SUCCESS, but the container keeps its 3 units in
        // the node.
        assertEquals(EnumActionResult.SUCCESS, t.hands.processRightClickBlock(t.player, t.world, ItemStack.EMPTY, EnumHand.OFF_HAND,
                node, EnumFacing.UP, 0.5F, 1F, 0.5F));
        assertEquals(3, ParadoxumContainer.getStored(tile().getHeldItem()));
    }

    @Test
    void fractionsCarryAndAFullContainerTakesNoMore() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(248));
        t.click(node);
        TileDrainageNode tile = tile();
        // absorbLeyField returns the amount taken: all 0.4 is taken, yet the stored count stays
        // 248 until the carried fraction reaches a whole unit.
        assertEquals(0.4, tile.absorbLeyField(0.4), 1e-9);
        assertEquals(248, ParadoxumContainer.getStored(tile.getHeldItem()));
        // 0.4 carried plus 0.6 makes 1.0, so one unit is stored and the count becomes 249.
        assertEquals(0.6, tile.absorbLeyField(0.6), 1e-9);
        assertEquals(249, ParadoxumContainer.getStored(tile.getHeldItem()));
        // One unit of room left: an offer of 5 takes 1.
        assertEquals(1.0, tile.absorbLeyField(5.0), 1e-9);
        // 249 plus the 1 unit taken reaches the container's 250, so it counts as full.
        assertTrue(ParadoxumContainer.isFull(tile.getHeldItem()));
        // A full container takes exactly 0.0 of any later offer.
        assertEquals(0.0, tile.absorbLeyField(1.0));
        // Straight after the offers the mode is still working; 20 ticks later the full container
        // leaves it inactive, and 250 of 250 gives comparator level 15.
        assertEquals("thaumicattempts.drainage.mode.working", tile.getModeKey());
        t.tick(20);
        assertEquals("thaumicattempts.drainage.mode.inactive", tile.getModeKey());
        assertEquals(15, comparator());
    }

    @Test
    void breakingTheNodeDropsItsContainerAndItsSourceAndClearsItsParts() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(40));
        t.click(node);
        hold(ItemStack.EMPTY);
        // Harvesting the controller clears all three cells, from one below to one above.
        assertTrue(t.hands.tryHarvestBlock(node));
        for (int y = -1; y <= 1; y++) assertTrue(t.world.func_175623_d(node.up(y)));
        List<ItemStack> drops = drops(t);
        // Exactly two drops: the container still holding 40, and one eldritch construction item as
        // the node's source block.
        assertEquals(40, ParadoxumContainer.getStored(drops.get(0)));
        assertEquals(1, count(drops, TABlocks.ELDRITCH_CONSTRUCTION_ITEM));
        assertEquals(2, drops.size());
    }

    @Test
    void breakingAPartPutsTheControllerBackToItsSourceAndDropsItsContainer() {
        placeAt(t, TABlocks.DRAINAGE_NODE, node);
        hold(amethyst(40));
        t.click(node);
        // Breaking the lower part turns the controller cell back into an eldritch construction and
        // clears both part cells.
        assertTrue(t.hands.tryHarvestBlock(node.down()));
        assertSame(TABlocks.ELDRITCH_CONSTRUCTION, t.world.getBlockState(node).getBlock());
        assertTrue(t.world.func_175623_d(node.up()));
        assertTrue(t.world.func_175623_d(node.down()));
        // The part's source is air, so the only drop is the container.
        List<ItemStack> drops = drops(t);
        assertEquals(1, count(drops, ModBlocksItems.RIFT_AMETIST));
        assertEquals(1, drops.size());
    }
}

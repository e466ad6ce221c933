/*
 * Tests forming the rift well with salis mundus and the status it reports. The static helpers here
 * (learn, dust, blockAt, formWell) are also used by the needle and state tests. buildWellSources
 * lays jasper on every blueprint cell and the controller construction at the origin. formWell
 * grants the research, builds the sources and dusts a base cell, asserting success before it
 * returns the controller tile.
 */
package alrirex.thaumicattempts.rift;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.block.RiftWellStructure;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The rift well: forming it with salis mundus and its status lines. */
class RiftWellTest {
    /**
     * The well's controller cell is at the origin. The other rift tests refer to this constant.
     */
    static final BlockPos WELL = new BlockPos(0, 64, 0);

    @AfterEach
    void diagnosticsOff() { TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = false; }

    /** Builds the blueprint's sources around the controller cell c. */
    static void buildWellSources(TestWorld t, BlockPos c) {
        // Fills every cell the blueprint marks within RADIUS and HEIGHT. The controller is set
        // last because the origin cell also counts as a part, so the loop first puts jasper there
        // and this step overwrites it.
        for (int y = 0; y < RiftWellStructure.HEIGHT; y++)
            for (int z = -RiftWellStructure.RADIUS; z <= RiftWellStructure.RADIUS; z++)
                for (int x = -RiftWellStructure.RADIUS; x <= RiftWellStructure.RADIUS; x++)
                    if (RiftWellStructure.hasPartAt(x, y, z)) t.world.setBlockState(c.add(x, y, z), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        t.world.setBlockState(c, TABlocks.ELDRITCH_CONSTRUCTION.getDefaultState()
                .withProperty(BlockEldritchConstarction.VARIANT, BlockEldritchConstarction.Variant.PARADOXUM));
    }

    static void learn(TestWorld t, String research) {
        // Stage 99 for the given key. The tests use TA_RIFT_WELL and TA_OTHERWORLD_NEEDLE.
        ThaumcraftCapabilities.getKnowledge(t.player).setResearchStage(research, 99);
    }

    /** Uses salis mundus on the block at pos. */
    static EnumActionResult dust(TestWorld t, BlockPos pos) {
        // Four salis mundus are handed over fresh on each call, and the hand is emptied again
        // after the click. The click's result is returned so callers can assert SUCCESS or PASS.
        t.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemsTC.salisMundus, 4));
        EnumActionResult result = t.click(pos);
        t.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        return result;
    }

    static TileRiftWell formWell(TestWorld t, BlockPos c) {
        learn(t, "TA_RIFT_WELL");
        buildWellSources(t, c);
        // Dusts the base cell 3 east of the controller, not the controller itself. The assert
        // makes any blueprint or research problem fail here.
        assertEquals(EnumActionResult.SUCCESS, dust(t, c.add(3, 0, 0)));
        return (TileRiftWell) t.world.getTileEntity(c);
    }

    static Block blockAt(TestWorld t, BlockPos pos) { return t.world.getBlockState(pos).getBlock(); }

    @Test
    void saltOnTheBuiltSourcesFormsTheWell() {
        TestWorld t = new TestWorld();
        // The player stands 10 blocks east of the controller.
        t.player.setPosition(10.5, 64, 0.5);
        TileRiftWell well = formWell(t, WELL);
        assertEquals(TABlocks.RIFT_WELL, blockAt(t, WELL));
        // Scans an 11 by 11 area at every height. Each non-controller cell must be a well part
        // exactly where the blueprint has one and air everywhere else.
        for (int y = 0; y < RiftWellStructure.HEIGHT; y++)
            for (int z = -5; z <= 5; z++)
                for (int x = -5; x <= 5; x++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    Block expected = RiftWellStructure.hasPartAt(x, y, z) ? TABlocks.RIFT_WELL_PART : net.minecraft.init.Blocks.AIR;
                    assertEquals(expected, blockAt(t, WELL.add(x, y, z)), x + "," + y + "," + z);
                }
        assertNotNull(well);
        assertEquals(5, well.getFormationStage());
    }

    @Test
    void withoutTheResearchOrWithAWrongBlockNothingForms() {
        TestWorld t = new TestWorld();
        buildWellSources(t, WELL);
        // Without the research, the dust returns PASS and the controller stays a plain
        // construction.
        assertEquals(EnumActionResult.PASS, dust(t, WELL.add(3, 0, 0)));
        assertEquals(TABlocks.ELDRITCH_CONSTRUCTION, blockAt(t, WELL));

        learn(t, "TA_RIFT_WELL");
        // The research is now granted, but one cell of the pillar (2, 3, -2) holds a construction
        // instead of jasper. Dusting still passes, and nothing changes: the controller, the dusted
        // jasper and the wrong block all stay as they were.
        IBlockState wrong = TABlocks.ELDRITCH_CONSTRUCTION.getDefaultState();
        t.world.setBlockState(WELL.add(2, 3, -2), wrong);
        assertEquals(EnumActionResult.PASS, dust(t, WELL.add(3, 0, 0)));
        assertEquals(TABlocks.ELDRITCH_CONSTRUCTION, blockAt(t, WELL));
        assertEquals(TABlocks.POLISHED_DARK_JASPER, blockAt(t, WELL.add(3, 0, 0)));
        assertEquals(wrong, t.world.getBlockState(WELL.add(2, 3, -2)));
    }

    @Test
    void clickOnControllerOrPartGivesTheStatusLinesAndGoggles() {
        TestWorld t = new TestWorld();
        TileRiftWell well = formWell(t, WELL);
        TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = true;
        assertEquals(EnumActionResult.SUCCESS, t.click(WELL));
        // Both the controller and a part (2 west, 4 up, 2 south) answer with the same two chat
        // lines, giving 4 messages. The goggles return those two lines.
        assertEquals(EnumActionResult.SUCCESS, t.click(WELL.add(-2, 4, 2)));
        assertEquals(4, t.player.chatMessages.size());
        String first = t.player.chatMessages.get(0).getUnformattedText();
        String second = t.player.chatMessages.get(1).getUnformattedText();
        // All values are zero on a freshly formed well.
        assertEquals("thaumicattempts.rift_well.field_status.1[0.0, 0, 0.0]", first);
        assertEquals("thaumicattempts.rift_well.field_status.2[0, 0, 0.00, 0, 0.00]", second);
        assertEquals(first, t.player.chatMessages.get(2).getUnformattedText());
        assertArrayEquals(new String[]{first, second}, well.getIGogglesText());
    }

    @Test
    void withDiagnosticsOffTheClickIsConsumedSilently() {
        TestWorld t = new TestWorld();
        TileRiftWell well = formWell(t, WELL);
        ItemStack dust = new ItemStack(ItemsTC.salisMundus, 2);
        t.player.func_184611_a(EnumHand.MAIN_HAND, dust);
        // The click is consumed on both the controller and a base part even with dust in hand and
        // diagnostics off. It leaves no chat and empty goggle text.
        assertEquals(EnumActionResult.SUCCESS, t.click(WELL));
        assertEquals(EnumActionResult.SUCCESS, t.click(WELL.add(4, 0, 0)));
        assertEquals(2, dust.getCount(), "the held item is never used on the well");
        assertTrue(t.player.chatMessages.isEmpty());
        assertEquals(0, well.getIGogglesText().length);
    }
}

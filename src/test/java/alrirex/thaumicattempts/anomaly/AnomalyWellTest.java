package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.EntityAnomalyWellResult;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

/** The anomaly well: taking items, crafting, charges. */
class AnomalyWellTest {
    static final BlockPos WELL = new BlockPos(0, 64, 0);

    /** Places a block of the mod by its item on a jasper floor. */
    static void placeOnFloor(TestWorld t, net.minecraft.block.Block block, BlockPos pos) {
        t.world.setBlockState(pos.down(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        t.place(new ItemStack(Item.getItemFromBlock(block)), pos);
        assertEquals(block, t.world.getBlockState(pos).getBlock());
    }

    static TileAnomalyWell placeWell(TestWorld t) {
        placeOnFloor(t, TABlocks.ANOMALY_WELL, WELL);
        t.tick(1);
        return (TileAnomalyWell) t.world.getTileEntity(WELL);
    }

    static EnumActionResult clickWith(TestWorld t, ItemStack stack) {
        t.player.func_184611_a(EnumHand.MAIN_HAND, stack);
        return t.click(WELL);
    }

    static int collisionParts(TestWorld t) {
        int n = 0;
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                if (t.world.getBlockState(WELL.add(x, 0, z)).getBlock() == TABlocks.ANOMALY_WELL_COLLISION) n++;
        return n;
    }

    static List<EntityAnomalyWellResult> results(TestWorld t) {
        return t.world.func_72872_a(EntityAnomalyWellResult.class, new AxisAlignedBB(WELL).grow(3));
    }

    @Test
    void wellTakesOneItemAClickAndItsPartsComeAndGo() {
        TestWorld t = new TestWorld();
        TileAnomalyWell well = placeWell(t);
        assertEquals(24, collisionParts(t));

        ItemStack embers = new ItemStack(ModBlocksItems.RIFT_EMBER, 5);
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, embers));
        assertEquals(4, embers.getCount());
        assertEquals(ModBlocksItems.RIFT_EMBER, well.getInputStack(0).getItem());
        assertTrue(well.getInputStack(1).isEmpty());

        t.player.capabilities.setCreativeMode(true);
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, embers));
        assertEquals(4, embers.getCount());
        assertEquals(ModBlocksItems.RIFT_EMBER, well.getInputStack(1).getItem());

        assertEquals(EnumActionResult.PASS, clickWith(t, ItemStack.EMPTY));
        assertTrue(well.getInputStack(2).isEmpty());

        assertTrue(t.hands.tryHarvestBlock(WELL));
        assertEquals(0, collisionParts(t));
    }

    @Test
    void threeMatchingInputsCraftAfter32TicksAndTheResultFloatsUntilPickedUp() {
        TestWorld t = new TestWorld();
        t.player.setPosition(1.5, 64, 0.5);
        TileAnomalyWell well = placeWell(t);
        clickWith(t, new ItemStack(ModBlocksItems.RIFT_EMBER, 2));
        clickWith(t, t.player.func_184614_ca());
        clickWith(t, new ItemStack(ModBlocksItems.RIFT_AMETIST));
        assertTrue(t.player.func_184614_ca().isEmpty());
        t.tick(30);
        assertTrue(results(t).isEmpty());
        assertFalse(well.getInputStack(2).isEmpty());
        t.tick(1);
        assertTrue(well.getInputStack(0).isEmpty());
        assertEquals(9, well.getCharges());
        List<EntityAnomalyWellResult> out = results(t);
        assertEquals(1, out.size());
        EntityAnomalyWellResult result = out.get(0);
        assertEquals(ModBlocksItems.RIFT_BRILIANT, result.getItem().getItem());
        assertEquals(65.15, result.posY, 1e-9);

        result.motionX = result.field_70159_w = 0.3;
        t.tick(19);
        assertEquals(0.5, result.posX, 1e-9);
        assertEquals(0.0, result.field_70159_w);
        assertFalse(result.isDead, "the player touches it, but the pickup delay runs");
        t.tick(1);
        assertTrue(result.isDead);
        assertTrue(t.player.inventory.mainInventory.stream().anyMatch(s -> s.getItem() == ModBlocksItems.RIFT_BRILIANT));
    }

    @Test
    void noMatchUsesTheInputsUpAndNoChargeNoResult() {
        TestWorld t = new TestWorld();
        TileAnomalyWell well = placeWell(t);
        for (int i = 0; i < 3; i++) clickWith(t, new ItemStack(ModBlocksItems.STORAGE_BELL));
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, new ItemStack(ModBlocksItems.STORAGE_BELL)));
        assertEquals(1, t.player.func_184614_ca().getCount(), "a full well takes nothing");
        t.tick(40);
        assertTrue(well.getInputStack(0).isEmpty());
        assertTrue(results(t).isEmpty());
        assertEquals(10, well.getCharges());
    }

    @Test
    void chargesRegainOnlyWhileLinked() {
        TestWorld t = new TestWorld();
        t.player.setPosition(10.5, 64, 0.5);
        TileAnomalyWell well = placeWell(t);
        UUID anomaly = UUID.randomUUID();
        well.initializeLaboratory(anomaly, 3);
        assertEquals(6, well.getMaxCharges());
        for (int craft = 0; craft < 7; craft++) {
            for (int i = 0; i < 2; i++) clickWith(t, new ItemStack(ModBlocksItems.RIFT_EMBER));
            clickWith(t, new ItemStack(ModBlocksItems.RIFT_AMETIST));
            t.tick(40);
        }
        assertEquals(0, well.getCharges());
        assertEquals(6, results(t).size(), "the seventh craft had no charge left");
        t.tick(12100);
        assertTrue(well.getCharges() >= 1);
        assertEquals(6, results(t).size(), "results never despawn");

        well.disableRegeneration(UUID.randomUUID());
        assertTrue(well.isLinkedTo(anomaly));
        well.disableRegeneration(anomaly);
        int charges = well.getCharges();
        t.tick(12100);
        assertEquals(charges, well.getCharges());
    }
}

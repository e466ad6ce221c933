/*
 * Tests the paradox core: tuning it by holding use near a needle that holds a captured rift,
 * linking that needle to a rift well by throwing the tuned core into the well, keeping the link in
 * per-world ley data across a save and reload, and the field energy the well then builds and a
 * drainage node draws from. The helpers build on the needle and well setups of RiftNeedleTest and
 * RiftWellTest, and the tests advance time only through TestWorld ticks. GuiScreen.shiftKeyDown is
 * static, so the tooltip check's change is undone after every test.
 */
package alrirex.thaumicattempts.rift;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.MapStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.item.ItemParadoxCore;
import alrirex.thaumicattempts.world.tile.TileDrainageNode;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The paradox core's tuning, the needle-to-well link and the ley field it feeds. */
class RiftLeyTest {
    static final BlockPos WELL = RiftWellTest.WELL;
    /**
     * Thirty blocks along +x; the tooltip check expects these coordinates to end its line.
     */
    static final BlockPos NEEDLE = new BlockPos(30, 64, 0);

    @AfterEach
    void shiftUp() { GuiScreen.shiftKeyDown = false; }

    /** A formed needle with a pearl and `active` live stones, an anomaly beside it and a rift of the given size it has captured. */
    static TileOtherworldNeedle needleWithRift(TestWorld t, BlockPos n, int active, int size) {
        TileOtherworldNeedle needle = RiftNeedleTest.formNeedle(t, n);
        RiftNeedleTest.clickWith(t, new ItemStack(ItemsTC.primordialPearl), n);
        // Each live stone is made five blocks along z from the needle and then clicked onto it.
        for (int i = 0; i < active; i++) RiftNeedleTest.clickWith(t, RiftNeedleTest.activeStone(t, n.add(0, 0, 5)), n);
        // The hand is emptied so that later clicks and uses do not start with a stone.
        t.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        // A surface anomaly two blocks along x from the needle, with a rift three blocks above it;
        // 20 ticks are given for the needle to capture the rift, which the assertion requires.
        t.world.spawnEntity(new EntityFluxAnomalyBurst(t.world, n.add(2, 0, 0), FluxAnomalyTier.SURFACE));
        RiftNeedleTest.spawnRift(t, n.getX() + 0.5, n.getY() + 3, n.getZ() + 0.5, size);
        t.tick(20);
        assertNotNull(needle.getCapturedRift());
        return needle;
    }

    /** Holds use with the core in the main hand for `ticks` ticks. */
    static void holdUse(TestWorld t, ItemStack core, int ticks) {
        // The right click starts the use; the ticks that follow keep it held until something
        // releases it.
        t.player.func_184611_a(EnumHand.MAIN_HAND, core);
        t.hands.processRightClick(t.player, t.world, core, EnumHand.MAIN_HAND);
        t.tick(ticks);
    }

    static String lastStatus(TestWorld t) {
        // The tests compare this text with translation keys.
        return t.player.statusMessages.get(t.player.statusMessages.size() - 1).getUnformattedText();
    }

    static ItemStack tunedCore(TestWorld t, BlockPos n) {
        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        // Four blocks along +x from the needle, within the range the tuning test uses.
        t.player.setPosition(n.getX() + 4.5, n.getY(), n.getZ() + 0.5);
        // 60 ticks is exactly the hold that tunes a core: the first test shows 59 is not enough.
        holdUse(t, core, 60);
        assertTrue(ItemParadoxCore.isNeedleLinked(core));
        return core;
    }

    /** Throws the held core; it comes to rest on the well's base, in its liquid (the stand-in item does not fall). */
    static EntityItem throwIntoWell(TestWorld t, ItemStack core) {
        t.player.func_184611_a(EnumHand.MAIN_HAND, core);
        t.player.setPosition(WELL.getX() + 1.5, WELL.getY() + 1, WELL.getZ() + 0.5);
        EntityItem item = t.hands.dropHeldItem(true);
        // Only the height is set; x and z stay where the drop put them.
        item.setPosition(item.posX, WELL.getY() + 1.0, item.posZ);
        t.player.setPosition(WELL.getX() + 0.5, WELL.getY() + 1, WELL.getZ() - 12.5); // and walks off
        return item;
    }

    @Test
    void holdingUseNearANeedleTunesTheCore() {
        TestWorld t = new TestWorld();
        needleWithRift(t, NEEDLE, 0, 20);
        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        // Five and a half blocks from the needle, still close enough to tune.
        t.player.setPosition(NEEDLE.getX() + 5.5, 64, NEEDLE.getZ() + 0.5);
        holdUse(t, core, 30);
        // Releasing after 30 ticks and waiting 40 more still leaves the core untuned: the hold
        // must be unbroken.
        t.hands.releaseUseItem();
        t.tick(40);
        assertFalse(ItemParadoxCore.isNeedleLinked(core), "let go early: no tuning");
        // A fresh hold tunes on its 60th tick, not its 59th.
        holdUse(t, core, 59);
        assertFalse(ItemParadoxCore.isNeedleLinked(core));
        t.tick(1);
        assertTrue(ItemParadoxCore.isNeedleLinked(core));
        assertEquals("thaumicattempts.paradox_core.needle_bound", lastStatus(t));

        List<String> tip = new ArrayList<>();
        // With shift down, the tooltip's second line names the link and its third line ends with
        // the needle's coordinates.
        GuiScreen.shiftKeyDown = true;
        core.getItem().func_77624_a(core, t.world, tip, null);
        assertTrue(tip.get(1).contains("thaumicattempts.paradox_core.needle_linked_tooltip"), tip.toString());
        assertTrue(tip.get(2).endsWith(" 30, 64, 0"), tip.toString());

        // Using a tuned core without sneaking fails with already_tuned and starts no held use.
        assertEquals(EnumActionResult.FAIL, t.hands.processRightClick(t.player, t.world, core, EnumHand.MAIN_HAND));
        assertEquals("thaumicattempts.paradox_core.already_tuned", lastStatus(t));
        assertFalse(t.player.isHandActive());
        t.player.setSneaking(true);
        // A sneaking use clears the tuning and removes the stack's tag entirely rather than
        // leaving it empty.
        assertEquals(EnumActionResult.SUCCESS, t.hands.processRightClick(t.player, t.world, core, EnumHand.MAIN_HAND));
        assertEquals("thaumicattempts.paradox_core.tuning_cleared", lastStatus(t));
        assertFalse(ItemParadoxCore.isNeedleLinked(core));
        assertFalse(core.func_77942_o(), "no empty tag is left behind");
    }

    @Test
    void withoutANeedleHoldingARiftNearbyTheCoreStaysUntuned() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = RiftNeedleTest.formNeedle(t, NEEDLE);
        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        // Two and a half blocks from a needle that has no rift, the result is needle_missing.
        t.player.setPosition(NEEDLE.getX() + 0.5, 65, NEEDLE.getZ() + 2.5);
        holdUse(t, core, 60);
        assertEquals("thaumicattempts.paradox_core.needle_missing", lastStatus(t), "a needle without a rift does not count");
        // A second needle nine blocks along z captures a rift, while the first still holds none.
        needleWithRift(t, NEEDLE.add(0, 0, 9), 0, 20);
        assertNull(needle.getCapturedRift());
        t.player.setPosition(NEEDLE.getX() + 0.5, 64, NEEDLE.getZ() - 0.5); // 9.5 blocks from the one with a rift
        // From 9.5 blocks the needle with a rift is not found, so tuning again ends in
        // needle_missing.
        holdUse(t, core, 60);
        assertEquals("thaumicattempts.paradox_core.needle_missing", lastStatus(t));
        assertFalse(ItemParadoxCore.isNeedleLinked(core));
    }

    @Test
    void aTunedCoreThrownIntoTheWellLinksItsNeedle() {
        TestWorld t = new TestWorld();
        TileRiftWell well = RiftWellTest.formWell(t, WELL);
        needleWithRift(t, NEEDLE, 0, 20);
        EntityItem item = throwIntoWell(t, tunedCore(t, NEEDLE));
        // One tick after it lands the core is used up and the needle is linked to the well.
        t.tick(1);
        assertTrue(item.isDead, "the core is used up");
        LeyNetworkWorldData ley = LeyNetworkWorldData.get(t.world);
        assertEquals(WELL, ley.getLinkedWell(NEEDLE));
        // Needles is a list of compound tags (tag type 10); the first node's WellSector must be
        // one of 8 sectors, 0 to 7.
        NBTTagCompound node = ley.writeToNBT(new NBTTagCompound()).getTagList("Needles", 10).getCompoundTagAt(0);
        assertTrue(node.getInteger("WellSector") >= 0 && node.getInteger("WellSector") < 8);
        // The well reports its linked needle count only after 20 more ticks.
        t.tick(20);
        assertEquals(1, well.getLinkedNeedles());

        MapStorage storage = t.world.getPerWorldStorage();
        // Saving and unloading per-world storage makes the next get read a new instance from the
        // saved data, which must keep the link and refuse a second one.
        storage.saveAllData();
        storage.unloadAll();
        LeyNetworkWorldData loaded = LeyNetworkWorldData.get(t.world);
        assertNotSame(ley, loaded);
        assertEquals(WELL, loaded.getLinkedWell(NEEDLE));
        assertEquals(LeyNetworkWorldData.LinkResult.ALREADY_LINKED, loaded.linkNeedleToWell(t.world, NEEDLE, WELL));
    }

    @Test
    void aCoreTunedToAMissingNeedleLinksNothingAndStays() {
        TestWorld t = new TestWorld();
        RiftWellTest.formWell(t, WELL);
        needleWithRift(t, NEEDLE, 0, 20);
        ItemStack core = tunedCore(t, NEEDLE);
        t.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        // The needle is broken with an empty hand before the tuned core is thrown.
        assertTrue(t.hands.tryHarvestBlock(NEEDLE));
        EntityItem item = throwIntoWell(t, core);
        // After 40 ticks the core is still there and still tuned, nothing is linked, and a direct
        // link attempt reports NEEDLE_MISSING.
        t.tick(40);
        assertFalse(item.isDead);
        assertTrue(ItemParadoxCore.isNeedleLinked(item.getItem()));
        assertNull(LeyNetworkWorldData.get(t.world).getLinkedWell(NEEDLE));
        assertEquals(LeyNetworkWorldData.LinkResult.NEEDLE_MISSING, LeyNetworkWorldData.get(t.world).linkNeedleToWell(t.world, NEEDLE, WELL));
    }

    @Test
    void aLinkedNeedleFeedsTheFieldAndItsDrain() {
        TestWorld t = new TestWorld();
        TileRiftWell well = RiftWellTest.formWell(t, WELL);
        // Eight live stones and a rift of size 180; with these the needle's transmission rate is
        // expected to be 1.8.
        TileOtherworldNeedle needle = needleWithRift(t, NEEDLE, 8, 180);
        // The drainage node is placed three blocks along +x and two above the well, then clicked
        // with a paradox core, after which it can absorb the ley field.
        BlockPos node = WELL.add(3, 2, 0);
        ItemStack nodeItem = new ItemStack(Item.getItemFromBlock(TABlocks.DRAINAGE_NODE));
        t.player.func_184611_a(EnumHand.MAIN_HAND, nodeItem);
        t.hands.processRightClickBlock(t.player, t.world, nodeItem, EnumHand.MAIN_HAND, node, EnumFacing.UP, 0.5F, 0.5F, 0.5F);
        RiftNeedleTest.clickWith(t, new ItemStack(ModBlocksItems.PARADOX_CORE), node);
        TileDrainageNode drain = (TileDrainageNode) t.world.getTileEntity(node);
        assertTrue(drain.canAbsorbLeyField());
        throwIntoWell(t, tunedCore(t, NEEDLE));
        // A bare living entity stands in the well so that its paradox exposure can be read at the
        // end.
        EntityLiving mob = new EntityLiving(t.world) {};
        mob.setPosition(WELL.getX() + 0.5, WELL.getY() + 1, WELL.getZ() + 0.5);
        t.world.spawnEntity(mob);

        t.tick(100);
        // After 100 ticks the field is still empty.
        assertEquals(0.0, well.getFieldEnergy(), "nothing before the rift has held its limit for 200 ticks");
        double radius = 0;
        // Steps a second at a time, up to 200 seconds, until a drain is active, keeping the
        // largest field radius seen on the way.
        for (int s = 0; s < 200 && well.getActiveDrainCount() == 0; s++) {
            t.tick(20);
            radius = Math.max(radius, well.getFieldRadius());
        }
        assertEquals(1.8, needle.getTransmissionRate(), 1e-9);
        assertEquals(1, well.getActiveDrainCount());
        assertTrue(radius > 2.5, "radius " + radius);
        // A second without a transmission: the field decays by 1% and loses what the drain took.
        double before = well.getFieldEnergy();
        // Steps a second at a time until one passes with no ley input and one active drain,
        // keeping the energy from the second before it as the base.
        for (int s = 0; s < 100; s++) {
            t.tick(20);
            if (well.getLeyInput() == 0 && well.getActiveDrainCount() == 1) break;
            before = well.getFieldEnergy();
        }
        assertEquals(0.0, well.getLeyInput());
        assertTrue(drain.getLastAccepted() > 0);
        // The drain's last impact happened on the current tick, so the amount it took belongs to
        // this second.
        assertEquals(t.world.getTotalWorldTime(), drain.getLastImpactTick());
        // For example, 100 units before and 2 taken by the drain should leave 100 × 0.99 − 2 = 97.
        assertEquals(before * 0.99 - drain.getLastAccepted(), well.getFieldEnergy(), 1e-9);
        // The mob standing in the field stores its paradox exposure under this tag, and it must
        // have grown above zero.
        float exposure = mob.getEntityData().getCompoundTag("ta_paradox_poisoning").getFloat("StoredDamage");
        assertTrue(exposure > 0, "paradox exposure " + exposure);
    }
}

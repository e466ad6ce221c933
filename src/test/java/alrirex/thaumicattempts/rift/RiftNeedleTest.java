/*
 * Tests the otherworld needle from start to finish. formNeedle builds an eldritch construction
 * under polished dark jasper and dusts the jasper. The tests then fill the needle by hand, read
 * its comparator output, and tick the world to watch it close a nearby anomaly burst and take hold
 * of a rift. Clicks go through clickWith, which gives the stack to the player for the main hand,
 * and each test then reads that same stack object to see what the needle took. The diagnostics
 * flag in TAConfig is a static value shared by every test, so the AfterEach hook switches it off
 * after each one.
 */
package alrirex.thaumicattempts.rift;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.entity.EntityLiving;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import thaumcraft.api.items.ItemsTC;
import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

/** The otherworld needle: by hand, and at work on an anomaly and a rift. */
class RiftNeedleTest {
    /**
     * Controller cell of the needle. The second part sits at NEEDLE.up(), (20, 65, 20), and every
     * monolith, rift and mob in these tests is placed relative to this cell.
     */
    static final BlockPos NEEDLE = new BlockPos(20, 64, 20);

    /**
     * Tests switch the static diagnostics flag on. Resetting it here keeps later tests, including
     * the silent-click checks, from seeing it still on.
     */
    @AfterEach
    void diagnosticsOff() { TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = false; }

    /** Builds the needle's sources (a construction under jasper) and dusts them. */
    static TileOtherworldNeedle formNeedle(TestWorld t, BlockPos n) {
        // Grants the research at stage 99. RiftWellTest shows that dusting without the research
        // returns PASS and forms nothing.
        RiftWellTest.learn(t, "TA_OTHERWORLD_NEEDLE");
        t.world.setBlockState(n, TABlocks.ELDRITCH_CONSTRUCTION.getDefaultState());
        t.world.setBlockState(n.up(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        // The dust goes on the jasper above, not on the controller. Both asserts fail fast here if
        // the needle did not form, so callers can rely on the returned tile.
        assertEquals(EnumActionResult.SUCCESS, RiftWellTest.dust(t, n.up()));
        assertEquals(TABlocks.OTHERWORLD_NEEDLE_PART, RiftWellTest.blockAt(t, n.up()));
        // The tile lives at the controller cell n, not at the part above it.
        return (TileOtherworldNeedle) t.world.getTileEntity(n);
    }

    /**
     * Each call replaces whatever was in the main hand, so a test that clicks with ItemStack.EMPTY
     * gets an empty-handed click.
     */
    static EnumActionResult clickWith(TestWorld t, ItemStack held, BlockPos pos) {
        t.player.func_184611_a(EnumHand.MAIN_HAND, held);
        return t.click(pos);
    }

    /**
     * The seed is fixed at 7 for every rift. The size given here is the starting point that the
     * growth asserts compare against (20 in these tests).
     */
    static EntityFluxRift spawnRift(TestWorld t, double x, double y, double z, int size) {
        EntityFluxRift rift = new EntityFluxRift(t.world);
        rift.setRiftSeed(7);
        rift.setRiftSize(size);
        rift.setPosition(x, y, z);
        t.world.spawnEntity(rift);
        return rift;
    }

    /** A monolith holding a stone at pos and a stone linked to it. */
    static ItemStack activeStone(TestWorld t, BlockPos pos) {
        // A monolith and its plain stone are set up only once per position. Later calls at the
        // same pos reuse that monolith and just return another stone linked to it.
        if (RiftWellTest.blockAt(t, pos) != TABlocks.ANOMALOUS_MONOLITH) {
            t.world.setBlockState(pos, TABlocks.ANOMALOUS_MONOLITH.getDefaultState());
            clickWith(t, new ItemStack(ModBlocksItems.INTERCEPTOR_STONE), pos);
        }
        return ItemInterceptorStone.createLinkedStack(t.world, pos);
    }

    /**
     * Status lines read as the translation key followed by the arguments in brackets, which is the
     * form the asserts compare against.
     */
    static String status(TestWorld t, int i) { return t.player.statusMessages.get(i).getUnformattedText(); }

    @Test
    void needleTakesStonesAndAPearlByHandAndGivesThemBack() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = formNeedle(t, NEEDLE);
        // Eight stones alternate between the controller (even i) and the part (odd i), so both
        // cells must accept stones into the same store.
        for (int i = 0; i < 8; i++) {
            ItemStack stone = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
            // every other stone goes in through the part above the controller
            assertEquals(EnumActionResult.SUCCESS, clickWith(t, stone, i % 2 == 0 ? NEEDLE : NEEDLE.up()));
            assertTrue(stone.isEmpty());
        }
        assertEquals(8, needle.getStoneCount());
        // With 8 stones stored, a ninth is refused and keeps its count of 1, and the first status
        // message reports the store full.
        ItemStack ninth = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
        clickWith(t, ninth, NEEDLE);
        assertEquals(1, ninth.getCount());
        assertEquals("thaumicattempts.otherworld_needle.stones_full", status(t, 0));

        // The pearl carries metadata 3 so the test can later check that the same pearl comes back
        // out. The second pearl has metadata 0 and is refused as the second status message.
        ItemStack pearl = new ItemStack(ItemsTC.primordialPearl, 1, 3);
        ItemStack second = new ItemStack(ItemsTC.primordialPearl);
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, pearl, NEEDLE.up()));
        clickWith(t, second, NEEDLE);
        assertTrue(pearl.isEmpty());
        assertEquals(1, second.getCount());
        assertEquals("thaumicattempts.otherworld_needle.pearl_full", status(t, 1));
        assertEquals(3, needle.getPearl().getMetadata());

        // With diagnostics on, an empty-handed click writes the third status line. The goggles
        // show exactly that one line.
        TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS = true;
        clickWith(t, ItemStack.EMPTY, NEEDLE);
        assertEquals("thaumicattempts.otherworld_needle.status[0, 180, 1, 8, 5]", status(t, 2));
        assertArrayEquals(new String[]{status(t, 2)}, needle.getIGogglesText());

        t.player.setSneaking(true);
        t.player.inventory.currentItem = 8; // what comes out lands in slot 0, the hand stays empty
        // The first sneak-click on the controller takes out the pearl and leaves all 8 stones in
        // place.
        assertEquals(EnumActionResult.SUCCESS, t.click(NEEDLE));
        assertFalse(needle.hasPearl());
        assertEquals(8, needle.getStoneCount());
        // A sneak-click on the part then takes one stone. Index 7 empties while index 6 still
        // holds a stone, so stones come out from the end of the list.
        assertEquals(EnumActionResult.SUCCESS, t.click(NEEDLE.up()));
        assertEquals(7, needle.getStoneCount());
        assertTrue(needle.getStone(6).getItem() instanceof ItemInterceptorStone);
        assertTrue(needle.getStone(7).isEmpty());
        // The pearl keeps its metadata 3 on the way out. The stone lands in the next slot, 1.
        assertEquals(ItemsTC.primordialPearl, t.player.inventory.mainInventory.get(0).getItem());
        assertEquals(3, t.player.inventory.mainInventory.get(0).getMetadata());
        assertEquals(ModBlocksItems.INTERCEPTOR_STONE, t.player.inventory.mainInventory.get(1).getItem());
    }

    @Test
    void comparatorFollowsThePower() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = formNeedle(t, NEEDLE);
        // These asserts record the readings in order: 0 when empty, 0 with only a plain stone, 3
        // once the pearl is in, 6 at power 2, and 15 after four more linked stones.
        assertEquals(0, comparator(t));
        clickWith(t, new ItemStack(ModBlocksItems.INTERCEPTOR_STONE), NEEDLE);
        assertEquals(0, comparator(t), "a stone without a live monolith gives no power");
        clickWith(t, new ItemStack(ItemsTC.primordialPearl), NEEDLE);
        assertEquals(3, comparator(t));
        // All linked stones here point at one monolith 4 blocks east. The plain stone from the
        // earlier click stays installed throughout.
        clickWith(t, activeStone(t, NEEDLE.add(4, 0, 0)), NEEDLE);
        assertEquals(2, needle.getPower());
        assertEquals(6, comparator(t));
        for (int i = 0; i < 4; i++) clickWith(t, activeStone(t, NEEDLE.add(4, 0, 0)), NEEDLE);
        assertEquals(15, comparator(t));
        int messages = t.player.statusMessages.size();
        // With diagnostics off, the empty-handed click is still consumed (SUCCESS) but adds no
        // status message.
        assertEquals(EnumActionResult.SUCCESS, clickWith(t, ItemStack.EMPTY, NEEDLE));
        assertEquals(messages, t.player.statusMessages.size(), "no status without diagnostics");
        // a worn-out pearl is no pearl
        assertEquals(EnumActionResult.PASS, clickWith(t, new ItemStack(ItemsTC.primordialPearl, 1, 8), NEEDLE));
    }

    /**
     * Reads the override from the block at the controller cell, not from the part above.
     */
    static int comparator(TestWorld t) {
        return t.world.getBlockState(NEEDLE).getBlock().getComparatorInputOverride(t.world.getBlockState(NEEDLE), t.world, NEEDLE);
    }

    @Test
    void needleClosesTheAnomalyAndGrowsTheNearestRift() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = formNeedle(t, NEEDLE);
        // This gives a pearl, two stones linked to one monolith 5 blocks west, and one plain
        // stone. Power is 3 here, against 2 with one linked stone in the comparator test.
        clickWith(t, new ItemStack(ItemsTC.primordialPearl), NEEDLE);
        clickWith(t, activeStone(t, NEEDLE.add(-5, 0, 0)), NEEDLE);
        clickWith(t, activeStone(t, NEEDLE.add(-5, 0, 0)), NEEDLE);
        clickWith(t, new ItemStack(ModBlocksItems.INTERCEPTOR_STONE), NEEDLE);
        assertEquals(3, needle.getPower());
        // A DEEP burst 6 blocks east of the controller, within the grow(8) box searched below.
        EntityFluxAnomalyBurst burst = new EntityFluxAnomalyBurst(t.world, NEEDLE.add(6, 0, 0), FluxAnomalyTier.DEEP);
        t.world.spawnEntity(burst);
        // The near rift is about 4 blocks from the needle (3.5 up, 2 south) and the far rift is 10
        // blocks east. Only the near one may be taken.
        EntityFluxRift near = spawnRift(t, 20.5, 68, 22.5, 20);
        EntityFluxRift far = spawnRift(t, 30.5, 65, 20.5, 20);
        // The mob stands 5 blocks east, the distant one 13 blocks south, and the player 8 blocks
        // south. After 20 ticks they have lost 3, 0 and 1.5 health.
        EntityLiving mob = new EntityLiving(t.world) {};
        mob.setPosition(25.5, 64, 20.5);
        EntityLiving distant = new EntityLiving(t.world) {};
        distant.setPosition(20.5, 64, 33.5);
        t.world.spawnEntity(mob);
        t.world.spawnEntity(distant);
        t.player.setPosition(20.5, 64, 28.5);

        // A single tick is enough to close the burst. It leaves a closed anomaly at the burst's
        // own position with the same tier.
        t.tick(1);
        assertTrue(burst.isDead);
        EntityClosedAnomaly closed = t.world.func_72872_a(EntityClosedAnomaly.class, new AxisAlignedBB(NEEDLE).grow(8)).get(0);
        assertEquals(NEEDLE.add(6, 0, 0), closed.getPosition());
        assertEquals(FluxAnomalyTier.DEEP, closed.getTier());

        // The rift's stability is pushed to -50 before the next ticks. Forty ticks' worth of work
        // (20 in all) leaves it at 40 and grows it from 20 to 23, while the far rift stays at 20.
        near.setRiftStability(-50);
        t.tick(19);
        assertSame(near, needle.getCapturedRift());
        assertEquals(40.0F, near.getRiftStability());
        assertEquals(23, near.getRiftSize());
        assertEquals(20, far.getRiftSize());
        assertEquals(17.0F, mob.getHealth());
        assertEquals(20.0F, distant.getHealth());
        assertEquals(18.5F, t.player.getHealth());
        // Tag type 10 is the NBT compound list. The needle's node is the first entry of Needles
        // and records its position, that it controls a rift, and its current transmission rate.
        NBTTagCompound node = LeyNetworkWorldData.get(t.world).writeToNBT(new NBTTagCompound()).getTagList("Needles", 10).getCompoundTagAt(0);
        assertEquals(NEEDLE.toLong(), node.getLong("Pos"));
        assertTrue(node.getBoolean("ControlsRift"));
        assertEquals(needle.getTransmissionRate(), node.getDouble("Output"), 1e-9);

        // After 800 more ticks, steady growth of 3 a second would pass the cap (23 + 120), so the
        // size stops at the cap: 80 + 300 / 8 = 117.5, held at 117.
        t.tick(20 * 40);
        assertEquals(117, near.getRiftSize(), "grows by 3 a second up to 80 + 100 * 3 / 8");
        // This brings the total ticks run to 1 + 19 + 800 + 2200 = 3020. By then the pearl,
        // inserted at metadata 0, has moved to 1.
        t.tick(3000 - 20 * 40);
        assertEquals(1, needle.getPearl().getMetadata(), "the pearl wears within 3000 ticks");
    }

    @Test
    void awayFromAnyAnomalyTheRiftDoesNotGrow() {
        TestWorld t = new TestWorld();
        TileOtherworldNeedle needle = formNeedle(t, NEEDLE);
        clickWith(t, new ItemStack(ItemsTC.primordialPearl), NEEDLE);
        // This burst is 9 blocks away and SURFACE tier. It differs from the previous test in both
        // distance and tier, so the test pins only this combined case.
        EntityFluxAnomalyBurst farBurst = new EntityFluxAnomalyBurst(t.world, NEEDLE.add(9, 0, 0), FluxAnomalyTier.SURFACE);
        t.world.spawnEntity(farBurst);
        EntityFluxRift rift = spawnRift(t, 20.5, 66, 20.5, 20);
        // The needle holds only a pearl and no stones. After 100 ticks the burst is still alive,
        // the rift directly above stays at size 20, and the network node reports no rift control.
        t.tick(100);
        assertFalse(farBurst.isDead);
        assertNull(needle.getCapturedRift());
        assertEquals(20, rift.getRiftSize());
        NBTTagCompound node = LeyNetworkWorldData.get(t.world).writeToNBT(new NBTTagCompound()).getTagList("Needles", 10).getCompoundTagAt(0);
        assertFalse(node.getBoolean("ControlsRift"));
    }
}

/*
 * Drives the anomalous monolith through TestWorld clicks and server ticks. It covers Paradoxum fed
 * to strange pedestals in range, an interceptor stone installed in the monolith to keep its
 * particles, and a stone bound to the monolith by holding use. The helpers place blocks, put items
 * in the main hand, read stored Paradoxum, collect stream messages from the channel and read the
 * key of the player's newest status message.
 */
package alrirex.thaumicattempts.anomaly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;
import alrirex.thaumicattempts.world.tile.TileStrangePedestal;

/** The monolith feeding strange pedestals, and the interceptor stone. */
class AnomalousMonolithTest {
    /**
     * The monolith sits at the origin at y 64; pedestal and player distances below are measured
     * from here.
     */
    static final BlockPos MONOLITH = new BlockPos(0, 64, 0);
    static final String STONE = "thaumicattempts.interceptor_stone.";

    static TileAnomalousMonolith placeMonolith(TestWorld t) {
        AnomalyWellTest.placeOnFloor(t, TABlocks.ANOMALOUS_MONOLITH, MONOLITH);
        return (TileAnomalousMonolith) t.world.getTileEntity(MONOLITH);
    }

    /** A pedestal given, by click, a rift amethyst holding `stored` Paradoxum. */
    static TileStrangePedestal pedestalWith(TestWorld t, BlockPos pos, int stored) {
        AnomalyWellTest.placeOnFloor(t, TABlocks.STRANGE_PEDESTAL, pos);
        ItemStack ametist = new ItemStack(ModBlocksItems.RIFT_AMETIST);
        ParadoxumContainer.add(ametist, stored);
        give(t, ametist);
        assertEquals(EnumActionResult.SUCCESS, t.click(pos));
        return (TileStrangePedestal) t.world.getTileEntity(pos);
    }

    static int stored(TileStrangePedestal p) { return ParadoxumContainer.getStored(p.getHeldItem()); }

    static List<S2C_MonolithParadoxumStream> streams() {
        List<S2C_MonolithParadoxumStream> out = new ArrayList<>();
        // received keeps every message since its last clear, in send order, across all message
        // types.
        for (Object m : ThaumicAttempts.NET.received) if (m instanceof S2C_MonolithParadoxumStream) out.add((S2C_MonolithParadoxumStream) m);
        return out;
    }

    static String lastStatus(TestWorld t) {
        List<ITextComponent> s = t.player.statusMessages;
        // Compares keys, not text; the cast assumes the newest status is a
        // TextComponentTranslation.
        return ((TextComponentTranslation) s.get(s.size() - 1)).getKey();
    }

    static void give(TestWorld t, ItemStack stack) { t.player.func_184611_a(EnumHand.MAIN_HAND, stack); }

    /**
     * Starts using the item in the air, which the following ticks keep going.
     */
    static void hold(TestWorld t, ItemStack stack) {
        give(t, stack);
        t.hands.processRightClick(t.player, t.world, stack, EnumHand.MAIN_HAND);
    }

    @Test
    void every40ParticlesFeedEachPedestalInRangeOneAtATime() {
        TestWorld t = new TestWorld();
        // NET is static, so its list is cleared to count only this test's streams.
        ThaumicAttempts.NET.received.clear();
        TileAnomalousMonolith monolith = placeMonolith(t);
        TileStrangePedestal near = pedestalWith(t, new BlockPos(3, 64, 0), 0);
        TileStrangePedestal farther = pedestalWith(t, new BlockPos(0, 64, 10), 7);
        TileStrangePedestal full = pedestalWith(t, new BlockPos(-3, 64, 0), 250);
        TileStrangePedestal outside = pedestalWith(t, new BlockPos(17, 64, 0), 0);
        // The counts fit one particle every 12 ticks: 479 ticks give 39, and the 480th tick brings
        // the 40th, which feeds the nearest pedestal.
        t.tick(479);
        assertEquals(39, monolith.getAbsorbedParticles());
        assertEquals(0, stored(near));
        t.tick(1);
        assertEquals(1, stored(near));
        assertEquals(7, stored(farther));
        // The pedestal at 10 blocks is fed 20 ticks after the one at 3 blocks, not on the same
        // tick.
        t.tick(19);
        assertEquals(7, stored(farther));
        t.tick(1);
        assertEquals(8, stored(farther));
        // The pedestal at 250 gains nothing, and the one 17 blocks away is out of range.
        assertEquals(250, stored(full));
        assertEquals(0, stored(outside));
        List<S2C_MonolithParadoxumStream> sent = streams();
        // One stream message per feed: the first leaves the monolith, the second goes to the
        // pedestal at 10 blocks.
        assertEquals(2, sent.size());
        assertEquals(MONOLITH, sent.get(0).getSource());
        assertEquals(new BlockPos(0, 64, 10), sent.get(1).getTarget());

        // An empty hand takes the container back, still holding its 1 Paradoxum.
        give(t, ItemStack.EMPTY);
        assertEquals(EnumActionResult.SUCCESS, t.click(new BlockPos(3, 64, 0)));
        assertTrue(near.getHeldItem().isEmpty());
        assertEquals(1, ParadoxumContainer.getStored(t.player.func_184614_ca()));
        give(t, new ItemStack(ModBlocksItems.RIFT_EMBER));
        assertEquals(EnumActionResult.PASS, t.click(new BlockPos(3, 64, 0)), "not a container");
        assertTrue(near.getHeldItem().isEmpty());

        // At 100 blocks away the player gets no new stream message, while feeding goes on: 8
        // becomes 9 in 400 ticks.
        t.player.setPosition(100.5, 64, 0.5);
        t.tick(400);
        assertEquals(9, stored(farther));
        assertEquals(2, streams().size(), "the player is too far for the message");
    }

    @Test
    void aStoneInstalledInTheMonolithKeepsItsParticles() {
        TestWorld t = new TestWorld();
        TileAnomalousMonolith monolith = placeMonolith(t);
        ItemStack stones = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
        give(t, stones);
        // Installing uses up the held stone, so the stack is empty.
        assertEquals(EnumActionResult.SUCCESS, t.click(MONOLITH));
        assertTrue(monolith.hasInterceptorStone());
        assertTrue(stones.isEmpty());
        assertEquals(STONE + "monolith_installed", lastStatus(t));

        give(t, new ItemStack(ModBlocksItems.INTERCEPTOR_STONE));
        t.click(MONOLITH);
        assertEquals(STONE + "monolith_occupied", lastStatus(t));

        // With a stone in, the 480 ticks leave the absorbed count at 0.
        t.tick(480);
        assertEquals(0, monolith.getAbsorbedParticles());
        assertEquals(10, monolith.drainInterceptedParticles(10), "what the rift well drains");
        give(t, ItemStack.EMPTY);
        t.player.setSneaking(true);
        assertEquals(EnumActionResult.SUCCESS, t.click(MONOLITH));
        assertFalse(monolith.hasInterceptorStone());
        assertEquals(ModBlocksItems.INTERCEPTOR_STONE, t.player.func_184614_ca().getItem());
        // 30 is the 40 particles of 480 ticks less the 10 drained, counted as absorbed again once
        // the stone is out.
        assertEquals(30, monolith.getAbsorbedParticles());
        give(t, ItemStack.EMPTY);
        assertEquals(EnumActionResult.PASS, t.click(MONOLITH), "nothing left to take");
    }

    @Test
    void holdingUseBindsAStoneToTheNearestFittedMonolithAndSneakingUnbindsIt() {
        TestWorld t = new TestWorld();
        TileAnomalousMonolith monolith = placeMonolith(t);
        t.player.setPosition(5.5, 64, 0.5);
        ItemStack stone = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
        hold(t, stone);
        t.tick(40);
        assertEquals(STONE + "no_monolith", lastStatus(t), "the monolith holds no stone");
        assertFalse(ItemInterceptorStone.isLinked(stone));

        monolith.installInterceptorStone();
        hold(t, stone);
        // Binding takes 40 ticks of holding: at 39 the stone is unlinked, at 40 it is linked.
        t.tick(39);
        assertFalse(ItemInterceptorStone.isLinked(stone));
        t.tick(1);
        assertTrue(ItemInterceptorStone.isLinked(stone));
        assertEquals(STONE + "bound", lastStatus(t));
        assertEquals(MONOLITH, ItemInterceptorStone.getLinkedPosition(stone));
        assertTrue(stone.getItem().func_77636_d(stone));
        List<String> tooltip = new ArrayList<>();
        // shiftKeyDown is set only around the tooltip call and then reset, so later code sees it
        // false.
        GuiScreen.shiftKeyDown = true;
        stone.getItem().func_77624_a(stone, t.world, tooltip, null);
        GuiScreen.shiftKeyDown = false;
        assertEquals(2, tooltip.size());
        assertTrue(tooltip.get(0).contains(STONE + "linked_tooltip"));
        assertTrue(tooltip.get(1).endsWith("overworld 0, 64, 0"), tooltip.get(1));

        hold(t, stone);
        assertEquals(STONE + "already_linked", lastStatus(t));
        give(t, stone);
        t.click(MONOLITH);
        assertEquals(STONE + "already_linked", lastStatus(t), "a bound stone is not installed");
        t.player.setSneaking(true);
        hold(t, stone);
        assertFalse(ItemInterceptorStone.isLinked(stone));
        assertFalse(stone.func_77942_o());
        assertEquals(STONE + "unbound", lastStatus(t));

        t.player.setSneaking(false);
        // 9 blocks is past the 8-block reach, so even a fitted monolith does not bind.
        t.player.setPosition(9.5, 64, 0.5);
        hold(t, stone);
        t.tick(40);
        assertFalse(ItemInterceptorStone.isLinked(stone), "more than 8 blocks away");
    }
}

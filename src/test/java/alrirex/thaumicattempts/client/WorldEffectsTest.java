/*
 * Posts RenderWorldLastEvent once per frame and counts the vertices the mod's world-effect
 * handlers draw. These are anomaly and burst markers, flights from rifts held by needles,
 * rift-well ley flows, ground marks around needles, and, through DrawBlockHighlightEvent, the
 * Paradoxum tag of a distillator slot. ticks advances the client world and draws a frame after
 * each tick, so effects with a lifetime are measured tick by tick. Before each test the handlers
 * are reset and the drawn tags cleared.
 */
package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import baubles.api.BaublesApi;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.DrawBlockHighlightEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.client.lib.events.RenderEventHandler;
import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** The world effects drawn after the world each frame, and the distillator slot's tag. */
class WorldEffectsTest {
    final ClientWorld c = new ClientWorld();
    final BlockPos at = new BlockPos(0, 64, 0);

    /** The effect handlers live for the whole JVM: a frame without a world drops what earlier tests left them. */
    @BeforeEach
    void forgetEarlierWorlds() {
        c.mc.loadWorld(null, null);
        frame();
        // The test's world and player are loaded again after the empty frame, so the handlers see
        // them from the first frame on.
        c.mc.loadWorld(c.world, c.player);
        RenderEventHandler.DRAWN_TAGS.clear();
    }

    long frame() {
        // The counters are reset here, so the returned count covers only this frame.
        Tessellator.resetCounts();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5F));
        return Tessellator.verticesDrawn;
    }

    /** Runs n world ticks with a frame each; returns the last frame's vertices. */
    long ticks(int n) {
        // Only the last frame's count is kept; earlier frames are overwritten.
        long drawn = 0;
        for (int i = 0; i < n; i++) {
            c.world.tick();
            drawn = frame();
        }
        return drawn;
    }

    // --- anomalies ---

    @Test
    void anomaliesAreMarkedOnlyWhileThePlayerCanRevealThem() {
        // The anomaly is about 4 blocks off diagonally, in range once something reveals it.
        EntityClosedAnomaly anomaly = new EntityClosedAnomaly(c.world);
        anomaly.func_70107_b(4.5, 65, 4.5);
        c.world.spawnEntity(anomaly);
        assertEquals(0, frame(), "bare-handed");
        c.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemsTC.thaumometer));
        assertTrue(frame() > 0, "a thaumometer in hand");
        c.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        // Goggles in bauble slot 4, with the hand empty, reveal it too.
        BaublesApi.getBaublesHandler(c.player).setStackInSlot(4, new ItemStack(ItemsTC.goggles));
        assertTrue(frame() > 0, "goggles worn as a bauble");
        anomaly.func_70106_y();
        // After func_70106_y, a world tick has to pass before the frame stops marking the anomaly.
        c.world.tick();
        assertEquals(0, frame(), "no anomaly left");
    }

    @Test
    void burstsAreMarkedWithin128BlocksAcrossAtAnyHeight() {
        c.player.setItemStackToSlot(EntityEquipmentSlot.HEAD, new ItemStack(ItemsTC.goggles));
        // 200 blocks east is out of range. The second burst is 100 blocks east and 156 up (220 -
        // 64), and it is marked because only the 100 across counts against 128.
        c.world.spawnEntity(new EntityFluxAnomalyBurst(c.world, new BlockPos(200, 64, 0), FluxAnomalyTier.SURFACE));
        assertEquals(0, frame(), "200 blocks away");
        c.world.spawnEntity(new EntityFluxAnomalyBurst(c.world, new BlockPos(100, 220, 0), FluxAnomalyTier.DEEP));
        assertTrue(frame() > 0, "100 blocks across, 156 up, under a revealing helmet");
    }

    // --- flights from needles' rifts ---

    /** A needle at `at` holding a rift 11 blocks north of it, the player 6.5 blocks south looking south. */
    EntityFluxRift needleWithRift() {
        TileOtherworldNeedle needle = c.place(TABlocks.OTHERWORLD_NEEDLE, at);
        // The player is at z 6.5 and the rift at z -10.5, so the rift is 17 blocks from the
        // player.
        c.player.func_70107_b(0.5, 64, 6.5);
        c.player.setRotation(0, 0);
        EntityFluxRift rift = new EntityFluxRift(c.world);
        rift.setUniqueId(new UUID(0x5EED, 42));   // the flights' choices are seeded by the rift's id
        rift.func_70107_b(0.5, 66, -10.5);
        rift.setRiftSize(10);
        c.world.spawnEntity(rift);
        // Three ticks with no linked rift draw nothing.
        assertEquals(0, ticks(3), "the needle has not captured the rift");
        // Linking the rift's id in the needle's tag is what starts the flights.
        ClientWorld.sync(needle, tag -> tag.func_186854_a("Rift", rift.func_110124_au()));
        return rift;
    }

    @Test
    void needlesRiftsSendFlightsThatFinishAfterTheRiftIsGone() {
        EntityFluxRift rift = needleWithRift();
        assertTrue(ticks(10) > 0);
        rift.func_70106_y();
        assertTrue(ticks(1) > 0, "flights in the air go on");
        // One tick and then 47 more make 48 ticks after the rift is gone, and by then every flight
        // has ended.
        assertEquals(0, ticks(47), "a free flight lasts at most 48 ticks");
    }

    @Test
    void aCollapsingRiftSendsNoFlights() {
        // A rift marked as collapsing sends nothing, even with the needle holding it.
        needleWithRift().setCollapse(true);
        assertEquals(0, ticks(5));
    }

    @Test
    void flightsHeadForACoreInUseAndTakeLongerTheFartherItIs() {
        c.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ModBlocksItems.PARADOX_CORE));
        c.player.func_184598_c(EnumHand.MAIN_HAND);
        EntityFluxRift rift = needleWithRift();
        ticks(10);
        rift.func_70106_y();
        // The core is in the player's hand, 17 blocks from the rift. After 48 ticks flights are
        // still drawn, and 10 more ticks, 58 in all, clear them.
        assertTrue(ticks(48) > 0, "flights to the core 17 blocks off take 58 ticks");
        assertEquals(0, ticks(10));
    }

    // --- flows of wells and needles ---

    @Test
    void wellsShowTheirFlowsOnlyWithLeyInput() {
        TileRiftWell well = c.place(TABlocks.RIFT_WELL, at);
        assertEquals(0, ticks(1), "no ley input");
        // A ley input of 4 starts the flows.
        ClientWorld.sync(well, tag -> tag.func_74780_a("LeyInput", 4));
        long flowing = ticks(1);
        assertTrue(flowing > 0);
        ClientWorld.sync(well, tag -> tag.func_74780_a("LeyInput", 0));
        long afterInput = ticks(1);
        // With the input back at 0, the surface stops at once but flights already out keep
        // drawing, until 60 ticks later nothing is left.
        assertTrue(afterInput > 0 && afterInput < flowing, "the surface stops, flights in the air go on");
        assertEquals(0, ticks(60));
    }

    @Test
    void aNeedleMarksTheGroundAroundItThirtyFiveTicksInAHundred() {
        c.place(TABlocks.OTHERWORLD_NEEDLE, at);
        int marked = 0;
        // With no ground block near the needle, none of the 100 ticks draws anything.
        for (int i = 0; i < 100; i++) if (ticks(1) > 0) marked++;
        assertEquals(0, marked, "no ground around the needle");
        // One dark jasper block 8 east and one below gives marks on 35 of the next 100 ticks.
        // marked keeps counting from 0 across both loops.
        c.world.setBlockState(at.add(8, -1, 0), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        for (int i = 0; i < 100; i++) if (ticks(1) > 0) marked++;
        assertEquals(35, marked);
    }

    // --- the distillator slot's tag ---

    /** A distillator with a rift amethyst of 40 Paradoxum in slot 0; the player 3.5 blocks before the slot, facing it. */
    TileParadoxDistillator distillator() {
        TileParadoxDistillator tile = c.place(TABlocks.PARADOX_DISTILLATOR, at);
        ItemStack amethyst = new ItemStack(ModBlocksItems.RIFT_AMETIST);
        // The amethyst holds 40 Paradoxum before it goes into slot 0.
        ParadoxumContainer.add(amethyst, 40);
        assertTrue(tile.insertContainer(0, amethyst));
        Vec3d slot = tile.getAutomationSlotPosition(0);
        // Puts the player's eyes at the slot's height, 3.5 blocks north of it, and turns them
        // south (yaw 0) toward the slot.
        c.player.func_70107_b(slot.x, slot.y - c.player.getEyeHeight(), slot.z - 3.5);
        c.player.setRotation(0, 0);
        return tile;
    }

    /** Posts the highlight event with the block the crosshair hits (null for none); returns the tags drawn. */
    int highlight(BlockPos hit) {
        RenderEventHandler.DRAWN_TAGS.clear();
        // A hit aims at the centre of the block's north face. With null no block is hit, yet with
        // goggles the tag still draws, as the tests below show.
        RayTraceResult target = hit == null ? null : new RayTraceResult(new Vec3d(hit).add(0.5, 0.5, 0), EnumFacing.NORTH, hit);
        MinecraftForge.EVENT_BUS.post(new DrawBlockHighlightEvent(c.player, target, 0.5F));
        return RenderEventHandler.DRAWN_TAGS.size();
    }

    @Test
    void gogglesShowTheParadoxumOfTheDistillatorSlotLookedAt() {
        distillator();
        assertEquals(0, highlight(null), "without goggles");
        BaublesApi.getBaublesHandler(c.player).setStackInSlot(4, new ItemStack(ItemsTC.goggles));
        assertEquals(1, highlight(null));
        // The drawn tag carries the amethyst's 40 Paradoxum.
        assertEquals(40, RenderEventHandler.DRAWN_TAGS.get(0).getAmount(TAAspects.PARADOXUM));
    }

    @Test
    void aSlotOutOfSightOrBehindAnotherBlockShowsNothing() {
        distillator();
        c.player.setItemStackToSlot(EntityEquipmentSlot.HEAD, new ItemStack(ItemsTC.goggles));
        // The block 1.5 blocks south of the point func_174824_e(1) gives, which lies between the
        // player and the slot 3.5 blocks away.
        BlockPos between = new BlockPos(c.player.func_174824_e(1).add(0, 0, 1.5));
        c.world.setBlockState(between, TABlocks.PARADOX_DISTILLATOR_PART.getDefaultState());
        // A part of the distillator itself in that spot does not hide the slot.
        assertEquals(1, highlight(between), "the distillator's own block hides nothing");
        c.world.setBlockState(between, TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        assertEquals(0, highlight(between), "another block in front");
        assertEquals(1, highlight(null));
        c.player.setRotation(90, 0);
        // Yaw 90 turns the player to the side, off the slot.
        assertEquals(0, highlight(null), "looking aside");
    }
}

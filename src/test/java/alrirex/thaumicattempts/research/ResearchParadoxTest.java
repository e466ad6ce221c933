/*
 * Tests that Paradox-category theory knowledge reaches a player only through the mod's grant, a
 * knowledge curio and a one-time login conversion of legacy archive facts, and that
 * canSubmitResearch gates listed keys on their entry's parents and current stage. Each test builds
 * its own TestWorld and reads the count back through theories. The last test adds a temporary
 * entry to the shared Paradox category's research map and removes it in a finally block so that
 * later tests never see it.
 */
package alrirex.thaumicattempts.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.api.research.ResearchCategory;
import thaumcraft.api.research.ResearchEntry;
import thaumcraft.api.research.ResearchStage;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.data.TAResearch;
import alrirex.thaumicattempts.data.research.TAResearchScans;

/** The Paradox research category, its theory grants, the knowledge curio, the login migration and canSubmitResearch. */
class ResearchParadoxTest {
    /**
     * Shorthand for the only knowledge kind the Paradox rules restrict.
     */
    static final IPlayerKnowledge.EnumKnowledgeType THEORY = IPlayerKnowledge.EnumKnowledgeType.THEORY;

    /**
     * Reads whole theories, not raw points: in these tests a raw gain of 32 reads back as 1, and a
     * raw loss of 32 takes 3 down to 2.
     */
    static int theories(EntityPlayer player) {
        return ThaumcraftCapabilities.getKnowledge(player).getKnowledge(THEORY, TAResearch.getParadoxCategory());
    }

    /**
     * Goes through Thaumcraft's own addKnowledge, the path any other source of knowledge would
     * take, so whatever cancels outside grants applies here too; the result is whether the change
     * went through.
     */
    static boolean gain(EntityPlayer player, IPlayerKnowledge.EnumKnowledgeType type, ResearchCategory category, int raw) {
        return ThaumcraftApi.internalMethods.addKnowledge(player, type, category, raw);
    }

    @Test
    void paradoxTheoryComesOnlyFromTheModsGrants() {
        TestWorld t = new TestWorld();
        ResearchCategory paradox = TAResearch.getParadoxCategory();
        assertNotNull(paradox, "registered at start");
        assertEquals("PARADOX", paradox.key);
        // A raw theory gain in Paradox that does not come from grantParadoxTheory is refused and
        // returns false, leaving the count at 0.
        assertFalse(gain(t.player, THEORY, paradox, 32), "another gain is cancelled");
        assertEquals(0, theories(t.player));
        // The grant takes whole theories, so 3 reads back as exactly 3.
        assertTrue(TAResearch.grantParadoxTheory(t.player, 3));
        assertEquals(3, theories(t.player));
        // Only gains are blocked: a raw loss of 32 passes and takes 3 theories down to 2.
        assertTrue(gain(t.player, THEORY, paradox, -32), "a loss passes");
        assertEquals(2, theories(t.player));
    }

    @Test
    void otherKindsAndCategoriesPassAndBadGrantsAreRefused() {
        TestWorld t = new TestWorld();
        ResearchCategory paradox = TAResearch.getParadoxCategory();
        ResearchCategory other = new ResearchCategory("ALCHEMY", null, null, null, null);
        // The block is narrow: observations in Paradox pass, and so does theory in any other
        // category.
        assertTrue(gain(t.player, IPlayerKnowledge.EnumKnowledgeType.OBSERVATION, paradox, 16));
        assertTrue(gain(t.player, THEORY, other, 32));
        assertEquals(1, ThaumcraftCapabilities.getKnowledge(t.player).getKnowledge(THEORY, other));
        // A zero amount, a null player and a player in a world built with the second argument true
        // are all refused.
        assertFalse(TAResearch.grantParadoxTheory(t.player, 0));
        assertFalse(TAResearch.grantParadoxTheory(null, 1));
        assertFalse(TAResearch.grantParadoxTheory(new EntityPlayer(new World(0, true), "client"), 1), "clients grant nothing");
        // Neither the refused grants nor the other category's theory leaked into Paradox.
        assertEquals(0, theories(t.player));
    }

    @Test
    void knowledgeCurioGivesATheoryFifteenTimesInAHundred() {
        TestWorld t = new TestWorld();
        // Curio metadata 4 is the one that grants; metadata 3 below is the control.
        ItemStack curio = new ItemStack(ItemsTC.curio, 1, 4);
        t.player.func_184611_a(EnumHand.MAIN_HAND, curio);
        // The player's random source and a second Random share seed 8, so the loop replays the
        // same draws; the expected count holds only if each use makes one nextInt(100) call and
        // grants on a result under 15.
        t.player.func_70681_au().setSeed(8L);
        Random same = new Random(8L);
        int expected = 0;
        for (int i = 0; i < 400; i++) {
            t.hands.processRightClick(t.player, t.world, curio, EnumHand.MAIN_HAND);
            if (same.nextInt(100) < 15) expected++;
        }
        // A range check around the 60 that 15 in 100 of 400 uses would give, so a broken replay
        // cannot pass with a degenerate count.
        assertTrue(expected > 40 && expected < 80);
        assertEquals(expected, theories(t.player));
        ItemStack other = new ItemStack(ItemsTC.curio, 1, 3);
        t.player.func_184611_a(EnumHand.MAIN_HAND, other);
        for (int i = 0; i < 100; i++) t.hands.processRightClick(t.player, t.world, other, EnumHand.MAIN_HAND);
        assertEquals(expected, theories(t.player), "other curios give none");
    }

    @Test
    void firstLoginTurnsEachLegacyArchiveFactIntoOneTheoryOnce() {
        TestWorld t = new TestWorld();
        // The test player holds no legacy facts, so it has no theories to convert.
        assertEquals(0, theories(t.player), "nothing to migrate for a new player");
        EntityPlayerMP veteran = new EntityPlayerMP(t.world, "veteran");
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(veteran);
        String[] facts = TAResearchScans.getLegacyArchiveFacts();
        // Two of the legacy facts are known before the first login, so conversion gives exactly
        // two theories, one per fact.
        knowledge.addResearch(facts[0]);
        knowledge.addResearch(facts[2]);
        t.server.func_184103_al().playerLoggedIn(veteran);
        assertEquals(2, theories(veteran));
        // A fact added after the first login, followed by a second login, adds nothing: conversion
        // happens once per player.
        knowledge.addResearch(facts[1]);
        t.server.func_184103_al().playerLoggedIn(veteran);
        assertEquals(2, theories(veteran), "only the first login converts");
    }

    @Test
    void canSubmitResearchChecksParentsAndTheCurrentStage() {
        TestWorld t = new TestWorld();
        ResearchCategory paradox = TAResearch.getParadoxCategory();
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(t.player);
        // Keys outside the mod's list are not checked at all.
        assertTrue(TAResearch.canSubmitResearch(t.player, "TA_SOMETHING_ELSE"), "unlisted keys always pass");
        // Each listed key is refused while the category holds no entry for it.
        for (String key : new String[]{"TA_RIFTONOMICON_NAVIGATION", "TA_RIFTONOMICON_ALCHEMY", "TA_RIFTONOMICON_TRANSMUTATION",
                "TA_RIFTONOMICON_CREATION", "TA_PARADOX_DISTILLATOR", "TA_OTHERWORLD_NEEDLE", "TA_RIFT_WELL"})
            assertFalse(TAResearch.canSubmitResearch(t.player, key), key + " is listed and has no entry");
        // The first stage asks for craft 77, research TA_REQ and 2 Paradox theories; the second
        // stage asks for nothing.
        ResearchStage first = new ResearchStage(new int[]{77}, new String[]{"TA_REQ"},
                new ResearchStage.Knowledge[]{new ResearchStage.Knowledge(THEORY, paradox, 2)});
        // The entry's single parent is written with a leading ~, and the test expects knowing
        // TA_PARENT to satisfy it.
        paradox.research.put("TA_RIFT_WELL", new ResearchEntry("TA_RIFT_WELL", "PARADOX", new String[]{"~TA_PARENT"},
                new ResearchStage[]{first, new ResearchStage(null, null, null)}));
        try {
            assertFalse(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "parent unknown");
            knowledge.addResearch("TA_PARENT");
            // With the parent known but the entry not yet started, submission is allowed.
            assertTrue(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "not started yet");
            // Once the entry is known its current stage is checked, and each of the first stage's
            // three requirements is added in turn until only the theories are missing.
            knowledge.addResearch("TA_RIFT_WELL");
            assertFalse(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "craft missing");
            knowledge.addResearch("[#]77");
            assertFalse(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "research missing");
            knowledge.addResearch("TA_REQ");
            assertFalse(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "theories missing");
            TAResearch.grantParadoxTheory(t.player, 2);
            assertTrue(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"));
            // Stage 2 is the empty stage, which asks for nothing.
            knowledge.setResearchStage("TA_RIFT_WELL", 2);
            assertTrue(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "an empty stage asks nothing");
            // Stage 3 lies past the entry's two stages and still passes.
            knowledge.setResearchStage("TA_RIFT_WELL", 3);
            assertTrue(TAResearch.canSubmitResearch(t.player, "TA_RIFT_WELL"), "past the last stage");
        } finally {
            // The category's research map is shared across tests, so the temporary entry must be
            // removed even when an assertion fails.
            paradox.research.remove("TA_RIFT_WELL");
        }
    }
}

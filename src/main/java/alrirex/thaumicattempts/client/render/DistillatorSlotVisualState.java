/*
 * Keeps client-side animation state for each Distillator tile's input slots: a platform progress,
 * a rune progress, and a rank order for 16 runes. Every getter first calls update, which advances
 * the tile's State by the world time since the last call. Progress therefore moves at the same
 * rate however often it is read, and repeat reads in one frame see zero elapsed time. A slot is
 * active while it holds an item, while a pedestal transfer names it, or, if still visible, for 22
 * ticks after both stop; runes move over 160 ticks and platforms over 20. States sit in a
 * WeakHashMap keyed by tile, so they can be collected once a tile is no longer referenced.
 */
package alrirex.thaumicattempts.client.render;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomation;

/** Separate animation progress for every Distillator input platform. */
public final class DistillatorSlotVisualState {
    /**
     * A platform moves 1/20 of its travel per tick.
     */
    private static final double PLATFORM_MOTION_TICKS = 20.0D;
    /** A full rune transition takes 8 seconds; the shuffled ranks change only its order. */
    private static final double RUNE_TRANSITION_TICKS = 160.0D;
    private static final double BOB_SPEED = 0.09D;
    private static final float BOB_AMPLITUDE_PIXELS = 0.65F;
    /**
     * Ticks a still-visible slot stays active after its item and transfer are gone.
     */
    private static final double REPLACEMENT_HOLD_TICKS = 22.0D;
    private static final Map<TileParadoxDistillator, State> STATES = new WeakHashMap<>();

    private DistillatorSlotVisualState() {}

    public static float getProgress(TileParadoxDistillator tile, int slot, float partialTicks) {
        if (tile == null || slot < 0 || slot >= TileParadoxDistillator.SLOT_COUNT) return 0.0F;
        update(tile, partialTicks);
        return STATES.get(tile).platformProgress[slot];
    }

    public static float getRuneProgress(TileParadoxDistillator tile, int slot, float partialTicks) {
        if (tile == null || slot < 0 || slot >= TileParadoxDistillator.SLOT_COUNT) return 0.0F;
        update(tile, partialTicks);
        return STATES.get(tile).runeProgress[slot];
    }

    public static int getRuneRank(TileParadoxDistillator tile, int slot, int symbol, float partialTicks) {
        // Out-of-range input returns the symbol unchanged, which matches the identity ranks a new
        // State starts with.
        if (tile == null || slot < 0 || slot >= TileParadoxDistillator.SLOT_COUNT || symbol < 0 || symbol >= 16) return symbol;
        update(tile, partialTicks);
        return STATES.get(tile).runeRanks[slot][symbol];
    }

    public static float getEasedProgress(TileParadoxDistillator tile, int slot, float partialTicks) {
        return smootherStep(getProgress(tile, slot, partialTicks));
    }

    public static float getBobPixels(TileParadoxDistillator tile, int slot, float partialTicks) {
        float progress = getEasedProgress(tile, slot, partialTicks);
        // Sine bob with a period of about 70 ticks (2π/0.09), each slot a quarter cycle apart,
        // scaled by eased progress so a lowered platform stays still. Without a world, time is
        // just partialTicks.
        double time = tile.func_145831_w() == null ? partialTicks : tile.func_145831_w().func_82737_E() + partialTicks;
        return (float) Math.sin(time * BOB_SPEED + slot * Math.PI * 0.5D) * BOB_AMPLITUDE_PIXELS * progress;
    }

    private static void update(TileParadoxDistillator tile, float partialTicks) {
        State state = STATES.computeIfAbsent(tile, ignored -> new State());
        double now = tile.func_145831_w() == null ? partialTicks : tile.func_145831_w().func_82737_E() + partialTicks;
        // Resets the clock on first use (NaN) or when time goes backwards, so elapsed is never
        // negative.
        if (Double.isNaN(state.lastTime) || now < state.lastTime) state.lastTime = now;
        // Capped at 2 ticks, so after a long gap the animation advances at most 2 ticks' worth.
        double elapsed = Math.max(0.0D, Math.min(2.0D, now - state.lastTime));

        boolean[] extracting = new boolean[TileParadoxDistillator.SLOT_COUNT];
        // Marks each in-range slot named by a pending transfer, so its platform stays animated
        // while the item is taken.
        for (ParadoxPedestalAutomation.Transfer transfer : tile.getPedestalAutomation().getTransfers()) {
            int slot = transfer.getSlot();
            if (slot >= 0 && slot < extracting.length) extracting[slot] = true;
        }

        for (int i = 0; i < state.platformProgress.length; i++) {
            boolean hasItem = !tile.getInput(i).func_190926_b();
            boolean hasMotion = hasItem || extracting[i];
            if (hasMotion) state.lastActive[i] = now;
            boolean wasVisible = state.platformProgress[i] > 0.0F || state.runeProgress[i] > 0.0F;
            // Keeps a slot active through a short gap, for example when an item is removed and
            // replaced, instead of starting a new cycle.
            boolean holdingCycle = wasVisible && now - state.lastActive[i] <= REPLACEMENT_HOLD_TICKS;
            boolean activeMotion = hasMotion || holdingCycle;
            // A new rune order is shuffled only when the active state flips. The seed mixes the
            // tile position, the slot and the current time, so the order holds for one transition
            // but differs between transitions.
            if (activeMotion != state.requested[i]) {
                state.requested[i] = activeMotion;
                long seed = tile.func_174877_v().func_177986_g() ^ (i + 1L) * 0x9E3779B97F4A7C15L
                        ^ Double.doubleToLongBits(now);
                shuffleRuneRanks(state.runeRanks[i], seed);
            }
            float runeTarget = activeMotion ? 1.0F : 0.0F;
            state.runeProgress[i] = moveTowards(state.runeProgress[i], runeTarget,
                    (float) (elapsed / RUNE_TRANSITION_TICKS));
            // The platform stays up while rune progress is above 0.001. On deactivation the runes
            // fade first, over up to 160 ticks, and only then does the platform lower over 20.
            float target = activeMotion || state.runeProgress[i] > 0.001F ? 1.0F : 0.0F;
            state.platformProgress[i] = moveTowards(state.platformProgress[i], target,
                    (float) (elapsed / PLATFORM_MOTION_TICKS));
        }
        state.lastTime = now;
    }

    /**
     * Steps by amount without passing target.
     */
    private static float moveTowards(float current, float target, float amount) {
        if (current < target) return Math.min(target, current + amount);
        if (current > target) return Math.max(target, current - amount);
        return current;
    }

    private static void shuffleRuneRanks(int[] ranks, long seed) {
        int[] order = new int[ranks.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Random random = new Random(seed);

        // Fisher-Yates shuffle of the rune order.
        for (int i = order.length - 1; i > 0; i--) {
            int swap = random.nextInt(i + 1);
            int value = order[i];
            order[i] = order[swap];
            order[swap] = value;
        }
        // Inverts the permutation: ranks[rune] becomes that rune's position in the shuffled order,
        // so ranks is again a permutation of 0..15.
        for (int i = 0; i < order.length; i++) ranks[order[i]] = i;
    }

    private static float smootherStep(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        // 6t^5 - 15t^4 + 10t^3 gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    private static final class State {
        private final float[] platformProgress = new float[TileParadoxDistillator.SLOT_COUNT];
        private final float[] runeProgress = new float[TileParadoxDistillator.SLOT_COUNT];
        private final boolean[] requested = new boolean[TileParadoxDistillator.SLOT_COUNT];
        private final int[][] runeRanks = new int[TileParadoxDistillator.SLOT_COUNT][16];
        /**
         * Written out with four entries, so its length matches the other arrays only while
         * SLOT_COUNT is 4. Negative infinity means no hold applies before the first activity.
         */
        private final double[] lastActive = {
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        private double lastTime = Double.NaN;

        /**
         * Starts each slot with identity ranks, rune n at rank n.
         */
        private State() {
            for (int slot = 0; slot < runeRanks.length; slot++) {
                for (int rune = 0; rune < runeRanks[slot].length; rune++) runeRanks[slot][rune] = rune;
            }
        }
    }
}

package alrirex.thaumicattempts.golemnet.tile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

/**
 * The golem network's pattern requester. On the client it keeps the items shown flying at it,
 * each with the world ticks it starts and ends at.
 */
public class TilePatternRequester extends TileEntity {
    private final List<Flying> flying = new ArrayList<>();

    public static final class Flying {
        public final ItemStack stack;
        public final int mode;
        public final long seed;
        public final long startTick;
        public final long endTick;

        Flying(ItemStack stack, int mode, long seed, long startTick, long endTick) {
            this.stack = stack;
            this.mode = mode;
            this.seed = seed;
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }

    /**
     * Starts delay ticks from now and lasts duration ticks; negative values count as 0. Empty
     * stacks are not kept.
     */
    public void clientAddFlying(ItemStack stack, int mode, int duration, long seed, int delay) {
        prune();
        if (stack == null || stack.func_190926_b()) return;
        long start = now() + Math.max(0, delay);
        flying.add(new Flying(stack.func_77946_l(), mode, seed, start, start + Math.max(0, duration)));
    }

    /** Entries whose end tick has passed are dropped first. */
    public List<Flying> getFlying() {
        prune();
        return Collections.unmodifiableList(flying);
    }

    private void prune() {
        long now = now();
        flying.removeIf(f -> f.endTick < now);
    }

    private long now() {
        return field_145850_b == null ? 0L : field_145850_b.func_82737_E();
    }
}

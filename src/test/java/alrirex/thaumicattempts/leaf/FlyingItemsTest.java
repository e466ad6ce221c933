/*
 * Checks how the golem network's client tiles record item flights. The start tick is the world
 * time plus the delay, the end tick is the start plus the duration, and world ticks remove a
 * flight once its end tick has passed. Empty or null stacks are not kept, and negative timing
 * counts as zero.
 */
package alrirex.thaumicattempts.leaf;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.golemnet.tile.TileMirrorManager;
import alrirex.thaumicattempts.golemnet.tile.TilePatternRequester;

/** The flying items the golem network's tiles keep on the client, and when they leave. */
class FlyingItemsTest {
    final World client = new World(0, true);

    void tick(int n) { for (int i = 0; i < n; i++) client.tick(); }

    @Test
    void mirrorManagerKeepsAFlightFromItsStartUntilItsEnd() {
        TileMirrorManager tile = new TileMirrorManager();
        client.setTileEntity(new BlockPos(1, 2, 3), tile);
        tick(5);
        ItemStack star = new ItemStack(Items.NETHER_STAR, 2);
        // At world time 5, with delay 3 and duration 10, the flight starts at 5 + 3 = 8 and ends
        // at 8 + 10 = 18.
        tile.clientAddFlying(star, 1, 2, 3, 4, 5, 10, 42L, 3);
        star.shrink(2);                         // the tile keeps its own copy
        TileMirrorManager.Flying f = tile.getFlying().get(0);
        assertEquals(2, f.stack.getCount());
        assertArrayEquals(new long[]{1, 2, 3, 4, 5, 42L, 8, 18},
                new long[]{f.ring, f.slot, f.srcRing, f.srcSlot, f.mode, f.seed, f.startTick, f.endTick});
        // After 13 more ticks the time is 18, the end tick, and the flight is still kept; one tick
        // later it is gone.
        tick(13);
        assertEquals(1, tile.getFlying().size());
        tick(1);
        assertTrue(tile.getFlying().isEmpty());
    }

    @Test
    void emptyStacksAreNotKeptAndNegativeTimesCountAsZero() {
        TilePatternRequester tile = new TilePatternRequester();
        client.setTileEntity(new BlockPos(0, 0, 0), tile);
        tile.clientAddFlying(ItemStack.EMPTY, 0, 10, 0L, 0);
        tile.clientAddFlying(null, 0, 10, 0L, 0);
        assertTrue(tile.getFlying().isEmpty());
        // A duration and delay of -5 both count as zero, so at time 0 the flight starts and ends
        // at 0 and the next tick removes it.
        tile.clientAddFlying(new ItemStack(Items.NETHER_STAR), 1, -5, 0L, -5);
        TilePatternRequester.Flying f = tile.getFlying().get(0);
        assertEquals(0, f.startTick);
        assertEquals(0, f.endTick);
        tick(1);
        assertTrue(tile.getFlying().isEmpty());
    }
}

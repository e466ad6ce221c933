/*
 * Drives server-to-client messages to the test player while the mod's proxy is a ClientProxy and a
 * client World is loaded, then reads the client caches and tiles the messages should fill. The
 * constructor swaps the proxy and loads the world, and back() restores the earlier proxy and
 * unloads the world, so each test sees the client setup and later tests do not. The tests cover
 * the amber and ward caches and the draft and catalog tabs, including the proxy's clamping and
 * padding. They also cover animation messages, which must reach only a tile of the right type at
 * their position.
 */
package alrirex.thaumicattempts.leaf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.client.ClientCatalogCache;
import alrirex.thaumicattempts.client.RunicWardClientState;
import alrirex.thaumicattempts.golemnet.net.msg.S2CFlyAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2CPatternRequesterAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_CatalogPage;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_DraftSnapshot;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_SnapshotCreated;
import alrirex.thaumicattempts.golemnet.tile.TileMirrorManager;
import alrirex.thaumicattempts.golemnet.tile.TilePatternRequester;
import alrirex.thaumicattempts.net.msg.S2C_AmberCountUpdate;
import alrirex.thaumicattempts.net.msg.S2C_RunicWardState;
import alrirex.thaumicattempts.proxy.ClientProxy;
import alrirex.thaumicattempts.proxy.CommonProxy;
import alrirex.thaumicattempts.util.TAGemCountCache;

/** Server-to-client messages landing through ClientProxy in the client's caches and tiles. */
class ClientLandingTest {
    final TestWorld t = new TestWorld();
    final World client = new World(0, true);
    /**
     * Field initializers run before the constructor body, so this holds the proxy that was in
     * place before the swap below, and back() can restore it.
     */
    final CommonProxy serverProxy = ThaumicAttempts.proxy;

    ClientLandingTest() {
        ThaumicAttempts.proxy = new ClientProxy();
        // Tile-bound messages find their tiles through this loaded world; the last test shows they
        // are dropped once it is unloaded.
        Minecraft.getMinecraft().loadWorld(client, t.player);
    }

    @AfterEach
    void back() {
        ThaumicAttempts.proxy = serverProxy;
        Minecraft.getMinecraft().loadWorld(null, null);
    }

    void send(net.minecraftforge.fml.common.network.simpleimpl.IMessage m) { ThaumicAttempts.NET.sendTo(m, t.player); }

    @Test
    void amberCountAndWardStateLandInTheirCaches() {
        UUID id = UUID.randomUUID();
        send(new S2C_AmberCountUpdate(id, 42));
        assertEquals(42, TAGemCountCache.getClientAmberCount(id));
        send(new S2C_RunicWardState(true, 7.5F, 20, 0.25F));
        assertTrue(RunicWardClientState.isActive());
        assertEquals(7.5F, RunicWardClientState.getCurrent());
        assertEquals(20, RunicWardClientState.getMax());
        assertEquals(0.25F, RunicWardClientState.getFortification());
    }

    @Test
    void draftAndSnapshotLandInTheirTab() {
        send(new S2C_DraftSnapshot(false, Arrays.asList(new ItemStack(Items.NETHER_STAR, 4)), new int[]{4},
                Arrays.asList(new ItemStack(Items.NETHER_STAR)), new int[]{9}));
        send(new S2C_SnapshotCreated(false, 31));
        ClientCatalogCache.Tab tab = ClientCatalogCache.tab(false);
        assertEquals(4, tab.draftStacks.get(0).getCount());
        assertArrayEquals(new int[]{4}, tab.draftCounts);
        assertArrayEquals(new int[]{9}, tab.pendingCounts);
        assertEquals(31, tab.snapshotId);
        assertTrue(tab.guiOpened);
        // The other tab's snapshot id is untouched, so the two tabs keep separate state.
        assertNotEquals(31, ClientCatalogCache.tab(true).snapshotId);
    }

    @Test
    void catalogPageLandsWithTheProxyClamps() {
        List<ItemStack> items = new ArrayList<>();
        // Forty entries alternate: even indices hold stars with count i + 1, odd ones are empty.
        for (int i = 0; i < 40; i++) items.add(i % 2 == 0 ? new ItemStack(Items.NETHER_STAR, i + 1) : ItemStack.EMPTY);
        send(new S2C_CatalogPage(true, 5, 0, -3, true, items, new int[]{1, 2}, null, new boolean[]{true}));
        ClientCatalogCache.Tab tab = ClientCatalogCache.tab(true);
        // The message carried page 0 and total -3, and the cache holds 1 and 0, so the proxy
        // raises the page number to at least 1 and the total to at least 0.
        assertEquals(1, tab.pageNo1);
        assertEquals(0, tab.totalPages);
        assertTrue(tab.hasMore);
        assertEquals(18, tab.size);              // non-empty among the first 35 only
        assertFalse(tab.last);
        // Only the first 35 entries are kept. The last kept one is index 34, whose count is 34 + 1
        // = 35, and the even indices from 0 to 34 number 18, matching the size above.
        assertEquals(35, tab.items.size());
        assertEquals(35, tab.items.get(34).getCount());
        // Counts keep their two sent values at the front; makeCounts, sent as null, is sized to
        // 35, and makePossible keeps true at index 0 and false after it.
        assertArrayEquals(new int[]{1, 2}, Arrays.copyOf(tab.counts, 2));
        assertEquals(35, tab.makeCounts.length);
        assertTrue(tab.makePossible[0]);
        assertFalse(tab.makePossible[1]);
    }

    @Test
    void flyAnimationReachesTheTileAtItsPositionOnly() {
        BlockPos at = new BlockPos(2, 64, 2);
        TileMirrorManager manager = new TileMirrorManager();
        client.setTileEntity(at, manager);
        send(new S2CFlyAnim(at, new ItemStack(Items.NETHER_STAR), 1, 2, 3, 4, 0, 20, 7L, 0));
        // No tile stands one block up, so this second flight is dropped and the manager keeps
        // exactly one, the one with slot 2.
        send(new S2CFlyAnim(at.up(), new ItemStack(Items.NETHER_STAR), 1, 2, 3, 4, 0, 20, 7L, 0));
        assertEquals(1, manager.getFlying().size());
        assertEquals(2, manager.getFlying().get(0).slot);
        TilePatternRequester requester = new TilePatternRequester();
        client.setTileEntity(at.east(), requester);
        send(new S2CPatternRequesterAnim(at.east(), new ItemStack(Items.NETHER_STAR), 1, 20, 7L, 0));
        send(new S2CPatternRequesterAnim(at, new ItemStack(Items.NETHER_STAR), 1, 20, 7L, 0));   // a manager: dropped
        assertEquals(1, requester.getFlying().size());
        // The requester animation aimed at the manager's position left the manager's flights
        // unchanged.
        assertEquals(1, manager.getFlying().size());
        // Unloading the client world here, before back() does it again, checks that a message
        // arriving with no world is dropped rather than reaching the old tile.
        Minecraft.getMinecraft().loadWorld(null, null);
        send(new S2CFlyAnim(at, new ItemStack(Items.NETHER_STAR), 1, 2, 3, 4, 0, 20, 7L, 0));     // no client world
        assertEquals(1, manager.getFlying().size());
    }
}

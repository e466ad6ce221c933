package alrirex.thaumicattempts.leaf;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import org.junit.jupiter.api.Test;

import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.golemnet.net.msg.S2CFlyAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2CPatternRequesterAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_CatalogPage;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_DraftSnapshot;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_SnapshotCreated;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconAlchemyClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconCreationClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconWispClick;
import alrirex.thaumicattempts.net.msg.S2C_AmberCountUpdate;
import alrirex.thaumicattempts.net.msg.S2C_RunicWardState;

/** The server-to-client messages: each crosses the stand-in network to the client side and reads back whole. */
class LeafMessagesTest {
    final TestWorld t = new TestWorld();

    /** Sends msg to the test's client and returns the instance its client handler received. */
    @SuppressWarnings("unchecked")
    <T extends IMessage> T toClient(T msg) {
        ThaumicAttempts.NET.sendTo(msg, t.player);
        List<IMessage> got = ThaumicAttempts.NET.received;
        T back = (T) got.get(got.size() - 1);
        assertNotSame(msg, back);
        assertSame(msg.getClass(), back.getClass());
        return back;
    }

    static void assertStack(ItemStack expected, ItemStack actual) {
        assertSame(expected.getItem(), actual.getItem());
        assertEquals(expected.getCount(), actual.getCount());
    }

    @Test
    void amberCountRoundTrips() {
        UUID id = UUID.randomUUID();
        S2C_AmberCountUpdate back = toClient(new S2C_AmberCountUpdate(id, 42));
        assertEquals(id, back.getPlayerId());
        assertEquals(42, back.getCount());
    }

    @Test
    void wardStateRoundTrips() {
        S2C_RunicWardState back = toClient(new S2C_RunicWardState(true, 7.5F, 20, 0.25F));
        assertTrue(back.isActive());
        assertEquals(7.5F, back.getCurrent());
        assertEquals(20, back.getMax());
        assertEquals(0.25F, back.getFortification());
    }

    @Test
    void draftSnapshotRoundTripsWithNullsAsEmpty() {
        S2C_DraftSnapshot back = toClient(new S2C_DraftSnapshot(true,
                Arrays.asList(new ItemStack(Items.NETHER_STAR, 5), null), new int[]{5, 0}, null, null));
        assertTrue(back.isCraftTab());
        assertStack(new ItemStack(Items.NETHER_STAR, 5), back.getDraftStacks().get(0));
        assertTrue(back.getDraftStacks().get(1).isEmpty());
        assertArrayEquals(new int[]{5, 0}, back.getDraftCounts());
        assertTrue(back.getPendingStacks().isEmpty());
        assertEquals(0, back.getPendingCounts().length);
    }

    @Test
    void catalogPageRoundTrips() {
        S2C_CatalogPage back = toClient(new S2C_CatalogPage(false, 9, 2, 3, true,
                Arrays.asList(new ItemStack(ItemsTC.primordialPearl, 3)), new int[]{3}, new int[]{1}, new boolean[]{true}));
        assertFalse(back.isCraftTab());
        assertEquals(9, back.getSnapshotId());
        assertEquals(2, back.getPageNo1());
        assertEquals(3, back.getTotalPages());
        assertTrue(back.hasMore());
        assertStack(new ItemStack(ItemsTC.primordialPearl, 3), back.getItems35().get(0));
        assertArrayEquals(new int[]{3}, back.getCounts());
        assertArrayEquals(new int[]{1}, back.getMakeCounts());
        assertArrayEquals(new boolean[]{true}, back.getMakePossible());
        assertEquals(0, toClient(new S2C_CatalogPage(true, 1, 1, 1, false, null, null, null, null)).getMakePossible().length);
    }

    @Test
    void snapshotCreatedRoundTrips() {
        S2C_SnapshotCreated back = toClient(new S2C_SnapshotCreated(true, 77));
        assertTrue(back.isCraftTab());
        assertEquals(77, back.getSnapshotId());
    }

    @Test
    void flyAnimRoundTrips() {
        S2CFlyAnim back = toClient(new S2CFlyAnim(new BlockPos(-5, 70, 123), new ItemStack(Items.NETHER_STAR, 2),
                1, 2, 3, 4, 5, 6, -7L, 8));
        assertEquals(new BlockPos(-5, 70, 123), back.managerPos);
        assertStack(new ItemStack(Items.NETHER_STAR, 2), back.stack);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 8},
                new int[]{back.ring, back.slot, back.srcRing, back.srcSlot, back.mode, back.duration, back.delay});
        assertEquals(-7L, back.seed);
    }

    @Test
    void patternRequesterAnimRoundTrips() {
        S2CPatternRequesterAnim back = toClient(new S2CPatternRequesterAnim(new BlockPos(4, 5, -6),
                new ItemStack(ItemsTC.primordialPearl), 1, 20, 99L, 3));
        assertEquals(new BlockPos(4, 5, -6), back.requesterPos);
        assertStack(new ItemStack(ItemsTC.primordialPearl), back.stack);
        assertArrayEquals(new long[]{1, 20, 99L, 3}, new long[]{back.mode, back.duration, back.seed, back.delay});
    }

    @Test
    void eachMessageIsHandledOnItsOwnSideOnly() {
        BlockPos p = new BlockPos(0, 0, 0);
        for (IMessage m : new IMessage[]{new S2C_AmberCountUpdate(UUID.randomUUID(), 1), new S2C_RunicWardState(),
                new S2C_DraftSnapshot(), new S2C_CatalogPage(), new S2C_SnapshotCreated(),
                new S2CFlyAnim(p, ItemStack.EMPTY, 0, 0, 0, 0, 0, 0, 0, 0), new S2CPatternRequesterAnim(p, ItemStack.EMPTY, 0, 0, 0, 0)})
            assertThrows(IllegalStateException.class, () -> ThaumicAttempts.NET.sendToServer(m), m.getClass().getName());
        for (IMessage m : new IMessage[]{new C2S_RiftonomiconAlchemyClick(p, 0, false),
                new C2S_RiftonomiconCreationClick(p, 0), new C2S_RiftonomiconWispClick(p, 0, false)})
            assertThrows(IllegalStateException.class, () -> ThaumicAttempts.NET.sendTo(m, t.player), m.getClass().getName());
    }
}

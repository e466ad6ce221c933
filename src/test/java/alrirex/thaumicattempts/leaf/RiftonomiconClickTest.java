/*
 * Sends the three Riftonomicon click messages to the server and checks how a TileRiftonomicon at a
 * fixed position changes its slots and the player's hand. Alchemy clicks move primordial pearls
 * into slots 0 to 3, and out of them when sneaking. Creation clicks move a core and samples and
 * start or stop research with a caster, and wisp clicks hand out a navigation rune, which only
 * loaded saved data can place. The tests work through the player's main hand and sneaking flag,
 * and the last one checks that every slot survives the tile's update packet.
 */
package alrirex.thaumicattempts.leaf;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import org.junit.jupiter.api.Test;

import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconAlchemyClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconCreationClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconWispClick;
import alrirex.thaumicattempts.world.tile.TileRiftonomicon;

/** The three Riftonomicon clicks, sent from the client, acting on a TileRiftonomicon on the server. */
class RiftonomiconClickTest {
    static final BlockPos BOOK = new BlockPos(3, 64, 0);
    final TestWorld t = new TestWorld();
    final TileRiftonomicon tile = new TileRiftonomicon();

    RiftonomiconClickTest() {
        // The tile is placed in the constructor, so each test starts with a newly built book
        // already in the world.
        t.world.setTileEntity(BOOK, tile);
    }

    /**
     * hold and held work on the main hand. withPearl puts one pearl there and returns the player,
     * for the tile's insert methods that take a player.
     */
    void hold(ItemStack stack) { t.player.func_184611_a(EnumHand.MAIN_HAND, stack); }
    ItemStack held() { return t.player.func_184614_ca(); }
    EntityPlayer withPearl() { hold(new ItemStack(ItemsTC.primordialPearl)); return t.player; }
    /**
     * Both helpers go through sendToServer, so the click is decoded and handled as the server sees
     * it.
     */
    void alchemy(int slot, boolean extract) { ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconAlchemyClick(BOOK, slot, extract)); }
    void creation(int slot) { ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconCreationClick(BOOK, slot)); }

    @Test
    void alchemyClickTakesOnePearlAndSneakClickGivesItBack() {
        hold(new ItemStack(ItemsTC.primordialPearl, 2));
        alchemy(1, false);
        // One of the two pearls goes into slot 1.
        assertEquals(1, held().getCount());
        alchemy(1, false);                      // slot taken: the second pearl stays in hand
        assertEquals(1, held().getCount());
        hold(ItemStack.EMPTY);
        t.player.setSneaking(true);
        // Extraction needs sneaking, and here the empty hand receives the pearl.
        alchemy(1, true);
        assertSame(ItemsTC.primordialPearl, held().getItem());
        assertEquals(1, held().getCount());
        // Slot 1 is now empty, so removing from it gives an empty stack.
        assertTrue(tile.removeAlchemyPearl(1).isEmpty());
    }

    @Test
    void alchemyRules() {
        hold(new ItemStack(Items.NETHER_STAR));
        alchemy(0, false);                      // not a pearl
        assertEquals(1, held().getCount());
        hold(new ItemStack(ItemsTC.primordialPearl, 3));
        alchemy(4, false);                      // past the last slot
        alchemy(-1, false);
        alchemy(200, false);                    // arrives as -56
        // The count is still 3: the star was refused, and slots 4, -1 and the wrapped 200 (200 -
        // 256 = -56) are all out of range.
        assertEquals(3, held().getCount());
        alchemy(0, false);
        alchemy(0, true);                       // extract without sneaking does nothing
        // Only the insert into slot 0 took a pearl; the extract without sneaking moved nothing.
        assertEquals(2, held().getCount());
        t.player.setSneaking(true);
        alchemy(0, true);                       // hand busy: the pearl joins the held stack
        assertEquals(3, held().getCount());
        alchemy(0, true);                       // nothing left to give
        assertEquals(3, held().getCount());
    }

    @Test
    void extractedPearlIsDroppedWhenTheInventoryIsFull() {
        tile.tryInsertAlchemyPearl(2, withPearl());
        // Each of the 36 main slots holds a full stack of stars, so the returned pearl has nowhere
        // to go.
        for (int i = 0; i < 36; i++) t.player.inventory.mainInventory.set(i, new ItemStack(Items.NETHER_STAR, 64));
        t.player.setSneaking(true);
        alchemy(2, true);
        // Exactly one item entity must appear near the player: the pearl dropped into the world.
        assertEquals(1, t.world.func_72872_a(EntityItem.class, t.player.func_174813_aQ().grow(2, 2, 2)).size());
    }

    @Test
    void clicksNeedTheTileWithinTenBlocks() {
        t.player.func_70107_b(BOOK.getX() - 10, BOOK.getY(), BOOK.getZ());   // squared distance exactly 100
        hold(new ItemStack(ItemsTC.primordialPearl, 2));
        alchemy(0, false);
        assertEquals(1, held().getCount());
        // One block further in z makes the squared distance 100 + 1 = 101, past the limit, so both
        // clicks below are refused and the count stays 1.
        t.player.func_70107_b(BOOK.getX() - 10, BOOK.getY(), BOOK.getZ() - 1);
        alchemy(1, false);
        creation(-1);
        assertEquals(1, held().getCount());
        t.player.func_70107_b(0.5, 64, 0.5);
        // The player is back in range, so only the missing tile stops this click.
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconAlchemyClick(BOOK.up(), 1, false));  // no tile there
        assertEquals(1, held().getCount());
    }

    @Test
    void creationCoreGoesInFromAHandAndOutToAnEmptyHand() {
        hold(new ItemStack(Items.NETHER_STAR, 2));
        creation(-1);
        creation(-1);                           // one core only
        assertEquals(1, held().getCount());
        hold(ItemStack.EMPTY);
        // With an empty hand, the same click takes the core back out.
        creation(-1);
        assertSame(Items.NETHER_STAR, held().getItem());
        assertTrue(tile.removeCreationCore().isEmpty());
    }

    @Test
    void casterStartsResearchAndSneakingCasterStopsIt() {
        hold(new ItemStack(ItemsTC.primordialPearl));
        creation(0);                            // sample in slot 0
        hold(new ItemStack(ItemsTC.casterBasic));
        creation(0);                            // no core yet: no research
        assertFalse(tile.stopCreationResearchAndCheck(0));
        // Inserting the core directly sets up the second precondition without a click.
        tile.insertCreationCore(withPearl());
        hold(new ItemStack(ItemsTC.casterBasic));
        creation(1);                            // empty sample slot: no research
        assertFalse(tile.stopCreationResearchAndCheck(1));
        // With a core, a sample in slot 0 and a non-sneaking caster click, research starts.
        creation(0);
        t.player.setSneaking(true);
        // The same click while sneaking stops it, so the check below finds nothing running.
        creation(0);
        assertFalse(tile.stopCreationResearchAndCheck(0));
        t.player.setSneaking(false);
        creation(0);
        // The check answers true here because a non-sneaking click started research again.
        assertTrue(tile.stopCreationResearchAndCheck(0));
        creation(0);
        tile.removeCreationCore();              // research needs the core
        assertFalse(tile.stopCreationResearchAndCheck(0));
        assertSame(ItemsTC.casterBasic, held().getItem());   // the caster is never inserted
    }

    @Test
    void sampleSlotsTakeFromAHandGiveToAnEmptyOneAndKeepTheirBounds() {
        hold(new ItemStack(Items.NETHER_STAR, 3));
        // Of slots 3, 4 and -2, only slot 3 accepts, so one of the three stars leaves the hand.
        creation(3);
        creation(4);
        creation(-2);
        assertEquals(2, held().getCount());
        hold(ItemStack.EMPTY);
        creation(2);                            // empty slot: nothing comes out
        assertTrue(held().isEmpty());
        // Slot 3 gives its star back to the empty hand.
        creation(3);
        assertEquals(1, held().getCount());
    }

    /** A rune only arrives from saved data: the tile has no insert for it. */
    void loadRune(int slot) {
        // The tile's own saved form is read back with the rune list added, so slots already filled
        // are kept and only the NavigationRunes entry is replaced.
        NBTTagCompound tag = tile.writeToNBT(new NBTTagCompound());
        NBTTagCompound rune = new ItemStack(Items.NETHER_STAR).writeToNBT(new NBTTagCompound());
        // The Slot byte places the rune, which is why it later comes out of the slot passed in.
        rune.setByte("Slot", (byte) slot);
        NBTTagList list = new NBTTagList();
        list.appendTag(rune);
        tag.setTag("NavigationRunes", list);
        tile.readFromNBT(tag);
    }

    @Test
    void wispRuneComesOutOnlyToASneakingEmptyHand() {
        loadRune(1);
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconWispClick(BOOK, 1, false));   // portal: nothing moves
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconWispClick(BOOK, 1, true));    // not sneaking
        assertTrue(held().isEmpty());
        t.player.setSneaking(true);
        hold(new ItemStack(ItemsTC.primordialPearl));
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconWispClick(BOOK, 1, true));    // hand busy
        assertSame(ItemsTC.primordialPearl, held().getItem());
        hold(ItemStack.EMPTY);
        // Slot 4 gives nothing, so the hand stays empty.
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconWispClick(BOOK, 4, true));
        assertTrue(held().isEmpty());
        ThaumicAttempts.NET.sendToServer(new C2S_RiftonomiconWispClick(BOOK, 1, true));
        assertSame(Items.NETHER_STAR, held().getItem());
        // With the rune removed, opening a portal for slot 1 fails.
        assertFalse(tile.openNearestPortalForNavigationRune(1, t.player));
    }

    @Test
    void slotsAreSavedAndSynced() {
        tile.tryInsertAlchemyPearl(3, withPearl());
        tile.insertCreationCore(withPearl());
        tile.insertCreationSample(1, withPearl());
        tile.startCreationResearch(1);
        loadRune(2);
        TileRiftonomicon copy = new TileRiftonomicon();
        // The copy is built only from the update packet, so its position and every slot checked
        // below come from that packet.
        copy.onDataPacket(null, tile.getUpdatePacket());
        assertEquals(BOOK, copy.getPos());
        assertSame(ItemsTC.primordialPearl, copy.removeAlchemyPearl(3).getItem());
        // Research started on the original tile is reported as running on the copy.
        assertTrue(copy.stopCreationResearchAndCheck(1));
        assertSame(ItemsTC.primordialPearl, copy.removeCreationSample(1).getItem());
        assertSame(ItemsTC.primordialPearl, copy.removeCreationCore().getItem());
        // The rune loaded into slot 2 lets the copy open a portal before the rune is removed.
        assertTrue(copy.openNearestPortalForNavigationRune(2, t.player));
        assertSame(Items.NETHER_STAR, copy.removeNavigationRune(2).getItem());
    }
}

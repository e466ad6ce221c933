/*
 * Drives the rist crystal block and the eldritch construction through a TestWorld the way a player
 * would: it places stacks on a jasper floor at POS, right-clicks POS with a held stack, and breaks
 * the block by hand to collect what it drops. The helpers share POS and the player in t, and use()
 * is the only path for clicks. dropped() insists on exactly one item entity near POS and removes
 * it, so each later drop is counted on its own. Charge on amethysts is set and read only through
 * ParadoxumContainer, and block variants are read straight from the block state.
 */
package alrirex.thaumicattempts.paradoxum;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import org.junit.jupiter.api.Test;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction.Variant;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.block.BlockRistCristalBlock;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileEldritchConstruction;

/** Jobs 2 and 3: the rist crystal block and the eldritch construction, used the way a player does. */
class ParadoxumBlocksTest {
    /**
     * Every test places, clicks and harvests at this one position; placeAtPos lays its floor one
     * block below it.
     */
    static final BlockPos POS = new BlockPos(3, 64, 3);
    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
     * from its own empty TestWorld.
     */
    final TestWorld t = new TestWorld();
    /**
     * Looked up by registry name; the drop test compares the dropped item against
     * Item.getItemFromBlock of this block.
     */
    final Block crystal = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumicattempts", "rist_cristal_block"));

    /**
     * The tests use 250 as a full load, matching the amethyst capacity that ParadoxumContainerTest
     * asserts, and 100 or 120 for partial ones.
     */
    ItemStack amethyst(int count, int charge) {
        ItemStack stack = new ItemStack(ModBlocksItems.RIFT_AMETIST, count);
        ParadoxumContainer.add(stack, charge);
        return stack;
    }

    /**
     * The same stack object stays referenced by the caller, so checks after a click read its count
     * and charge as the block left them. SUCCESS means the block acted and PASS means it declined.
     */
    EnumActionResult use(ItemStack held) {
        t.player.func_184611_a(EnumHand.MAIN_HAND, held);
        return t.click(POS);
    }

    /** Places the stack on a floor at POS. */
    void placeAtPos(ItemStack stack) {
        // The floor is laid on every call because the variant loop clears only POS with
        // setBlockToAir before placing again.
        t.world.setBlockState(POS.down(), TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        t.place(stack, POS);
    }

    /** Breaks the block at POS by hand and returns what dropped. */
    ItemStack harvest() {
        // Clears the main hand so a pickaxe or gem left there by an earlier use() takes no part in
        // the break, and the drop comes from the block alone.
        t.player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(t.hands.tryHarvestBlock(POS));
        return dropped();
    }

    /** The one item lying at POS, picked up (removed). */
    ItemStack dropped() {
        // Searches a box grown by one block around POS, so an item thrown slightly off the block
        // is still found.
        List<EntityItem> drops = t.world.func_72872_a(EntityItem.class, new AxisAlignedBB(POS).grow(1));
        assertEquals(1, drops.size());
        // Killing the entity keeps it out of the next dropped() search, so the next drop is again
        // the only one; its ItemStack is still read afterward.
        drops.get(0).setDead();
        return drops.get(0).getItem();
    }

    /**
     * Reads the VARIANT property of whatever state is at POS, so POS must hold the crystal block
     * when this is called.
     */
    BlockRistCristalBlock.Variant crystalVariant() { return t.world.getBlockState(POS).getValue(BlockRistCristalBlock.VARIANT); }

    /**
     * Same as crystalVariant, but for the eldritch construction's own Variant enum.
     */
    Variant construction() { return t.world.getBlockState(POS).getValue(BlockEldritchConstarction.VARIANT); }

    @Test
    void ristCrystalTakesAndGivesAFullLoad() {
        placeAtPos(new ItemStack(crystal));
        assertEquals(BlockRistCristalBlock.Variant.BASE, crystalVariant());
        // A full 250 amethyst moves its whole load into the BASE crystal, which turns PARADOXUM
        // and leaves the gem at 0.
        ItemStack gem = amethyst(1, 250);
        assertEquals(EnumActionResult.SUCCESS, use(gem));
        assertEquals(BlockRistCristalBlock.Variant.PARADOXUM, crystalVariant());
        assertEquals(0, ParadoxumContainer.getStored(gem));
        // With 40 already stored, taking the crystal's load still ends at exactly 250, the
        // amethyst's capacity, rather than 290, and the crystal returns to BASE.
        ParadoxumContainer.add(gem, 40);
        assertEquals(EnumActionResult.SUCCESS, use(gem));
        assertEquals(BlockRistCristalBlock.Variant.BASE, crystalVariant());
        assertEquals(250, ParadoxumContainer.getStored(gem));

        // A stack is split: one amethyst is drained into the inventory, the rest stay full in the hand.
        ItemStack three = amethyst(3, 250);
        assertEquals(EnumActionResult.SUCCESS, use(three));
        assertEquals(2, three.getCount());
        assertTrue(ParadoxumContainer.isFull(three));
        // The drained amethyst is expected at mainInventory index 1. If the slot the split-off gem
        // goes to changes, this index has to change with it.
        ItemStack drained = t.player.inventory.mainInventory.get(1);
        assertEquals(1, drained.getCount());
        assertEquals(0, ParadoxumContainer.getStored(drained));

        // The Paradoxum variant drops as itself and places again as itself.
        ItemStack drop = harvest();
        // Metadata 1 is how the PARADOXUM variant is carried on the item; placing that stack again
        // turns it back into the variant.
        assertEquals(1, drop.getMetadata());
        assertSame(Item.getItemFromBlock(crystal), drop.getItem());
        // The key ends in the variant name, so the PARADOXUM item gets a name entry of its own,
        // apart from the base block's.
        assertEquals("tile.thaumicattempts.rist_cristal_block.paradoxum", drop.getItem().func_77667_c(drop));
        placeAtPos(drop);
        assertEquals(BlockRistCristalBlock.Variant.PARADOXUM, crystalVariant());
    }

    @Test
    void ristCrystalRefusesWhatDoesNotFit() {
        placeAtPos(new ItemStack(crystal));
        // 100 of 250 is not a full load, so the base crystal takes nothing and the gem keeps its
        // 100.
        ItemStack partial = amethyst(1, 100);
        // Not full on the base block: the block declines and the amethyst's own use (none) runs.
        assertEquals(EnumActionResult.PASS, use(partial));
        assertEquals(BlockRistCristalBlock.Variant.BASE, crystalVariant());
        assertEquals(100, ParadoxumContainer.getStored(partial));
        // A rift ember holds no Paradoxum at all and is declined in the same way.
        assertEquals(EnumActionResult.PASS, use(new ItemStack(ModBlocksItems.RIFT_EMBER)));
        // Fills the crystal so that the next click meets the PARADOXUM variant.
        use(amethyst(1, 250));
        // A full amethyst cannot take more from the Paradoxum variant.
        ItemStack full = amethyst(1, 250);
        // An already full amethyst has no room for the crystal's load, so the click passes and the
        // crystal keeps its charge.
        assertEquals(EnumActionResult.PASS, use(full));
        assertEquals(BlockRistCristalBlock.Variant.PARADOXUM, crystalVariant());
        // Item damage other than 1 places the base variant.
        t.world.setBlockToAir(POS);
        placeAtPos(new ItemStack(crystal, 1, 7));
        assertEquals(BlockRistCristalBlock.Variant.BASE, crystalVariant());
    }

    @Test
    void eldritchConstructionTakesGemsAndGivesThemBack() {
        placeAtPos(new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM));
        assertEquals(Variant.BASE, construction());
        assertTrue(t.world.getTileEntity(POS) instanceof TileEldritchConstruction);
        // One pick is reused for every pry below, so its metadata counts the pries made: 1 after
        // the ember, 3 after the partial amethyst.
        ItemStack pick = new ItemStack(new ItemPickaxe().func_77656_e(100));

        ItemStack ember = new ItemStack(ModBlocksItems.RIFT_EMBER, 2);
        // Only one ember is set into the block, so the stack of two drops to one.
        assertEquals(EnumActionResult.SUCCESS, use(ember));
        assertEquals(Variant.AMBER, construction());
        assertEquals(1, ember.getCount());
        // Prying returns the block to BASE, wears the pick by one point and throws the ember out
        // as an item.
        assertEquals(EnumActionResult.SUCCESS, use(pick));
        assertEquals(Variant.BASE, construction());
        assertEquals(1, pick.getMetadata());
        assertSame(ModBlocksItems.RIFT_EMBER, dropped().getItem());

        // A full amethyst sets PARADOXUM and the whole stack is used up. The drop after prying
        // still holds all 250, so the charge is kept inside the block.
        ItemStack full = amethyst(1, 250);
        use(full);
        assertEquals(Variant.PARADOXUM, construction());
        assertTrue(full.isEmpty());
        use(pick);
        assertEquals(250, ParadoxumContainer.getStored(dropped()));

        // A partly charged amethyst sets AMETHYST and comes back uncharged.
        use(amethyst(1, 120));
        assertEquals(Variant.AMETHYST, construction());
        use(pick);
        ItemStack back = dropped();
        assertSame(ModBlocksItems.RIFT_AMETIST, back.getItem());
        assertEquals(0, ParadoxumContainer.getStored(back));

        // The tile entity is still present after three variant changes, so setting a gem keeps the
        // TileEldritchConstruction at POS.
        use(new ItemStack(ModBlocksItems.RIFT_BRILIANT));
        assertEquals(Variant.DIAMOND, construction());
        assertTrue(t.world.getTileEntity(POS) instanceof TileEldritchConstruction);
        assertEquals(3, pick.getMetadata());
    }

    @Test
    void eldritchConstructionVariantsDropAndPlaceAsThemselves() {
        // Each Variant is set directly on the block. It must drop with getMeta() as the item
        // metadata and place back as the same variant.
        for (Variant variant : Variant.values()) {
            t.world.setBlockState(POS, TABlocks.ELDRITCH_CONSTRUCTION.getDefaultState().withProperty(BlockEldritchConstarction.VARIANT, variant));
            ItemStack drop = harvest();
            assertEquals(variant.getMeta(), drop.getMetadata());
            placeAtPos(drop);
            assertEquals(variant, construction());
            // Cleared so that the next pass's setBlockState and drop search start from an empty
            // position.
            t.world.setBlockToAir(POS);
        }
        NonNullList<ItemStack> items = NonNullList.create();
        // One creative-tab entry is expected for each Variant, no more and no fewer.
        TABlocks.ELDRITCH_CONSTRUCTION.getSubBlocks(ThaumicAttempts.CREATIVE_TAB, items);
        assertEquals(Variant.values().length, items.size());
    }

    @Test
    void eldritchConstructionRules() {
        placeAtPos(new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM));
        // A pickaxe on the base block, or a gem on a gemmed block, is declined.
        ItemStack pick = new ItemStack(new ItemPickaxe().func_77656_e(100));
        // On the BASE block there is nothing to pry out, so the pickaxe click passes.
        assertEquals(EnumActionResult.PASS, use(pick));
        use(new ItemStack(ModBlocksItems.RIFT_BRILIANT));
        ItemStack ember = new ItemStack(ModBlocksItems.RIFT_EMBER);
        // The block already holds a brilliant, so a second gem is refused and the ember stack
        // keeps its single item.
        assertEquals(EnumActionResult.PASS, use(ember));
        assertEquals(1, ember.getCount());
        assertEquals(Variant.DIAMOND, construction());
        // Any tool of the pickaxe class pries, and a creative player keeps both gem and tool unworn.
        Item toolClassPick = new Item() {
            @Override public Set<String> getToolClasses(ItemStack stack) { return Collections.singleton("pickaxe"); }
        }.func_77656_e(100);
        // Creative mode stays on for the rest of the test. The tool stays at metadata 0, and the
        // gem stack keeps its count after being set.
        t.player.capabilities.setCreativeMode(true);
        ItemStack tool = new ItemStack(toolClassPick);
        assertEquals(EnumActionResult.SUCCESS, use(tool));
        assertEquals(Variant.BASE, construction());
        assertEquals(0, tool.getMetadata());
        assertSame(ModBlocksItems.RIFT_BRILIANT, dropped().getItem());
        ItemStack gem = new ItemStack(ModBlocksItems.RIFT_BRILIANT);
        use(gem);
        assertEquals(1, gem.getCount());
        assertEquals(Variant.DIAMOND, construction());
        // Unknown metadata reads as the base variant.
        assertEquals(Variant.BASE, Variant.fromMeta(9));
    }
}

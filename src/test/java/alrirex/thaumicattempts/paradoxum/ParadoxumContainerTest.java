/*
 * Checks ParadoxumContainer against the rift amethyst and the paradox core. It covers capacity,
 * add and take returning the amount actually moved, fullness, and how the charge survives an NBT
 * round trip. It also checks the aspects each item reports and the paradoxum_level model property.
 * The two storage modes are the amethyst's charge read from a Thaumcraft AspectList in its tag and
 * the core's integer TAExactParadoxum tag. An aspect-list charge found on a core is read, and
 * normalize moves it into the exact tag. The static helpers read through the item's own interfaces
 * and NBT rather than ParadoxumContainer, so they show what other code sees.
 */
package alrirex.thaumicattempts.paradoxum;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;

/** Job 1: the rift amethyst and the paradox core hold Paradoxum through ParadoxumContainer. */
class ParadoxumContainerTest {
    /**
     * Only the tooltip check needs a world, which is passed into the tooltip call.
     */
    final TestWorld t = new TestWorld();

    /**
     * Writes the stack into a fresh tag and builds a new stack from it, so anything not kept in
     * NBT is lost. The assertions that follow therefore show what persists.
     */
    static ItemStack roundTrip(ItemStack stack) { return new ItemStack(stack.writeToNBT(new NBTTagCompound())); }

    /**
     * The cast holds only for items that implement IEssentiaContainerItem; both containers here
     * are read through it.
     */
    static AspectList aspects(ItemStack stack) { return ((IEssentiaContainerItem) stack.getItem()).getAspects(stack); }

    /**
     * Calls the paradoxum_level property getter with null world and entity. The asserted values
     * step from 0 to 5: 0 when empty, 1 at 80 of 250, 4 at 200, 5 when full.
     */
    static float level(ItemStack stack) {
        return stack.getItem().getPropertyGetter(new ResourceLocation("thaumicattempts", "paradoxum_level")).func_185085_a(stack, null, null);
    }

    @Test
    void containersTakeGiveReportCapAndKeepTheirCharge() {
        ItemStack amethyst = new ItemStack(ModBlocksItems.RIFT_AMETIST);
        assertEquals(250, ParadoxumContainer.getCapacity(amethyst));
        assertEquals(0.0F, level(amethyst));
        // add returns the amount accepted, and all 80 fit.
        assertEquals(80, ParadoxumContainer.add(amethyst, 80));
        assertEquals(1.0F, level(amethyst));
        // Only 170 of the 200 fit (250 minus 80); the rest is refused and the stack is now full.
        assertEquals(170, ParadoxumContainer.add(amethyst, 200));
        assertTrue(ParadoxumContainer.isFull(amethyst));
        assertEquals(5.0F, level(amethyst));
        assertEquals(50, ParadoxumContainer.take(amethyst, 50));
        assertEquals(4.0F, level(amethyst));
        ItemStack loaded = roundTrip(amethyst);
        assertEquals(200, ParadoxumContainer.getStored(loaded));
        AspectList held = aspects(loaded);
        // Besides the 200 Paradoxum, getAspects reports a fixed 75 each of ENERGY and AURA.
        assertEquals(200, held.getAmount(TAAspects.PARADOXUM));
        assertEquals(75, held.getAmount(Aspect.ENERGY));
        assertEquals(75, held.getAmount(Aspect.AURA));

        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        assertEquals(2500, ParadoxumContainer.getCapacity(core));
        // All 2400 fit; of the following 999 only 100 fit, which brings the core to its 2500.
        assertEquals(2400, ParadoxumContainer.add(core, 2400));
        assertEquals(100, ParadoxumContainer.add(core, 999));
        assertTrue(ParadoxumContainer.isFull(core));
        assertEquals(1, ParadoxumContainer.take(core, 1));
        ItemStack coreLoaded = roundTrip(core);
        assertEquals(2499, ParadoxumContainer.getStored(coreLoaded));
        // The core keeps its charge in the integer TAExactParadoxum tag. Its aspect list reports 0
        // Paradoxum and 75 ELDRITCH instead.
        assertEquals(2499, coreLoaded.func_77978_p().getInteger("TAExactParadoxum"));
        assertEquals(0, aspects(coreLoaded).getAmount(TAAspects.PARADOXUM));
        assertEquals(75, aspects(coreLoaded).getAmount(Aspect.ELDRITCH));
        // take is capped by what is stored: asking for 5000 returns the 2499 present and empties
        // the core.
        assertEquals(2499, ParadoxumContainer.take(coreLoaded, 5000));
        assertEquals(0, ParadoxumContainer.getStored(coreLoaded));

        List<String> tooltip = new ArrayList<>();
        core.getItem().func_77624_a(core, t.world, tooltip, null);
        // The stored amount and the capacity appear as the arguments after the charge key at the
        // end of the first tooltip line.
        assertTrue(tooltip.get(0).endsWith("tooltip.thaumicattempts.paradoxum_charge[2499, 2500]"), tooltip.toString());
    }

    @Test
    void creativeTabListsEachEmptyAndFull() {
        NonNullList<ItemStack> items = NonNullList.create();
        ModBlocksItems.RIFT_AMETIST.func_150895_a(ThaumicAttempts.CREATIVE_TAB, items);
        ModBlocksItems.PARADOX_CORE.func_150895_a(ThaumicAttempts.CREATIVE_TAB, items);
        // Each item lists an empty stack and then a full one, giving four entries in that order.
        assertEquals(4, items.size());
        assertEquals(0, ParadoxumContainer.getStored(items.get(0)));
        assertEquals(250, ParadoxumContainer.getStored(items.get(1)));
        assertEquals(0, ParadoxumContainer.getStored(items.get(2)));
        assertEquals(2500, ParadoxumContainer.getStored(items.get(3)));
        assertSame(ModBlocksItems.PARADOX_CORE, items.get(3).getItem());
    }

    @Test
    void rulesOfTheTwoStorageModes() {
        // Non-containers and non-positive amounts are refused.
        ItemStack ember = new ItemStack(ModBlocksItems.RIFT_EMBER);
        // A rift ember is no container: its capacity is 0, add accepts nothing, and it never
        // counts as full.
        assertEquals(0, ParadoxumContainer.getCapacity(ember));
        assertEquals(0, ParadoxumContainer.add(ember, 10));
        assertFalse(ParadoxumContainer.isFull(ember));
        ItemStack amethyst = new ItemStack(ModBlocksItems.RIFT_AMETIST);
        assertEquals(0, ParadoxumContainer.add(amethyst, 0));
        assertEquals(0, ParadoxumContainer.take(amethyst, 5));
        // Refused calls write no tag, so adding or taking nothing leaves the stack without NBT.
        assertFalse(amethyst.func_77942_o());

        // An aspect-list charge above capacity reads unclamped, counts as full and accepts nothing.
        AspectList over = new AspectList().add(TAAspects.PARADOXUM, 300);
        // The AspectList is written straight into the amethyst's NBT, bypassing add and therefore
        // the capacity check.
        over.writeToNBT(newTag(amethyst));
        assertEquals(300, ParadoxumContainer.getStored(amethyst));
        assertTrue(ParadoxumContainer.isFull(amethyst));
        assertEquals(0, ParadoxumContainer.add(amethyst, 1));

        // A core with an old aspect-list charge reads it, and normalize moves it to the exact tag.
        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        new AspectList().add(TAAspects.PARADOXUM, 700).add(Aspect.ENERGY, 75).writeToNBT(newTag(core));
        assertEquals(700, ParadoxumContainer.getStored(core));
        // After normalize, the aspect list in the same tag no longer holds Paradoxum, so the
        // charge is stored in one place only.
        ParadoxumContainer.normalize(core);
        assertEquals(700, core.func_77978_p().getInteger("TAExactParadoxum"));
        AspectList raw = new AspectList();
        raw.readFromNBT(core.func_77978_p());
        assertEquals(0, raw.getAmount(TAAspects.PARADOXUM));
        // The exact tag is clamped to capacity on read.
        core.func_77978_p().setInteger("TAExactParadoxum", 9000);
        // 9000 is clamped to the core's capacity of 2500 when read.
        assertEquals(2500, ParadoxumContainer.getStored(core));
        // The core's model property reads its hidden charge.
        assertEquals(5.0F, level(core));
    }

    /**
     * Replaces the stack's tag with an empty compound and returns that same object, so writes to
     * it land in the stack.
     */
    static NBTTagCompound newTag(ItemStack stack) {
        stack.func_77982_d(new NBTTagCompound());
        return stack.func_77978_p();
    }
}

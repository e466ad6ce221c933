/*
 * Reads and changes the paradoxum charge of any item that implements both IParadoxumContainer and
 * IEssentiaContainerItem. Items with capacity up to 500 keep the charge as a PARADOXUM aspect,
 * written through the item's own getAspects and setAspects. Larger ones, such as a 2500 core, keep
 * it in the TAExactParadoxum integer tag and hold no PARADOXUM aspect. add and take work out how
 * much actually moves, and writeStored applies the new total in whichever form the capacity calls
 * for.
 */
package alrirex.thaumicattempts.world.item;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.util.Constants;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import alrirex.thaumicattempts.data.research.TAAspects;

public final class ParadoxumContainer {

    private static final String EXACT_PARADOXUM_TAG = "TAExactParadoxum";
    private static final int ASPECT_LIST_LIMIT = 500;

    private ParadoxumContainer() {}

    public static boolean isContainer(ItemStack stack) {
        return stack != null
                && !stack.func_190926_b()
                && stack.func_77973_b() instanceof IParadoxumContainer
                && stack.func_77973_b() instanceof IEssentiaContainerItem;
    }

    /**
     * A negative reported capacity becomes 0, which makes add accept nothing and isFull return
     * false.
     */
    public static int getCapacity(ItemStack stack) {
        if (!isContainer(stack)) {
            return 0;
        }
        return Math.max(
                0,
                ((IParadoxumContainer) stack.func_77973_b()).getParadoxumCapacity(stack)
        );
    }

    public static int getStored(ItemStack stack) {
        if (!isContainer(stack) || TAAspects.PARADOXUM == null) {
            return 0;
        }

        if (usesExtendedStorage(stack)) {
            if (stack.func_77942_o() && stack.func_77978_p().func_150297_b(EXACT_PARADOXUM_TAG, Constants.NBT.TAG_INT)) {
                return Math.max(0, Math.min(getCapacity(stack), stack.func_77978_p().func_74762_e(EXACT_PARADOXUM_TAG)));
            }

            // Without the exact tag, a large-capacity stack falls back to a PARADOXUM aspect read
            // straight from NBT, bypassing getAspects overrides that hide it; this value is not
            // clamped to capacity.
            AspectList legacyAspects = new AspectList();
            if (stack.func_77942_o()) {
                legacyAspects.readFromNBT(stack.func_77978_p());
            }
            return Math.max(0, legacyAspects.getAmount(TAAspects.PARADOXUM));
        } else {
            IEssentiaContainerItem container = (IEssentiaContainerItem) stack.func_77973_b();
            AspectList aspects = container.getAspects(stack);
            return aspects == null
                    ? 0
                    : Math.max(0, aspects.getAmount(TAAspects.PARADOXUM));
        }
    }

    /**
     * Returns the amount accepted: for example, 300 offered to a 250 container holding 100 accepts
     * 150 and leaves 250 stored.
     */
    public static int add(ItemStack stack, int amount) {
        if (amount <= 0 || !isContainer(stack) || TAAspects.PARADOXUM == null) {
            return 0;
        }

        int capacity = getCapacity(stack);
        int stored = getStored(stack);
        // Goes negative if a fallback reading exceeds capacity; the check below then returns 0.
        int accepted = Math.min(amount, capacity - stored);

        if (accepted <= 0) {
            return 0;
        }

        int target = stored + accepted;
        writeStored(stack, target);

        return accepted;
    }



    /**
     * Returns the amount removed, which is at most what is stored: asking for 80 from 50 removes
     * 50 and writes 0.
     */
    public static int take(ItemStack stack, int amount) {
        if (amount <= 0 || !isContainer(stack) || TAAspects.PARADOXUM == null) {
            return 0;
        }

        int stored = getStored(stack);
        int removed = Math.min(amount, stored);

        if (removed <= 0) {
            return 0;
        }

        writeStored(stack, stored - removed);

        return removed;
    }

    /**
     * Rewrites a large-capacity stack through writeStored, which moves an aspect-based charge into
     * the exact tag and removes the aspect.
     */
    public static void normalize(ItemStack stack) {
        if (!isContainer(stack) || !usesExtendedStorage(stack)) {
            return;
        }

        writeStored(stack, getStored(stack));
    }

    /**
     * Rebuilds the aspect list without PARADOXUM, then adds it back only in aspect mode and only
     * when the target is positive, so an empty container carries no PARADOXUM entry.
     */
    private static void writeStored(ItemStack stack, int amount) {
        int target = Math.max(0, Math.min(getCapacity(stack), amount));
        boolean extendedStorage = usesExtendedStorage(stack);
        IEssentiaContainerItem container = (IEssentiaContainerItem) stack.func_77973_b();

        AspectList current = container.getAspects(stack);
        AspectList stripped = new AspectList();
        if (current != null) {
            for (Aspect aspect : current.getAspects()) {
                if (aspect != null && aspect != TAAspects.PARADOXUM) {
                    stripped.add(aspect, current.getAmount(aspect));
                }
            }
        }

        if (!extendedStorage && target > 0) {
            stripped.add(TAAspects.PARADOXUM, Math.min(target, ASPECT_LIST_LIMIT));
        }
        container.setAspects(stack, stripped);

        if (extendedStorage) {
            if (!stack.func_77942_o()) {
                stack.func_77982_d(new NBTTagCompound());
            }
            stack.func_77978_p().func_74768_a(EXACT_PARADOXUM_TAG, target);
        }
    }


    public static boolean isFull(ItemStack stack) {
        int cap = getCapacity(stack);
        return cap > 0 && getStored(stack) >= cap;
    }

    private static boolean usesExtendedStorage(ItemStack stack) {
        return getCapacity(stack) > ASPECT_LIST_LIMIT;
    }

}

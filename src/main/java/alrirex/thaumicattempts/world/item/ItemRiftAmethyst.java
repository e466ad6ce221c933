/*
 * Defines an essentia-holding amethyst whose aspect list is a fixed base of four aspects combined
 * with whatever aspect list is stored in the stack's own NBT, with a paradoxum capacity of 250. A
 * registered item property named paradoxum_level feeds getTextureStage, so the model can change
 * with the charge that ParadoxumContainer reports.
 */
package alrirex.thaumicattempts.world.item;

import javax.annotation.Nullable;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import alrirex.thaumicattempts.data.research.TAAspects;

public class ItemRiftAmethyst extends Item implements IEssentiaContainerItem, IParadoxumContainer {

    public static final int MAX_PARADOXUM = 250;

    public ItemRiftAmethyst() {
        this.func_185043_a(
                new ResourceLocation("thaumicattempts", "paradoxum_level"),
                (stack, world, entity) -> getTextureStage(stack)
        );
    }

    /**
     * Maps the charge to stages 0 to 5 in steps of 50, e.g. 175 gives 3 and 250 or more gives 5.
     * The charge is read through ParadoxumContainer, so a subclass that hides it from getAspects
     * still shows it.
     */
    protected float getTextureStage(ItemStack stack) {
        if (TAAspects.PARADOXUM == null) {
            return 0.0F;
        }

        int paradoxumAmount = ParadoxumContainer.getStored(stack);

        if (paradoxumAmount >= ItemRiftAmethyst.MAX_PARADOXUM) return 5.0F;
        if (paradoxumAmount >= 200) return 4.0F;
        if (paradoxumAmount >= 150) return 3.0F;
        if (paradoxumAmount >= 100) return 2.0F;
        if (paradoxumAmount >= 50) return 1.0F;

        return 0.0F;
    }

    @Override
    public int getParadoxumCapacity(ItemStack stack) {
        return MAX_PARADOXUM;
    }

    @Override
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> subItems) {
        if (!func_194125_a(tab)) {
            return;
        }

        subItems.add(new ItemStack(this));

        ItemStack full = new ItemStack(this);
        ParadoxumContainer.add(full, MAX_PARADOXUM);
        subItems.add(full);
    }

    /**
     * Rebuilds the base list on every call and merges the stored aspects into it. Merge keeps the
     * larger amount per aspect instead of summing, so a stored ENERGY 20 still reports 75 while a
     * stored PARADOXUM 120 appears as 120. An empty stack returns null.
     */
    @Nullable
    @Override
    public AspectList getAspects(ItemStack stack) {
        if (stack.func_190926_b()) return null;

        AspectList base = createBaseAspects();

        if (stack.func_77942_o()) {
            AspectList tagAspects = new AspectList();
            tagAspects.readFromNBT(stack.func_77978_p());

            for (Aspect aspect : tagAspects.getAspects()) {
                if (aspect != null) {
                    base.merge(aspect, tagAspects.getAmount(aspect));
                }
            }
        }

        return base;
    }

    /**
     * Writes into the stack's root compound, creating one if needed, so aspect data sits beside
     * other keys such as the core's NeedleLink; a null list writes an empty one.
     */
    @Override
    public void setAspects(ItemStack stack, AspectList aspects) {
        if (stack.func_190926_b()) return;

        if (!stack.func_77942_o())
            stack.func_77982_d(new NBTTagCompound());

        (aspects == null ? new AspectList() : aspects)
                .writeToNBT(stack.func_77978_p());
    }

    @Override
    public boolean ignoreContainedAspects() {
        return false;
    }

    /**
     * Builds a fresh list on each call, so a caller may modify the result without affecting other
     * stacks.
     */
    public static AspectList createBaseAspects() {
        return new AspectList()
                .add(Aspect.ENERGY, 75)
                .add(Aspect.ELDRITCH, 75)
                .add(Aspect.CRYSTAL, 75)
                .add(Aspect.AURA, 75);
    }
}

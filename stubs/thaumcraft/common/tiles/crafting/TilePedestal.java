// Stand-in for Thaumcraft's TilePedestal (thaumcraft.common.tiles.crafting.TilePedestal): a pedestal tile holding one stack in slot 0, saved as "Item".
package thaumcraft.common.tiles.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.GameRegistry;

public class TilePedestal extends TileEntity {
    static {
        // Thaumcraft registers its tiles itself; done on first use so saving works without a registry event.
        GameRegistry.registerTileEntity(TilePedestal.class, new ResourceLocation("thaumcraft", "pedestal"));
    }

    private ItemStack stack = ItemStack.EMPTY;

    public ItemStack getStackInSlot(int index) {
        return index == 0 ? stack : ItemStack.EMPTY;
    }

    /** Takes up to count items out of the slot. */
    public ItemStack decrStackSize(int index, int count) {
        if (index != 0 || stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) stack = ItemStack.EMPTY;
        markDirty();
        return taken;
    }

    public void setInventorySlotContents(int index, ItemStack newStack) {
        if (index != 0) return;
        stack = newStack == null ? ItemStack.EMPTY : newStack;
        markDirty();
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        stack = compound.hasKey("Item") ? new ItemStack(compound.getCompoundTag("Item")) : ItemStack.EMPTY;
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        if (!stack.isEmpty()) compound.setTag("Item", stack.writeToNBT(new NBTTagCompound()));
        return compound;
    }
}

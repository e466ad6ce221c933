// Stand-in for Minecraft's EntityItem: a dropped item stack in the world, with a pickup delay; a touching player picks it up.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityItem extends Entity {
    private ItemStack stack = ItemStack.EMPTY;
    private int pickupDelay, age;
    public int lifespan = 6000;

    public EntityItem(World world) {
        super(world);
        func_70105_a(0.25F, 0.25F);
    }
    public EntityItem(World world, double x, double y, double z) {
        this(world);
        setPosition(x, y, z);
    }
    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        this(world, x, y, z);
        func_92058_a(stack);
    }

    public ItemStack func_92059_d() { return stack; }
    public ItemStack getItem() { return func_92059_d(); }
    public void func_92058_a(ItemStack stack) { this.stack = stack; }
    public void setItem(ItemStack stack) { func_92058_a(stack); }
    public void func_174867_a(int ticks) { pickupDelay = ticks; }
    /** A touching player takes what fits once the pickup delay is over; an emptied item is gone. */
    public void onCollideWithPlayer(net.minecraft.entity.player.EntityPlayer player) {
        // No owner is checked and no Forge pickup event is posted here, unlike Minecraft with
        // Forge.
        if (world.isRemote || pickupDelay > 0 || getItem().isEmpty()) return;
        player.inventory.addItemStackToInventory(getItem());
        if (getItem().isEmpty()) setDead();
    }
    @Override public void func_70071_h_() {
        super.func_70071_h_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // The item does not move, fall or merge here, and expiry posts no event, while Minecraft's
        // item does all of these and expires only on the server.
        if (getItem().isEmpty() || ++age >= lifespan) setDead();
    }
    @Override protected void func_70088_a() {}
    @Override protected void func_70014_b(NBTTagCompound tag) {
        tag.setShort("Age", (short) age);
        tag.setInteger("Lifespan", lifespan);
        tag.setShort("PickupDelay", (short) pickupDelay);
        if (!getItem().isEmpty()) tag.setTag("Item", getItem().writeToNBT(new NBTTagCompound())); }
    @Override protected void func_70037_a(NBTTagCompound tag) {
        age = tag.getShort("Age");
        if (tag.hasKey("Lifespan")) lifespan = tag.getInteger("Lifespan");
        pickupDelay = tag.getShort("PickupDelay");
        setItem(new ItemStack(tag.getCompoundTag("Item")));
    }
}

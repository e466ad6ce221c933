// Stand-in for Minecraft's ItemStack: an item, a count, a damage/metadata value and an optional NBT tag; EMPTY is the
// shared empty stack. Round-trips through NBT as id/Count/Damage/tag.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import java.util.Objects;
import java.util.Random;

/**
 * attemptDamageItem ignores its random source and player and adds the whole amount, with none of
 * vanilla's Unbreaking chance. func_77972_a shrinks a broken stack without vanilla's break effect
 * or statistic. areItemStackTagsEqual compares only the tags, skipping vanilla's empty-stack cases
 * and Forge's capability check. func_77964_b leaves the damage unchanged for a negative value,
 * where Forge clamps it to 0. toString prints the registry name and tag, where vanilla prints the
 * translation key.
 */
public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((Item) null);
    public static final ItemStack EMPTY = field_190927_a;
    private final Item item;
    private int count, damage;
    private NBTTagCompound tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this(item, count, 0); }
    public ItemStack(Item item, int count, int damage) { this.item = item == null ? Items.AIR : item; this.count = count; this.damage = Math.max(0, damage); }
    public ItemStack(Block block) { this(block, 1); }
    public ItemStack(Block block, int count) { this(block, count, 0); }
    public ItemStack(Block block, int count, int damage) { this(Item.getItemFromBlock(block), count, damage); }
    /** Reads a stack written by writeToNBT; unknown items give an empty stack. */
    public ItemStack(NBTTagCompound nbt) {
        ResourceLocation id = new ResourceLocation(nbt.getString("id"));
        Item found = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : Items.byName(id);
        this.item = found == null ? Items.AIR : found;
        this.count = nbt.getByte("Count");
        this.damage = Math.max(0, nbt.getShort("Damage"));
        if (nbt.hasKey("tag", 10)) this.tag = nbt.getCompoundTag("tag").copy();
    }

    public NBTTagCompound func_77955_b(NBTTagCompound nbt) {
        ResourceLocation name = item.getRegistryName();
        nbt.setString("id", name == null ? "minecraft:air" : name.toString());
        nbt.setByte("Count", (byte) count);
        nbt.setShort("Damage", (short) damage);
        if (tag != null) nbt.setTag("tag", tag.copy());
        return nbt;
    }
    public NBTTagCompound writeToNBT(NBTTagCompound nbt) { return func_77955_b(nbt); }

    public boolean func_190926_b() { return this == EMPTY || item == Items.AIR || count <= 0 || damage < -32768 || damage > 65535; }
    public boolean isEmpty() { return func_190926_b(); }
    public Item func_77973_b() { return isEmpty() ? Items.AIR : item; }
    public Item getItem() { return func_77973_b(); }
    public int func_190916_E() { return isEmpty() ? 0 : count; }
    public int getCount() { return func_190916_E(); }
    public void func_190920_e(int n) { if (this != EMPTY) count = n; }
    public void setCount(int n) { func_190920_e(n); }
    public void grow(int n) { setCount(count + n); }
    public void func_190918_g(int n) { grow(-n); }
    public void shrink(int n) { func_190918_g(n); }
    public ItemStack splitStack(int n) {
        int taken = Math.min(n, count);
        ItemStack out = copy();
        out.setCount(taken);
        shrink(taken);
        return out;
    }
    public int getMaxStackSize() { return getItem().getItemStackLimit(this); }
    public ItemStack func_77946_l() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count, damage);
        if (tag != null) c.tag = tag.copy();
        return c;
    }
    public ItemStack copy() { return func_77946_l(); }

    // --- damage / metadata ---
    public int func_77952_i() { return damage; }
    public int func_77960_j() { return damage; }
    public int getMetadata() { return func_77960_j(); }
    public void func_77964_b(int meta) { if (meta >= 0) damage = meta; }
    public boolean isItemStackDamageable() { return !isEmpty() && item.isDamageable(); }
    /** Adds damage; true when the stack is used up. */
    public boolean attemptDamageItem(int amount, Random rand, EntityPlayer player) {
        if (!isItemStackDamageable() || amount <= 0) return false;
        damage += amount;
        return damage > item.getMaxDamage(this);
    }
    public void func_77972_a(int amount, EntityLivingBase entity) {
        if (entity instanceof EntityPlayer && ((EntityPlayer) entity).capabilities.isCreativeMode) return;
        if (attemptDamageItem(amount, entity.func_70681_au(), entity instanceof EntityPlayer ? (EntityPlayer) entity : null)) {
            shrink(1);
            damage = 0;
        }
    }

    // --- NBT tag ---
    public boolean func_77942_o() { return !isEmpty() && tag != null; }
    public NBTTagCompound func_77978_p() { return tag; }
    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }
    public void func_77983_a(String key, NBTBase value) {
        if (tag == null) tag = new NBTTagCompound();
        tag.setTag(key, value);
    }

    // --- comparison ---
    public boolean isItemEqual(ItemStack o) { return !o.isEmpty() && item == o.item && damage == o.damage; }
    public static boolean areItemsEqual(ItemStack a, ItemStack b) { return a == b || (!a.isEmpty() && !b.isEmpty() && a.isItemEqual(b)); }
    public static boolean areItemStackTagsEqual(ItemStack a, ItemStack b) { return Objects.equals(a.tag, b.tag); }

    // --- use hooks ---
    public int getMaxItemUseDuration() { return getItem().func_77626_a(this); }
    public ItemStack onItemUseFinish(World world, EntityLivingBase entity) { return getItem().func_77654_b(this, world, entity); }
    public void onPlayerStoppedUsing(World world, EntityLivingBase entity, int timeLeft) { getItem().func_77615_a(this, world, entity, timeLeft); }

    @Override public String toString() { return count + "x" + item.getRegistryName() + "@" + damage + (tag == null ? "" : tag.toString()); }
}

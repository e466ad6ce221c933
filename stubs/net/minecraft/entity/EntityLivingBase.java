// Stand-in for Minecraft's EntityLivingBase: health and attributes, damage and death, two held items, and
// "hold use" of an item (setActiveHand, onUsingTick each tick, onItemUseFinish when the count runs out,
// onPlayerStoppedUsing on early release).
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class EntityLivingBase extends Entity {
    private final Map<IAttribute, double[]> attributes = new HashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY}, armor = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    protected ItemStack activeItemStack = ItemStack.EMPTY;
    protected int activeItemStackUseCount;
    private EnumHand activeHand = EnumHand.MAIN_HAND;

    public EntityLivingBase(World world) {
        super(world);
        func_110147_ax();
        health = getMaxHealth();
    }

    protected void func_110147_ax() { attributes.put(SharedMonsterAttributes.field_111267_a, new double[]{20.0D}); }
    /**
     * An attribute that was never set gets its default here, while Minecraft returns null for an
     * attribute that was never registered.
     */
    public IAttributeInstance func_110148_a(IAttribute attribute) {
        double[] v = attributes.computeIfAbsent(attribute, a -> new double[]{a.getDefaultValue()});
        return new IAttributeInstance() {
            @Override public void func_111128_a(double value) { v[0] = value; }
            @Override public double getAttributeValue() { return v[0]; }
        };
    }
    public float getMaxHealth() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).getAttributeValue(); }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0.0F, Math.min(value, getMaxHealth())); }
    public Random func_70681_au() { return field_70146_Z; }

    @Override public boolean func_70089_S() { return !isDead && health > 0.0F; }
    /** Lowers health by the amount; at zero health the entity dies (setDead). */
    @Override public boolean func_70097_a(DamageSource source, float amount) {
        // There is no armour, hurt time, knock-back or Forge attack event here, and the entity
        // dies at once, while Minecraft calls onDeath and removes the entity only after its death
        // animation.
        if (isEntityInvulnerable(source) || world.isRemote || health <= 0.0F) return false;
        setHealth(health - amount);
        if (health <= 0.0F) setDead();
        return true;
    }
    /** Forge's hook first: a cancelled LivingUpdateEvent skips the update. */
    @Override public void func_70071_h_() {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingUpdateEvent(this))) return;
        super.func_70071_h_();
        updateActiveHand();
    }

    // --- held items and equipment ---
    public ItemStack func_184586_b(EnumHand hand) { return hands[hand.ordinal()]; }
    public ItemStack getHeldItem(EnumHand hand) { return func_184586_b(hand); }
    public ItemStack func_184614_ca() { return getHeldItem(EnumHand.MAIN_HAND); }
    public void func_184611_a(EnumHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getItemStackFromSlot(EntityEquipmentSlot slot) {
        if (slot == EntityEquipmentSlot.MAINHAND) return getHeldItem(EnumHand.MAIN_HAND);
        return slot == EntityEquipmentSlot.OFFHAND ? getHeldItem(EnumHand.OFF_HAND) : armor[slot.ordinal() - 2];
    }
    public void setItemStackToSlot(EntityEquipmentSlot slot, ItemStack stack) {
        if (slot == EntityEquipmentSlot.MAINHAND) func_184611_a(EnumHand.MAIN_HAND, stack);
        else if (slot == EntityEquipmentSlot.OFFHAND) func_184611_a(EnumHand.OFF_HAND, stack);
        else armor[slot.ordinal() - 2] = stack;
    }

    // --- hold use ---
    public void func_184598_c(EnumHand hand) {
        // Use starts even with a zero duration here, while Minecraft posts Forge's use-start event
        // and does not start when the duration is zero or less.
        ItemStack stack = getHeldItem(hand);
        if (stack.isEmpty() || isHandActive()) return;
        activeItemStack = stack;
        activeItemStackUseCount = stack.getMaxItemUseDuration();
        activeHand = hand;
    }
    public boolean isHandActive() { return !activeItemStack.isEmpty(); }
    public boolean func_184587_cr() { return isHandActive(); }
    public ItemStack func_184607_cu() { return activeItemStack; }
    public EnumHand func_184600_cs() { return activeHand; }
    protected void updateActiveHand() {
        if (!isHandActive()) return;
        if (getHeldItem(activeHand) != activeItemStack) { resetActiveHand(); return; }
        activeItemStack.getItem().onUsingTick(activeItemStack, this, activeItemStackUseCount);
        if (--activeItemStackUseCount <= 0 && !world.isRemote) {
            ItemStack result = activeItemStack.onItemUseFinish(world, this);
            func_184611_a(activeHand, result);
            resetActiveHand();
        }
    }
    public void stopActiveHand() {
        if (isHandActive()) activeItemStack.onPlayerStoppedUsing(world, this, activeItemStackUseCount);
        resetActiveHand();
    }
    public void resetActiveHand() { activeItemStack = ItemStack.EMPTY; activeItemStackUseCount = 0; }
}

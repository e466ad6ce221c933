/*
 * Runs a three-slot basin that crafts from exactly three single items. Once all three slots are
 * filled, a 32-tick countdown starts. At its end the inputs are matched against a recipe and
 * cleared, and a match with a charge left spends one charge and spawns a result entity above the
 * block. Charges sit between 6 and 10 and come back one at a time after random delays of 8400 to
 * 12000 ticks, but only while an anomaly UUID is linked through initializeLaboratory. Each visible
 * change goes through markDirtyAndSync, which resends the full save tag; between syncs the
 * receiving side only advances craftingTicks for the animation.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import alrirex.thaumicattempts.data.AnomalyWellRecipe;
import alrirex.thaumicattempts.data.TAAnomalyWellRecipes;
import alrirex.thaumicattempts.world.EntityAnomalyWellResult;
import alrirex.thaumicattempts.world.block.BlockAnomalyWell;

public class TileAnomalyWell extends TileEntity implements ITickable, IAnimatable {
    /**
     * Also the item total that starts crafting, because every filled slot holds exactly one item.
     */
    public static final int SLOT_COUNT = 3;
    public static final int MAX_CHARGES = 10;
    /**
     * getFluidLevelPixels maps one charge to one pixel, so with MAX_CHARGES at 10 this cap is
     * reached exactly at full charges.
     */
    public static final float MAX_LEVEL_PIXELS = 10.0F;
    /**
     * craftingTicks counts from 1 up to this value, and reaching it on the server triggers
     * processInputs.
     */
    public static final int CRAFT_ANIMATION_TICKS = 32;

    private static final int RECHARGE_CHECK_INTERVAL = 20;
    /**
     * 8400 ticks, the shortest recharge delay.
     */
    private static final long MIN_RECHARGE_TICKS = 20L * 60L * 7L;
    /**
     * 12000 ticks, the longest recharge delay.
     */
    private static final long MAX_RECHARGE_TICKS = 20L * 60L * 10L;

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Each non-empty slot holds a count of 1, because both insertOne and the NBT read force that
     * count.
     */
    private final NonNullList<ItemStack> input = NonNullList.func_191197_a(SLOT_COUNT, ItemStack.field_190927_a);

    private int maxCharges = MAX_CHARGES;
    private int charges = MAX_CHARGES;
    /**
     * Server-side counter that drives the once-per-second checks.
     */
    private int ticks;
    /**
     * 0 means idle; 1 up to CRAFT_ANIMATION_TICKS means a craft is counting down.
     */
    private int craftingTicks;
    /**
     * World total time at which the next charge is added; 0 means no recharge is scheduled.
     */
    private long nextRechargeAt;
    /**
     * While this is non-null the well regains charges; null stops regeneration.
     */
    private UUID anomalyId;

    @Override
    public void func_73660_a() {
        if (field_145850_b == null) {
            return;
        }

        // On the field_72995_K side only craftingTicks moves, and it stops at 32, so
        // getCraftingProgress holds at 1.0 until a sync resets it.
        if (field_145850_b.field_72995_K) {
            if (craftingTicks > 0 && craftingTicks < CRAFT_ANIMATION_TICKS) {
                craftingTicks++;
            }
            return;
        }

        ticks++;
        // Re-validate the surrounding collision blocks on the first tick and then once per second
        if (ticks == 1 || ticks % 20 == 0) {
            BlockAnomalyWell.ensureCollisionParts(field_145850_b, field_174879_c);
        }
        if (ticks % RECHARGE_CHECK_INTERVAL == 0) {
            tickLaboratoryRecharge();
        }
        // Returning here skips the full-slot check below, so a running countdown is never reset to
        // 1.
        if (craftingTicks > 0) {
            craftingTicks++;
            if (craftingTicks >= CRAFT_ANIMATION_TICKS) {
                processInputs();
            }
            return;
        }

        // Catches a full set of inputs while craftingTicks is 0, such as one restored from a load.
        if (getStoredItemCount() == SLOT_COUNT) {
            craftingTicks = 1;
            markDirtyAndSync();
        }
    }

    /**
     * Places a one-item copy of source in the first empty slot but never shrinks source, so the
     * caller must take the item. Returns false for null or empty stacks, during crafting, or when
     * full. The third insert starts the countdown at once.
     */
    public boolean insertOne(ItemStack source) {
        if (source == null || source.func_190926_b() || craftingTicks > 0 || getStoredItemCount() >= SLOT_COUNT) {
            return false;
        }

        // The copy is cut to a count of 1, so a whole stack passed in fills only one slot.
        ItemStack one = source.func_77946_l();
        one.func_190920_e(1);

        for (int slot = 0; slot < input.size(); slot++) {
            if (input.get(slot).func_190926_b()) {
                input.set(slot, one);
                if (getStoredItemCount() == SLOT_COUNT) {
                    craftingTicks = 1;
                }
                markDirtyAndSync();
                return true;
            }
        }
        return false;
    }

    /**
     * The inputs are always consumed, so with no matching recipe or no charges left the three
     * items are lost and nothing is spawned.
     */
    private void processInputs() {
        final List<ItemStack> stacks = new ArrayList<>(input.size());
        for (ItemStack stack : input) {
            stacks.add(stack.func_77946_l());
        }

        AnomalyWellRecipe recipe = TAAnomalyWellRecipes.findMatch(stacks);
        clearInputs();
        craftingTicks = 0;

        if (recipe != null && charges > 0) {
            charges--;
            // Runs after the decrement, so the first charge spent from full starts a timer. A
            // timer already pending is left as it is.
            scheduleRechargeIfNeeded();
            eject(recipe.getResult());
        }

        markDirtyAndSync();
    }

    private void eject(ItemStack result) {
        // Spawns at the horizontal centre of the block, 1.15 blocks above its base, with all three
        // motion fields zeroed.
        EntityAnomalyWellResult entity = new EntityAnomalyWellResult(
                field_145850_b,
                field_174879_c.func_177958_n() + 0.5D,
                field_174879_c.func_177956_o() + 1.15D,
                field_174879_c.func_177952_p() + 0.5D,
                result
        );
        entity.field_70159_w = 0.0D;
        entity.field_70181_x = 0.0D;
        entity.field_70179_y = 0.0D;
        entity.func_174867_a(20);
        field_145850_b.func_72838_d(entity);
    }

    private void clearInputs() {
        for (int slot = 0; slot < input.size(); slot++) {
            input.set(slot, ItemStack.field_190927_a);
        }
    }

    /**
     * Sums stack counts rather than filled slots; with one item per slot the two are equal.
     */
    private int getStoredItemCount() {
        int count = 0;
        for (ItemStack stack : input) {
            if (!stack.func_190926_b()) {
                count += stack.func_190916_E();
            }
        }
        return count;
    }

    public int getCharges() {
        return charges;
    }

    public int getMaxCharges() {
        return maxCharges;
    }

    /**
     * One pixel per charge, for example 7 charges give 7.0.
     */
    public float getFluidLevelPixels() {
        return Math.min(MAX_LEVEL_PIXELS, charges);
    }

    public ItemStack getInputStack(int slot) {
        return slot >= 0 && slot < input.size() ? input.get(slot) : ItemStack.field_190927_a;
    }

    /**
     * Example: craftingTicks 16 with partialTicks 0.5 gives 16.5 / 32 ≈ 0.52. A negative
     * partialTicks counts as 0, and the result is capped at 1.
     */
    public float getCraftingProgress(float partialTicks) {
        if (craftingTicks <= 0) {
            return 0.0F;
        }
        return Math.min(1.0F, (craftingTicks + Math.max(0.0F, partialTicks)) / CRAFT_ANIMATION_TICKS);
    }

    /**
     * Server-only. chargeLimit is clamped to 6..10, so 3 becomes 6 and 15 becomes 10. Charges are
     * refilled and the timer is cleared, so no recharge is pending.
     */
    public void initializeLaboratory(UUID id, int chargeLimit) {
        if (field_145850_b == null || field_145850_b.field_72995_K || id == null) {
            return;
        }

        this.anomalyId = id;
        this.maxCharges = Math.max(6, Math.min(MAX_CHARGES, chargeLimit));
        this.charges = this.maxCharges;
        this.nextRechargeAt = 0L;
        markDirtyAndSync();
    }

    public boolean isLinkedTo(UUID id) {
        // A null id never matches, even when the well has no link.
        return id != null && id.equals(anomalyId);
    }

    /**
     * Only a caller holding the linked UUID can unlink. Current charges stay, but
     * tickLaboratoryRecharge stops adding more once anomalyId is null.
     */
    public void disableRegeneration(UUID id) {
        if (field_145850_b == null || field_145850_b.field_72995_K || !isLinkedTo(id)) {
            return;
        }

        this.anomalyId = null;
        this.nextRechargeAt = 0L;
        markDirtyAndSync();
    }

    private void scheduleRechargeIfNeeded() {
        // Does nothing when unlinked, already full, or already timed.
        if (anomalyId == null || charges >= maxCharges || nextRechargeAt > 0L) {
            return;
        }
        nextRechargeAt = field_145850_b.func_82737_E() + randomRechargeDelay();
    }

    // Random delay between MIN_RECHARGE_TICKS and MAX_RECHARGE_TICKS, both inclusive
    private long randomRechargeDelay() {
        // range is 3601, so nextInt gives 0..3600 and the delay is 8400..12000 ticks.
        long range = MAX_RECHARGE_TICKS - MIN_RECHARGE_TICKS + 1L;
        return MIN_RECHARGE_TICKS + field_145850_b.field_73012_v.nextInt((int) range);
    }

    /**
     * Runs every 20 server ticks, so a due charge can arrive up to 19 ticks late. An unlinked or
     * full well clears the timer. A missing timer is started. A timer that has passed adds one
     * charge and restarts only if the well is still below maxCharges.
     */
    private void tickLaboratoryRecharge() {
        if (anomalyId == null || charges >= maxCharges) {
            nextRechargeAt = 0L;
            return;
        }

        if (nextRechargeAt <= 0L) {
            nextRechargeAt = field_145850_b.func_82737_E() + randomRechargeDelay();
            // Only marks the tile for saving, with no block update, since charges have not
            // changed.
            func_70296_d();
            return;
        }

        if (field_145850_b.func_82737_E() < nextRechargeAt) {
            return;
        }

        charges++;
        nextRechargeAt = charges < maxCharges ? field_145850_b.func_82737_E() + randomRechargeDelay() : 0L;
        markDirtyAndSync();
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a("MaxCharges", this.maxCharges);
        compound.func_74768_a("Charges", this.charges);
        if (craftingTicks > 0) {
            compound.func_74768_a("CraftingTicks", this.craftingTicks);
        }
        if (nextRechargeAt > 0L) {
            compound.func_74772_a("NextRechargeAt", this.nextRechargeAt);
        }
        if (anomalyId != null) {
            compound.func_186854_a("LaboratoryAnomaly", anomalyId);
        }

        NBTTagList list = new NBTTagList();
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.get(slot);
            if (!stack.func_190926_b()) {
                NBTTagCompound stackTag = new NBTTagCompound();
                stackTag.func_74774_a("Slot", (byte) slot);
                stack.func_77955_b(stackTag);
                list.func_74742_a(stackTag);
            }
        }
        compound.func_74782_a("Inputs", list);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // Stored values are clamped and missing keys mean full, for example MaxCharges 20 becomes
        // 10 and Charges -1 becomes 0.
        this.maxCharges = compound.func_74764_b("MaxCharges")
                ? Math.max(6, Math.min(MAX_CHARGES, compound.func_74762_e("MaxCharges")))
                : MAX_CHARGES;
        this.charges = compound.func_74764_b("Charges")
                ? Math.max(0, Math.min(maxCharges, compound.func_74762_e("Charges")))
                : maxCharges;
        // A missing CraftingTicks reads as 0, which means idle.
        this.craftingTicks = Math.max(0, Math.min(CRAFT_ANIMATION_TICKS, compound.func_74762_e("CraftingTicks")));
        this.nextRechargeAt = compound.func_74763_f("NextRechargeAt");
        this.anomalyId = compound.func_186855_b("LaboratoryAnomaly") ? compound.func_186857_a("LaboratoryAnomaly") : null;

        // Slots are emptied first so that any slot absent from the list ends up empty.
        // onDataPacket reuses this method, so a slot emptied on the server is also emptied here.
        clearInputs();
        NBTTagList list = compound.func_150295_c("Inputs", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound stackTag = list.func_150305_b(i);
            // The mask reads the byte as 0..255, so only indexes 0..2 are accepted.
            int slot = stackTag.func_74771_c("Slot") & 255;
            if (slot >= 0 && slot < input.size()) {
                ItemStack stack = new ItemStack(stackTag);
                if (!stack.func_190926_b()) {
                    stack.func_190920_e(1);
                    input.set(slot, stack);
                }
            }
        }
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        // The update tag is the full save tag, so inputs, charges and the countdown all reach the
        // other side.
        return func_189515_b(new NBTTagCompound());
    }

    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        // The whole state is rebuilt from the packet through the same read used for loading.
        func_145839_a(packet.func_148857_g());
    }

    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController(this, "anomaly_well_controller", 0.0F, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        // The same looping "well" animation plays whatever the crafting or charge state.
        event.getController().setAnimation(new AnimationBuilder().addAnimation("well", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // The box is grown by 2 blocks on each horizontal side and 5 vertically, so rendering is
        // not cut to the single block cell.
        return new AxisAlignedBB(field_174879_c).func_72314_b(2.0D, 5.0D, 2.0D);
    }

    @Override
    public double func_145833_n() {
        // 65536 is 256 squared.
        return 65536.0D;
    }
}

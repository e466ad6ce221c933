/*
 * Holds up to four single-item paradoxum containers and, on the server only, takes one unit from
 * each slot every 20 ticks, turning the units taken into paradoxum essentia at half rate with a
 * fractional carry-over. Players fill and empty slots through the insert and remove methods, and
 * the pedestal automation helper does so through the host methods. The player-facing methods skip
 * slots the helper reports as busy. Every state change goes through markDirtyAndSync, which saves
 * the tile and sends a block update so clients read back the full NBT. Essentia leaves only
 * through takeEssentia, which the port tile forwards to.
 */
package alrirex.thaumicattempts.world.tile;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import thaumcraft.api.aspects.Aspect;

import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.world.block.BlockParadoxDistillator;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomation;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomationHost;

public class TileParadoxDistillator extends TileEntity implements ITickable, IAnimatable, ParadoxPedestalAutomationHost {
    public static final int SLOT_COUNT = 4;
    public static final int PROCESS_INTERVAL = 20;
    public static final double CONVERSION_RATE = 0.50d;

    private final AnimationFactory factory = new AnimationFactory(this);
    private final ParadoxPedestalAutomation pedestalAutomation = new ParadoxPedestalAutomation(this, this);
    /**
     * Each occupied entry is this tile's own copy with count 1; empty slots hold the empty stack,
     * never null.
     */
    private final NonNullList<ItemStack> inputs = NonNullList.func_191197_a(SLOT_COUNT, ItemStack.field_190927_a);
    private int essentia;
    /**
     * Fraction of essentia carried between passes, so odd unit counts are not lost; loading clamps
     * it into [0, 0.999999].
     */
    private double conversionRemainder;
    private int ticks;

    @Override
    public void func_73660_a() {
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        ticks++;
        // The output port is checked on the first server tick after load and then every 20 ticks,
        // together with the processing pass.
        if (ticks == 1 || ticks % PROCESS_INTERVAL == 0) {
            BlockParadoxDistillator.ensureOutputPort(field_145850_b, field_174879_c);
        }
        if (ticks % PROCESS_INTERVAL == 0) {
            int consumed = 0;
            for (ItemStack stack : inputs) {
                // Sums what take reports for every slot, empty ones included, so consumed is the
                // number of units actually drained this pass.
                consumed += ParadoxumContainer.take(stack, 1);
            }
            if (consumed > 0) {
                conversionRemainder += consumed * CONVERSION_RATE;
                // One container drained: the first pass gives 0.5 and nothing is generated, the
                // next gives 1.0, so 1 essentia is generated and the remainder drops to 0. Three
                // units give 1.5, so 1 is generated and 0.5 is kept. The small epsilon makes a sum
                // that lands just under a whole number still count.
                int generated = (int) Math.floor(conversionRemainder + 1.0E-9);
                if (generated > 0) {
                    // Keeps the stored total just below Integer.MAX_VALUE.
                    essentia = Math.min(Integer.MAX_VALUE - 4, essentia + generated);
                    conversionRemainder -= generated;
                }
                // Syncs only on passes that drained something, so idle ticks cause no block
                // updates.
                markDirtyAndSync();
            }
        }
        // Automation advances every server tick, after any processing pass.
        pedestalAutomation.tick();
    }

    /**
     * Fills the first slot that is empty and not busy. It stores a one-item copy, so the caller
     * must shrink its own stack when this returns true.
     */
    public boolean insertContainer(ItemStack stack) {
        if (!ParadoxumContainer.isContainer(stack)) return false;
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (inputs.get(slot).func_190926_b() && !pedestalAutomation.isSlotBusy(slot)) {
                ItemStack copy = stack.func_77946_l();
                copy.func_190920_e(1);
                ParadoxumContainer.normalize(copy);
                inputs.set(slot, copy);
                pedestalAutomation.clearOrigin(slot);
                markDirtyAndSync();
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the other overload for one chosen slot; returns false for an out-of-range, occupied
     * or busy slot, or a non-container.
     */
    public boolean insertContainer(int slot, ItemStack stack) {
        if (slot < 0 || slot >= inputs.size() || !inputs.get(slot).func_190926_b() || pedestalAutomation.isSlotBusy(slot))
            return false;
        if (!ParadoxumContainer.isContainer(stack)) return false;
        ItemStack copy = stack.func_77946_l();
        copy.func_190920_e(1);
        ParadoxumContainer.normalize(copy);
        inputs.set(slot, copy);
        pedestalAutomation.clearOrigin(slot);
        markDirtyAndSync();
        return true;
    }

    /**
     * Scans from the highest slot down and skips busy ones; returns the empty stack if nothing can
     * be taken.
     */
    public ItemStack removeLastContainer() {
        for (int slot = inputs.size() - 1; slot >= 0; slot--) {
            if (!inputs.get(slot).func_190926_b() && !pedestalAutomation.isSlotBusy(slot)) {
                ItemStack out = inputs.get(slot);
                inputs.set(slot, ItemStack.field_190927_a);
                pedestalAutomation.clearOrigin(slot);
                markDirtyAndSync();
                return out;
            }
        }
        return ItemStack.field_190927_a;
    }

    /**
     * Returns the empty stack for an invalid, empty or busy slot; otherwise hands over the stored
     * stack itself.
     */
    public ItemStack removeContainer(int slot) {
        if (slot < 0 || slot >= inputs.size() || inputs.get(slot).func_190926_b()) return ItemStack.field_190927_a;
        if (pedestalAutomation.isSlotBusy(slot)) return ItemStack.field_190927_a;
        ItemStack out = inputs.get(slot);
        inputs.set(slot, ItemStack.field_190927_a);
        pedestalAutomation.clearOrigin(slot);
        markDirtyAndSync();
        return out;
    }

    public ItemStack getInput(int slot) {
        return slot >= 0 && slot < inputs.size() ? inputs.get(slot) : ItemStack.field_190927_a;
    }

    public int getEssentiaAmount() {
        return essentia;
    }

    @Nullable
    public Aspect getEssentiaType() {
        return essentia > 0 ? TAAspects.PARADOXUM : null;
    }

    /**
     * Only paradoxum is given out. Example: with 3 stored and a request of 5, it returns 3 and
     * leaves 0.
     */
    public int takeEssentia(Aspect aspect, int amount) {
        if (amount <= 0 || aspect == null || aspect != TAAspects.PARADOXUM) return 0;
        int removed = Math.min(amount, essentia);
        if (removed > 0) {
            essentia -= removed;
            markDirtyAndSync();
        }
        return removed;
    }

    /**
     * Moves every occupied slot to the player, dropping stacks the inventory rejects. Busy slots
     * are not skipped here.
     */
    public void giveInputsTo(EntityPlayer player) {
        for (int slot = 0; slot < inputs.size(); slot++) {
            ItemStack stack = inputs.get(slot);
            if (stack.func_190926_b()) continue;
            if (!player.field_71071_by.func_70441_a(stack)) {
                player.func_71019_a(stack, false);
            }
            inputs.set(slot, ItemStack.field_190927_a);
        }
        markDirtyAndSync();
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a("ParadoxumEssentia", essentia);
        compound.func_74780_a("ConversionRemainder", conversionRemainder);
        NBTTagList list = new NBTTagList();
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (inputs.get(slot).func_190926_b()) continue;
            NBTTagCompound stackTag = new NBTTagCompound();
            stackTag.func_74774_a("Slot", (byte) slot);
            inputs.get(slot).func_77955_b(stackTag);
            list.func_74742_a(stackTag);
        }
        compound.func_74782_a("Inputs", list);
        pedestalAutomation.writeToNBT(compound);
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        essentia = Math.max(0, compound.func_74762_e("ParadoxumEssentia"));
        conversionRemainder = Math.max(0.0d, Math.min(0.999999d, compound.func_74769_h("ConversionRemainder")));
        // All slots are cleared first, so slots missing from the list end up empty, which is how a
        // client update removes items.
        for (int slot = 0; slot < inputs.size(); slot++) inputs.set(slot, ItemStack.field_190927_a);
        NBTTagList list = compound.func_150295_c("Inputs", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound stackTag = list.func_150305_b(i);
            // The byte is read as unsigned; indexes past the last slot are skipped.
            int slot = stackTag.func_74771_c("Slot") & 255;
            if (slot >= inputs.size()) continue;
            ItemStack stack = new ItemStack(stackTag);
            // Entries that are not containers are discarded, and counts are forced back to 1.
            if (!stack.func_190926_b() && ParadoxumContainer.isContainer(stack)) {
                stack.func_190920_e(1);
                inputs.set(slot, stack);
            }
        }
        pedestalAutomation.readFromNBT(compound);
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        // The update tag is the full save data, so clients get slots, essentia and automation
        // state.
        return func_189515_b(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        // Reads the packet through the normal NBT load, replacing the client's slots and amounts.
        func_145839_a(packet.func_148857_g());
    }

    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            // Flag 3 both notifies neighbours and sends the change to clients, which triggers the
            // update packet.
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    public ParadoxPedestalAutomation getPedestalAutomation() {
        return pedestalAutomation;
    }

    @Override
    public int getAutomationSlotCount() {
        return SLOT_COUNT;
    }

    @Override
    public ItemStack getAutomationStack(int slot) {
        return getInput(slot);
    }

    @Override
    public boolean canAcceptAutomatedStack(ItemStack stack) {
        // Automation only brings containers that still hold paradoxum.
        return ParadoxumContainer.isContainer(stack) && ParadoxumContainer.getStored(stack) > 0;
    }

    @Override
    public boolean isAutomatedStackComplete(ItemStack stack) {
        // A container counts as finished once it is fully drained.
        return ParadoxumContainer.isContainer(stack) && ParadoxumContainer.getStored(stack) <= 0;
    }

    @Override
    public boolean insertAutomatedStack(int slot, ItemStack stack) {
        // This host path skips the busy check and origin clearing that the player-facing insert
        // performs.
        if (slot < 0 || slot >= inputs.size() || !inputs.get(slot).func_190926_b() || !ParadoxumContainer.isContainer(stack))
            return false;
        ItemStack copy = stack.func_77946_l();
        copy.func_190920_e(1);
        ParadoxumContainer.normalize(copy);
        inputs.set(slot, copy);
        markDirtyAndSync();
        return true;
    }

    @Override
    public ItemStack extractAutomatedStack(int slot) {
        if (slot < 0 || slot >= inputs.size() || inputs.get(slot).func_190926_b()) return ItemStack.field_190927_a;
        ItemStack out = inputs.get(slot);
        inputs.set(slot, ItemStack.field_190927_a);
        markDirtyAndSync();
        return out;
    }

    @Override
    public Vec3d getAutomationSlotPosition(int slot) {
        // One point per slot at the four diagonal corners, 1.0625 blocks out from the block centre
        // on x and z and 1.5 above the base, in the order +x+z, -x+z, -x-z, +x-z. Slot numbers
        // outside 0..3 are clamped to the nearest end.
        double[][] ofs = new double[][]{{1.0625d, 1.0625d}, {-1.0625d, 1.0625d}, {-1.0625d, -1.0625d}, {1.0625d, -1.0625d}};
        int index = Math.max(0, Math.min(ofs.length - 1, slot));
        return new Vec3d(field_174879_c.func_177958_n() + 0.5d + ofs[index][0], field_174879_c.func_177956_o() + 1.5d,
                field_174879_c.func_177952_p() + 0.5d + ofs[index][1]);
    }

    @Override
    public void onAutomationChanged() {
        markDirtyAndSync();
    }

    @Override
    public boolean hasPedestalReservation(BlockPos pedestalPos) {
        return pedestalAutomation.isDestination(pedestalPos);
    }

    @Override
    public void registerControllers(AnimationData data) {
        // A transition length of 0 switches animations at once; the predicate always loops the
        // same "well" animation.
        data.addAnimationController(new AnimationController<>(this, "paradox_distillator_controller", 0, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("well", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // Enlarged by 7 blocks horizontally and 3 vertically so the model is still drawn when the
        // block itself is off screen.
        return new AxisAlignedBB(field_174879_c).func_72314_b(7.0d, 3.0d, 7.0d);
    }

    @Override
    public double func_145833_n() {
        // Squared distance, allowing rendering up to 256 blocks away.
        return 65536.0d;
    }
}

/*
 * Server-side tile that holds one paradoxum container and fills it from ley-field amounts offered
 * through absorbLeyField. Offered amounts collect in condensedTension, and only whole units are
 * moved into the container. Each absorption also starts a working window and then a recovery
 * window, which drive the goggles status text. On the server, update tries once to form the
 * surrounding structure, looks up the rift well again every 40 ticks, and ticks the pedestal
 * automation. Manual insert/remove and the automation slot share heldItem, and each change is sent
 * to clients as full NBT through markDirtyAndSync.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import thaumcraft.api.items.IGogglesDisplayExtended;

import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.integration.rift.RiftWellArea;
import alrirex.thaumicattempts.world.block.DrainageNodeStructure;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomation;
import alrirex.thaumicattempts.world.tile.automation.ParadoxPedestalAutomationHost;

public class TileDrainageNode extends TileEntity implements ITickable, IAnimatable, ParadoxPedestalAutomationHost, IGogglesDisplayExtended {

    /**
     * Squared 16-block range, so isUsableWell can compare against distanceSq without taking a
     * square root.
     */
    public static final double WELL_RANGE_SQ = 16.0D * 16.0D;
    /**
     * The ticks counter starts at 1, so the well lookup runs on ticks 1, 40, 80 and so on.
     */
    private static final int WELL_SEARCH_INTERVAL = 40;
    private static final String ITEM_TAG = "HeldItem";

    private final AnimationFactory factory = new AnimationFactory(this);
    private final ParadoxPedestalAutomation pedestalAutomation = new ParadoxPedestalAutomation(this, this);
    private ItemStack heldItem = ItemStack.EMPTY;
    private BlockPos cachedWellPos;
    private int ticks;
    /**
     * Long.MIN_VALUE means "never": with these values isWorking is false and isReady is true until
     * the first absorption.
     */
    private long lastImpactTick = Long.MIN_VALUE;
    private long workingUntil = Long.MIN_VALUE;
    private long readyAt = Long.MIN_VALUE;
    private int impactPulse;
    private double lastAccepted;
    /**
     * Fraction absorbed but not yet moved into the container as a whole unit. It counts against
     * free space, so partial units cannot overfill the container.
     */
    private double condensedTension;

    @Override
    public void update() {
        // Client copies do no work here; their state arrives through onDataPacket.
        if (world == null || world.isRemote) return;
        ticks++;
        // ticks is not saved to NBT, so structure formation is tried on the first server tick
        // after each load or placement.
        if (ticks == 1 && DrainageNodeStructure.canForm(world, pos)) {
            DrainageNodeStructure.form(world, pos);
        }
        if (ticks == 1 || ticks % WELL_SEARCH_INTERVAL == 0) {
            cachedWellPos = findNearestWell();
        }
        pedestalAutomation.tick();
    }

    @Nullable
    private BlockPos findNearestWell() {
        List<TileRiftWell> wells = RiftWellArea.nearby(world, pos, 16, TileRiftWell.class);
        // Takes the first well the area query returns within 16 blocks, or null when it returns
        // none.
        return wells.isEmpty() ? null : wells.get(0).getPos().toImmutable();
    }

    /**
     * The chunk-loaded check comes before getTileEntity, so the lookup only touches loaded chunks.
     */
    private boolean isUsableWell(BlockPos wellPos) {
        return wellPos.distanceSq(pos) <= WELL_RANGE_SQ
                && world.isBlockLoaded(wellPos)
                && world.getTileEntity(wellPos) instanceof TileRiftWell;
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public static boolean accepts(ItemStack stack) {
        return ParadoxumContainer.isContainer(stack);
    }

    public boolean canAbsorbLeyField() {
        // A busy slot 0 means the pedestal automation currently owns the container, so absorption
        // pauses.
        return !pedestalAutomation.isSlotBusy(0) && ParadoxumContainer.isContainer(heldItem) && !ParadoxumContainer.isFull(heldItem);
    }

    public double absorbLeyField(double offered) {
        if (!canAbsorbLeyField() || offered <= 0.0D) return 0.0D;
        // Free space is capacity minus stored minus pending fraction. Example: capacity 100,
        // stored 98, tension 0.4 gives space 1.6, so an offer of 5 accepts 1.6.
        double space = Math.max(0.0D, ParadoxumContainer.getCapacity(heldItem)
                - ParadoxumContainer.getStored(heldItem)
                - condensedTension);
        double accepted = Math.min(offered, space);
        if (accepted <= 0.0D) return 0.0D;
        condensedTension += accepted;
        // The epsilon keeps a float sum such as 1.9999999999 from rounding down to 1. Continuing
        // the example, tension 2.0 gives whole 2, which is added, leaving tension 0.
        int whole = (int) Math.floor(condensedTension + 1.0E-9D);
        if (whole > 0) {
            int added = ParadoxumContainer.add(heldItem, whole);
            // Only what add reports as stored is subtracted, so any part it refuses stays pending
            // in tension.
            condensedTension = Math.max(0.0D, condensedTension - added);
        }
        lastAccepted = accepted;
        lastImpactTick = now();
        impactPulse++;
        // Starts a 15-tick working window and a 20-tick recovery point from the current world
        // time.
        activate(20);
        return accepted;
    }

    private long now() {
        return world == null ? 0L : world.getTotalWorldTime();
    }

    public boolean isWorking() {
        return now() < workingUntil;
    }

    /**
     * The phases run in order: working from the impact to workingUntil, recovering until readyAt,
     * then ready.
     */
    public boolean isRecovering() {
        return now() >= workingUntil && now() < readyAt;
    }

    public boolean isReady() {
        return now() >= readyAt;
    }

    public boolean hasUsableContainer() {
        return canAbsorbLeyField();
    }

    /**
     * Looks the well up again when the cache is empty, out of range, unloaded or no longer a rift
     * well, then compares positions.
     */
    public boolean belongsTo(BlockPos well) {
        if (cachedWellPos == null || !isUsableWell(cachedWellPos)) {
            cachedWellPos = findNearestWell();
        }
        return well.equals(cachedWellPos);
    }

    private void activate(int cooldownTicks) {
        long now = now();
        workingUntil = now + 15L;
        // The ready point is at least 15 ticks away, so recovery never ends before the working
        // window.
        readyAt = now + Math.max(15, cooldownTicks);
        markDirtyAndSync();
    }

    public long getLastImpactTick() {
        return lastImpactTick;
    }

    public int getImpactPulse() {
        return impactPulse;
    }

    public double getLastAccepted() {
        return lastAccepted;
    }

    public int getRemainingRecoveryTicks() {
        // readyAt minus now is at most the cooldown, so the int cast cannot overflow.
        return isReady() ? 0 : (int) (readyAt - now());
    }

    public BlockPos getWellPosition() {
        return cachedWellPos;
    }

    public String getModeKey() {
        // The first state that matches wins: working, then recovering, then ready if a non-full
        // container is usable, otherwise inactive.
        return "thaumicattempts.drainage.mode." + (isWorking() ? "working" : isRecovering() ? "recovering" : hasUsableContainer() ? "ready" : "inactive");
    }

    public double getContainerFillRatio() {
        int capacity = ParadoxumContainer.getCapacity(heldItem);
        // A capacity of zero or less yields 0. Otherwise the result is capped at 1, e.g. 30 of 120
        // gives 0.25.
        return capacity <= 0 ? 0.0D : Math.min(1.0D, (double) ParadoxumContainer.getStored(heldItem) / capacity);
    }

    /**
     * Arguments: translated mode, stored, capacity, last accepted to two decimals, and recovery in
     * seconds (e.g. 10 ticks gives "0.5").
     */
    public TextComponentTranslation statusText() {
        return new TextComponentTranslation("thaumicattempts.drainage.status",
                new TextComponentTranslation(getModeKey()),
                ParadoxumContainer.getStored(heldItem),
                ParadoxumContainer.getCapacity(heldItem),
                String.format(Locale.ROOT, "%.2f", lastAccepted),
                String.format(Locale.ROOT, "%.1f", getRemainingRecoveryTicks() / 20.0D));
    }

    @Override
    public String[] getIGogglesText() {
        // Goggles show nothing unless the rift network diagnostics setting is on.
        return TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS ? new String[]{statusText().getFormattedText()} : new String[0];
    }

    public boolean insertContainer(ItemStack stack) {
        // Refuses if a container is already held, automation owns the slot, or the item is not a
        // container. It stores a one-item copy, so the caller must reduce its own stack.
        if (!heldItem.isEmpty() || pedestalAutomation.isSlotBusy(0) || !accepts(stack)) return false;
        heldItem = stack.copy();
        heldItem.setCount(1);
        ParadoxumContainer.normalize(heldItem);
        condensedTension = 0.0D;
        pedestalAutomation.clearOrigin(0);
        // Clearing the cache makes the next belongsTo look up the well again.
        cachedWellPos = null;
        markDirtyAndSync();
        return true;
    }

    public ItemStack removeContainer() {
        if (heldItem.isEmpty() || pedestalAutomation.isSlotBusy(0)) return ItemStack.EMPTY;
        // Hands back the held stack itself and clears tension, so any pending fraction is dropped.
        ItemStack result = heldItem;
        heldItem = ItemStack.EMPTY;
        condensedTension = 0.0D;
        pedestalAutomation.clearOrigin(0);
        markDirtyAndSync();
        return result;
    }

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "drainage_controller", 0.0f, this::animationPredicate));
    }

    /**
     * Always loops the single "animation" clip whatever the tile's state.
     */
    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("animation", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public NBTTagCompound writeToNBT(NBTTagCompound compound) {
        super.writeToNBT(compound);
        // The item tag is written only when something is held; readFromNBT treats a missing tag as
        // empty.
        if (!heldItem.isEmpty()) compound.setTag(ITEM_TAG, heldItem.writeToNBT(new NBTTagCompound()));
        if (cachedWellPos != null) compound.setLong("WellPos", cachedWellPos.toLong());
        compound.setLong("LastImpactTick", lastImpactTick);
        compound.setLong("WorkingUntil", workingUntil);
        compound.setLong("ReadyAt", readyAt);
        compound.setDouble("LastAccepted", lastAccepted);
        compound.setInteger("ImpactPulse", impactPulse);
        compound.setDouble("CondensedTension", condensedTension);
        pedestalAutomation.writeToNBT(compound);
        return compound;
    }

    @Override
    public void readFromNBT(NBTTagCompound nbt) {
        super.readFromNBT(nbt);
        // The count is forced to 1, as it is on insert.
        heldItem = nbt.hasKey(ITEM_TAG, Constants.NBT.TAG_COMPOUND) ? new ItemStack(nbt.getCompoundTag(ITEM_TAG)) : ItemStack.EMPTY;
        if (!heldItem.isEmpty()) heldItem.setCount(1);
        // Missing timing keys fall back to the Long.MIN_VALUE "never" value, matching a new tile.
        lastImpactTick = nbt.hasKey("LastImpactTick") ? nbt.getLong("LastImpactTick") : Long.MIN_VALUE;
        workingUntil = nbt.hasKey("WorkingUntil") ? nbt.getLong("WorkingUntil") : Long.MIN_VALUE;
        readyAt = nbt.hasKey("ReadyAt") ? nbt.getLong("ReadyAt") : Long.MIN_VALUE;
        lastAccepted = Math.max(0.0D, nbt.getDouble("LastAccepted"));
        impactPulse = nbt.getInteger("ImpactPulse");
        // Tension is kept in [0, 1), since whole units are always moved into the container right
        // away.
        condensedTension = Math.max(0.0D, Math.min(0.999999999D, nbt.getDouble("CondensedTension")));
        cachedWellPos = nbt.hasKey("WellPos", Constants.NBT.TAG_LONG) ? BlockPos.fromLong(nbt.getLong("WellPos")) : null;
        pedestalAutomation.readFromNBT(nbt);
    }

    @Override
    public NBTTagCompound getUpdateTag() {
        // The update tag is the full save data, so clients get every field, including the
        // automation state.
        return writeToNBT(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity getUpdatePacket() {
        return new SPacketUpdateTileEntity(pos, 0, getUpdateTag());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        readFromNBT(packet.getNbtCompound());
    }

    private void markDirtyAndSync() {
        markDirty();
        if (world != null) {
            IBlockState s = world.getBlockState(pos);
            // Flag 3 sends a block update and syncs to clients, which fetch getUpdatePacket;
            // comparators are also told to re-read.
            world.notifyBlockUpdate(pos, s, s, 3);
            world.updateComparatorOutputLevel(pos, s.getBlock());
        }
    }

    public ParadoxPedestalAutomation getPedestalAutomation() {
        return pedestalAutomation;
    }

    @Override
    public int getAutomationSlotCount() {
        return 1;
    }

    @Override
    public ItemStack getAutomationStack(int slot) {
        return slot == 0 ? heldItem : ItemStack.EMPTY;
    }

    @Override
    public boolean canAcceptAutomatedStack(ItemStack stack) {
        return ParadoxumContainer.isContainer(stack) && !ParadoxumContainer.isFull(stack);
    }

    @Override
    public boolean isAutomatedStackComplete(ItemStack stack) {
        return ParadoxumContainer.isContainer(stack) && ParadoxumContainer.isFull(stack);
    }

    @Override
    public boolean insertAutomatedStack(int slot, ItemStack stack) {
        // Works like insertContainer for slot 0 only, without the busy check or the origin reset.
        if (slot != 0 || !heldItem.isEmpty() || !accepts(stack)) return false;
        heldItem = stack.copy();
        heldItem.setCount(1);
        ParadoxumContainer.normalize(heldItem);
        condensedTension = 0.0D;
        cachedWellPos = null;
        markDirtyAndSync();
        return true;
    }

    @Override
    public ItemStack extractAutomatedStack(int slot) {
        if (slot != 0 || heldItem.isEmpty()) return ItemStack.EMPTY;
        ItemStack result = heldItem;
        heldItem = ItemStack.EMPTY;
        condensedTension = 0.0D;
        markDirtyAndSync();
        return result;
    }

    @Override
    public Vec3d getAutomationSlotPosition(int slot) {
        // Centred on the block, 1.9375 blocks above its base (1.25 + 0.6875).
        return new Vec3d(pos.getX() + 0.5D, pos.getY() + 1.25D + 0.6875D, pos.getZ() + 0.5D);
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
    public AxisAlignedBB getRenderBoundingBox() {
        // The box reaches 17 blocks each way, one more than the well range, so rendering covers
        // the space out to the well.
        return new AxisAlignedBB(pos).grow(17.0D);
    }

    @Override
    public double getMaxRenderDistanceSquared() {
        // Renders out to 256 blocks.
        return 256.0D * 256.0D;
    }
}

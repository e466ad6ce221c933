/*
 * Moves single items between a host tile's slots and nearby eldritch pedestals as timed flights,
 * one at a time. On each server tick, tick() first completes a transfer that has flown
 * FLIGHT_TICKS. Only when nothing is in flight, the settle delay has passed and the tick matches
 * the owner's position phase does it start new work. It first sends a complete stack to an empty
 * pedestal, and otherwise pulls one acceptable item from a pedestal into an empty slot. Output
 * pedestals are claimed in a static per-world reservation map, and a claim counts only while the
 * claiming host still reports it. In-flight transfers, per-slot origins and timing are saved to
 * and restored from NBT.
 */
package alrirex.thaumicattempts.world.tile.automation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

import thaumcraft.api.blocks.BlocksTC;
import thaumcraft.common.tiles.crafting.TilePedestal;

import alrirex.thaumicattempts.integration.rift.RiftWellArea;

public final class ParadoxPedestalAutomation {
    /**
     * Passed to the area query as ceil(6.0) = 6. The squared-distance check against 36 then trims
     * the cube's corners.
     */
    public static final double SEARCH_RADIUS = 6.0D;
    /**
     * A transfer becomes due once now - startedAt >= 30.
     */
    public static final int FLIGHT_TICKS = 30;
    private static final int SEARCH_INTERVAL = 20;
    private static final int SETTLE_TICKS = 10;
    private static final double PEDESTAL_ITEM_HEIGHT = 1.5D;
    /**
     * Maps each world to a table from packed pedestal position to the owner position that claimed
     * it. The table is shared by every instance and guarded by synchronizing on this map. Weak
     * world keys let unloaded worlds be collected.
     */
    private static final Map<World, Map<Long, BlockPos>> OUTPUT_RESERVATIONS = new WeakHashMap<>();

    private final TileEntity owner;
    private final ParadoxPedestalAutomationHost host;
    private final List<Transfer> transfers = new ArrayList<>();
    /**
     * Indexed by slot: the pedestal that fed the slot's current item, or null. Kept the same
     * length as the host's slot count by ensureOriginSize.
     */
    private BlockPos[] origins = new BlockPos[0];
    /**
     * Round-robin start index, so slots take turns starting transfers.
     */
    private int nextSlot;
    /**
     * World time before which no new transfer starts. It is set to a transfer's completion time
     * plus SETTLE_TICKS.
     */
    private long nextOperationAt;

    public ParadoxPedestalAutomation(TileEntity owner, ParadoxPedestalAutomationHost host) {
        this.owner = owner;
        this.host = host;
    }

    public void tick() {
        World world = owner.getWorld();
        if (world == null || world.isRemote) {
            return;
        }

        // The host's slot count can change, so origins is resized before anything indexes it by
        // slot.
        ensureOriginSize();
        long now = world.getTotalWorldTime();
        finishTransfers(now);
        // New work starts only when nothing is in flight. A transfer that is still due keeps
        // blocking here.
        if (!transfers.isEmpty() || now < nextOperationAt) {
            return;
        }

        // Spread pedestal searches of different owners across ticks by position.
        long tickPhase = now % SEARCH_INTERVAL;
        // floorMod keeps the phase in 0..19 even for negative packed positions. For example,
        // toLong = -3 gives 17, so this owner searches only when now % 20 == 17.
        long stagger = Math.floorMod(owner.getPos().toLong(), SEARCH_INTERVAL);
        if (tickPhase != stagger) {
            return;
        }

        int slotCount = host.getAutomationSlotCount();
        if (slotCount <= 0) {
            return;
        }

        // Re-clamps nextSlot in case the slot count shrank since it was last set.
        nextSlot = Math.floorMod(nextSlot, slotCount);
        // Output pass. With 4 slots and nextSlot 2, it checks slots 2, 3, 0, 1. If slot 3 starts,
        // nextSlot becomes 0.
        for (int offset = 0; offset < slotCount; offset++) {
            int slot = (nextSlot + offset) % slotCount;
            ItemStack stack = host.getAutomationStack(slot);
            if (!stack.isEmpty() && host.isAutomatedStackComplete(stack) && startOutput(slot, now)) {
                nextSlot = (slot + 1) % slotCount;
                return;
            }
        }

        // Input pass, reached only when no output started. It fills empty slots in the same
        // rotating order.
        for (int offset = 0; offset < slotCount; offset++) {
            int slot = (nextSlot + offset) % slotCount;
            if (host.getAutomationStack(slot).isEmpty() && startInput(slot, now)) {
                nextSlot = (slot + 1) % slotCount;
                return;
            }
        }
    }

    /**
     * Counts transfers in either direction.
     */
    public boolean isSlotBusy(int slot) {
        for (Transfer transfer : transfers) {
            if (transfer.slot == slot) {
                return true;
            }
        }
        return false;
    }

    public void clearOrigin(int slot) {
        ensureOriginSize();
        // Out-of-range slots are ignored.
        if (slot >= 0 && slot < origins.length) {
            origins[slot] = null;
        }
    }

    public boolean isDestination(BlockPos pedestalPos) {
        if (pedestalPos == null) {
            return false;
        }
        for (Transfer transfer : transfers) {
            // Only outbound transfers count, because they alone head to a pedestal.
            if (!transfer.inbound && pedestalPos.equals(transfer.pedestalPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only list, but the Transfer objects and stacks in it are the live ones.
     */
    public List<Transfer> getTransfers() {
        return Collections.unmodifiableList(transfers);
    }

    /**
     * Releases every outbound reservation and spawns each carried stack one block above the
     * owner's centre. It then clears the list and removes the settle delay.
     */
    public void dropAllTransfers() {
        Vec3d dropPoint = new Vec3d(
                owner.getPos().getX() + 0.5D,
                owner.getPos().getY() + 1.0D,
                owner.getPos().getZ() + 0.5D);
        for (Transfer transfer : transfers) {
            if (!transfer.inbound) {
                release(transfer.pedestalPos);
            }
            drop(transfer.stack, dropPoint);
        }
        transfers.clear();
        nextOperationAt = 0L;
        host.onAutomationChanged();
    }

    private boolean startInput(int slot, long now) {
        // Nearest eldritch pedestal in range whose item the host accepts.
        TilePedestal pedestal = findPedestal(true, null);
        if (pedestal == null) {
            return false;
        }

        ItemStack source = pedestal.getStackInSlot(0);
        if (source.isEmpty() || !host.canAcceptAutomatedStack(source)) {
            return false;
        }

        // Takes one item from the pedestal. The count is then forced to 1, and the pedestal is
        // synced so its change is saved and seen.
        ItemStack taken = pedestal.decrStackSize(0, 1);
        if (taken.isEmpty()) {
            return false;
        }
        taken.setCount(1);
        syncPedestal(pedestal);

        BlockPos sourcePos = pedestal.getPos().toImmutable();
        transfers.add(new Transfer(slot, true, taken, sourcePos, now,
                pedestalPoint(sourcePos), host.getAutomationSlotPosition(slot)));
        host.onAutomationChanged();
        return true;
    }

    private boolean startOutput(int slot, long now) {
        // Prefers a pedestal other than the one this slot's item came from. If that is the only
        // choice, it falls back to any empty pedestal.
        BlockPos excluded = slot < origins.length ? origins[slot] : null;
        TilePedestal pedestal = findPedestal(false, excluded);
        if (pedestal == null && excluded != null) {
            pedestal = findPedestal(false, null);
        }
        // The claim is made before extraction. If another live owner holds the pedestal, the slot
        // stays untouched.
        if (pedestal == null || !reserve(pedestal.getPos())) {
            return false;
        }

        ItemStack result = host.extractAutomatedStack(slot);
        if (result.isEmpty()) {
            // Nothing was extracted, so the claim is undone.
            release(pedestal.getPos());
            return false;
        }

        BlockPos target = pedestal.getPos().toImmutable();
        transfers.add(new Transfer(slot, false, result, target, now,
                host.getAutomationSlotPosition(slot), pedestalPoint(target)));
        host.onAutomationChanged();
        return true;
    }

    /**
     * Handles at most one due transfer per call, taken in list order.
     */
    private void finishTransfers(long now) {
        // The static map is not saved with NBT, so outbound transfers restored from NBT re-claim
        // their pedestals here on every tick. A failed claim is ignored.
        for (Transfer transfer : transfers) {
            if (!transfer.inbound) {
                reserve(transfer.pedestalPos);
            }
        }
        for (int index = 0; index < transfers.size(); index++) {
            Transfer transfer = transfers.get(index);
            if (now - transfer.startedAt < FLIGHT_TICKS) {
                continue;
            }
            boolean finished = transfer.inbound ? finishInput(transfer) : finishOutput(transfer);
            if (finished) {
                transfers.remove(index);
                nextOperationAt = now + SETTLE_TICKS;
                host.onAutomationChanged();
            }
            // Returns after the first due transfer whether or not it finished, so later due
            // transfers wait for following ticks.
            return;
        }
    }

    private boolean finishInput(Transfer transfer) {
        if (host.insertAutomatedStack(transfer.slot, transfer.stack.copy())) {
            // Records where the item came from, which steers startOutput toward a different
            // pedestal later.
            origins[transfer.slot] = transfer.pedestalPos;
            return true;
        }
        // The host refused the item, so it goes back to its pedestal or is dropped there.
        return returnToPedestalOrDrop(transfer);
    }

    private boolean finishOutput(Transfer transfer) {
        // The claim is released first, so it is freed on every path below.
        release(transfer.pedestalPos);
        TilePedestal pedestal = getUsablePedestal(transfer.pedestalPos);
        if (pedestal != null && pedestal.getStackInSlot(0).isEmpty()) {
            pedestal.setInventorySlotContents(0, transfer.stack.copy());
            syncPedestal(pedestal);
            // The item left the slot, so the slot no longer has an origin.
            origins[transfer.slot] = null;
            return true;
        }

        // The pedestal is gone or occupied. The stack goes back into its slot if that slot is
        // still empty, and otherwise is dropped at the pedestal point.
        if (host.getAutomationStack(transfer.slot).isEmpty()
                && host.insertAutomatedStack(transfer.slot, transfer.stack.copy())) {
            return true;
        }

        drop(transfer.stack, transfer.end);
        return true;
    }

    private boolean returnToPedestalOrDrop(Transfer transfer) {
        TilePedestal pedestal = getUsablePedestal(transfer.pedestalPos);
        if (pedestal != null && pedestal.getStackInSlot(0).isEmpty()) {
            pedestal.setInventorySlotContents(0, transfer.stack.copy());
            syncPedestal(pedestal);
        } else {
            // For an inbound transfer, start is the point above the source pedestal.
            drop(transfer.stack, transfer.start);
        }
        return true;
    }

    @Nullable
    private TilePedestal findPedestal(boolean requireMatchingItem, @Nullable BlockPos excluded) {
        World world = owner.getWorld();
        if (world == null) {
            return null;
        }
        List<TilePedestal> candidates = new ArrayList<>();
        double radiusSq = SEARCH_RADIUS * SEARCH_RADIUS;
        for (TilePedestal pedestal : RiftWellArea.nearby(world, owner.getPos(),
                (int) Math.ceil(SEARCH_RADIUS), TilePedestal.class)) {
            // Skips pedestals outside the sphere, blocks that are not eldritch pedestals, and the
            // excluded position.
            if (pedestal.getPos().distanceSq(owner.getPos()) > radiusSq
                    || world.getBlockState(pedestal.getPos()).getBlock() != BlocksTC.pedestalEldritch
                    || excluded != null && excluded.equals(pedestal.getPos())) {
                continue;
            }

            ItemStack stack = pedestal.getStackInSlot(0);
            boolean usable = requireMatchingItem
                    ? !stack.isEmpty() && host.canAcceptAutomatedStack(stack)
                    : stack.isEmpty() && !isReservedByOther(pedestal.getPos());
            if (usable) {
                candidates.add(pedestal);
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }
        candidates.sort(Comparator
                .comparingDouble((TilePedestal pedestal) -> pedestal.getPos().distanceSq(owner.getPos()))
                .thenComparingLong(pedestal -> pedestal.getPos().toLong()));
        return candidates.get(0);
    }

    @Nullable
    private TilePedestal getUsablePedestal(BlockPos pos) {
        World world = owner.getWorld();
        if (world == null || !world.isBlockLoaded(pos)
                || world.getBlockState(pos).getBlock() != BlocksTC.pedestalEldritch) {
            return null;
        }
        TileEntity tile = world.getTileEntity(pos);
        return tile instanceof TilePedestal ? (TilePedestal) tile : null;
    }

    /**
     * Marks the pedestal for saving and sends a block update with flags 3, so listeners see its
     * new contents.
     */
    private void syncPedestal(TilePedestal pedestal) {
        pedestal.markDirty();
        World world = owner.getWorld();
        if (world != null) {
            world.notifyBlockUpdate(pedestal.getPos(), world.getBlockState(pedestal.getPos()),
                    world.getBlockState(pedestal.getPos()), 3);
        }
    }

    private void drop(ItemStack stack, Vec3d point) {
        World world = owner.getWorld();
        if (world == null || stack.isEmpty()) {
            return;
        }
        // Spawns a copy, so the caller's stack is left unchanged.
        world.spawnEntity(new EntityItem(world, point.x, point.y, point.z, stack.copy()));
    }

    /**
     * Succeeds if the pedestal is unclaimed or already ours, or if the recorded owner no longer
     * reports the claim. In that last case the stale entry is overwritten.
     */
    private boolean reserve(BlockPos pedestalPos) {
        World world = owner.getWorld();
        if (world == null) {
            return false;
        }
        synchronized (OUTPUT_RESERVATIONS) {
            Map<Long, BlockPos> reservations = OUTPUT_RESERVATIONS.computeIfAbsent(world, ignored -> new HashMap<>());
            BlockPos currentOwner = reservations.get(pedestalPos.toLong());
            if (currentOwner != null && !currentOwner.equals(owner.getPos())) {
                TileEntity tile = world.getTileEntity(currentOwner);
                // An entry only counts while its owner's tile is a host that still confirms the
                // claim.
                if (tile instanceof ParadoxPedestalAutomationHost
                        && ((ParadoxPedestalAutomationHost) tile).hasPedestalReservation(pedestalPos)) {
                    return false;
                }
            }
            reservations.put(pedestalPos.toLong(), owner.getPos().toImmutable());
            return true;
        }
    }

    private void release(BlockPos pedestalPos) {
        World world = owner.getWorld();
        if (world == null) {
            return;
        }
        synchronized (OUTPUT_RESERVATIONS) {
            Map<Long, BlockPos> reservations = OUTPUT_RESERVATIONS.get(world);
            // Removes the entry only if this owner made it, so another owner's claim is never
            // cleared.
            if (reservations != null && owner.getPos().equals(reservations.get(pedestalPos.toLong()))) {
                reservations.remove(pedestalPos.toLong());
            }
        }
    }

    /**
     * Side effect: a stale claim from an owner that no longer confirms it is removed here.
     */
    private boolean isReservedByOther(BlockPos pedestalPos) {
        World world = owner.getWorld();
        if (world == null) {
            return false;
        }
        synchronized (OUTPUT_RESERVATIONS) {
            Map<Long, BlockPos> reservations = OUTPUT_RESERVATIONS.get(world);
            if (reservations == null) {
                return false;
            }
            BlockPos currentOwner = reservations.get(pedestalPos.toLong());
            if (currentOwner == null || currentOwner.equals(owner.getPos())) {
                return false;
            }
            TileEntity tile = world.getTileEntity(currentOwner);
            if (tile instanceof ParadoxPedestalAutomationHost
                    && ((ParadoxPedestalAutomationHost) tile).hasPedestalReservation(pedestalPos)) {
                return true;
            }
            // The owner is gone or no longer confirms the claim, so the entry is dropped.
            reservations.remove(pedestalPos.toLong());
            return false;
        }
    }

    /**
     * Centre of the block, raised to item height. For example, (10, 64, -3) gives (10.5, 65.5,
     * -2.5).
     */
    private static Vec3d pedestalPoint(BlockPos pedestalPos) {
        return new Vec3d(pedestalPos.getX() + 0.5D, pedestalPos.getY() + PEDESTAL_ITEM_HEIGHT,
                pedestalPos.getZ() + 0.5D);
    }

    /**
     * Keeps the leading entries. Growing adds null origins, and shrinking drops the trailing ones.
     */
    private void ensureOriginSize() {
        int expected = host.getAutomationSlotCount();
        if (origins.length == expected) {
            return;
        }
        BlockPos[] next = new BlockPos[expected];
        System.arraycopy(origins, 0, next, 0, Math.min(origins.length, expected));
        origins = next;
    }

    /**
     * Writes origins as "Origin<index>" longs, with null slots omitted. It also writes the
     * in-flight transfers and the timing state, all inside one "PedestalAutomation" compound.
     */
    public void writeToNBT(NBTTagCompound root) {
        ensureOriginSize();
        NBTTagCompound automation = new NBTTagCompound();
        for (int index = 0; index < origins.length; index++) {
            if (origins[index] != null) {
                automation.setLong("Origin" + index, origins[index].toLong());
            }
        }

        NBTTagList list = new NBTTagList();
        for (Transfer transfer : transfers) {
            list.appendTag(transfer.writeToNBT());
        }
        automation.setTag("Transfers", list);
        automation.setInteger("NextSlot", nextSlot);
        automation.setLong("NextOperationAt", nextOperationAt);
        root.setTag("PedestalAutomation", automation);
    }

    public void readFromNBT(NBTTagCompound root) {
        ensureOriginSize();
        // All state is reset first, so a tag without the compound leaves a clean, idle automation.
        transfers.clear();
        nextSlot = 0;
        nextOperationAt = 0L;
        for (int index = 0; index < origins.length; index++) {
            origins[index] = null;
        }

        if (!root.hasKey("PedestalAutomation", Constants.NBT.TAG_COMPOUND)) {
            return;
        }
        NBTTagCompound automation = root.getCompoundTag("PedestalAutomation");
        // Math.max(1, ...) keeps floorMod from dividing by zero when the host reports no slots.
        int slotCount = Math.max(1, host.getAutomationSlotCount());
        nextSlot = Math.floorMod(automation.getInteger("NextSlot"), slotCount);
        nextOperationAt = automation.getLong("NextOperationAt");
        for (int index = 0; index < origins.length; index++) {
            if (automation.hasKey("Origin" + index, Constants.NBT.TAG_LONG)) {
                origins[index] = BlockPos.fromLong(automation.getLong("Origin" + index));
            }
        }

        NBTTagList list = automation.getTagList("Transfers", Constants.NBT.TAG_COMPOUND);
        for (int index = 0; index < list.tagCount(); index++) {
            Transfer transfer = Transfer.readFromNBT(list.getCompoundTagAt(index));
            // Transfers for slots that no longer exist are discarded.
            if (transfer != null && transfer.slot >= 0 && transfer.slot < host.getAutomationSlotCount()) {
                transfers.add(transfer);
            }
        }
    }

    /**
     * One item in flight between a slot and a pedestal. start and end are world points, and the
     * pedestal-side point is recomputed on load.
     */
    public static final class Transfer {
        private final int slot;
        private final boolean inbound;
        private final ItemStack stack;
        private final BlockPos pedestalPos;
        private final long startedAt;
        private final Vec3d start;
        private final Vec3d end;

        private Transfer(int slot, boolean inbound, ItemStack stack, BlockPos pedestalPos,
                         long startedAt, Vec3d start, Vec3d end) {
            this.slot = slot;
            this.inbound = inbound;
            this.stack = stack;
            this.pedestalPos = pedestalPos;
            this.startedAt = startedAt;
            this.start = start;
            this.end = end;
        }

        public ItemStack getStack() {
            return stack;
        }

        public int getSlot() {
            return slot;
        }

        public boolean isInbound() {
            return inbound;
        }

        public long getStartedAt() {
            return startedAt;
        }

        public Vec3d getStart() {
            return start;
        }

        public Vec3d getEnd() {
            return end;
        }

        private NBTTagCompound writeToNBT() {
            NBTTagCompound tag = new NBTTagCompound();
            tag.setInteger("Slot", slot);
            tag.setBoolean("Inbound", inbound);
            tag.setLong("Pedestal", pedestalPos.toLong());
            tag.setLong("StartedAt", startedAt);
            tag.setTag("Item", stack.writeToNBT(new NBTTagCompound()));
            writeVector(tag, "Start", start);
            writeVector(tag, "End", end);
            return tag;
        }

        /**
         * Returns null if the item is empty or the pedestal position is missing. Only the
         * slot-side point is read back. The slot index is not checked here, so the caller must
         * validate it.
         */
        @Nullable
        private static Transfer readFromNBT(NBTTagCompound tag) {
            ItemStack stack = new ItemStack(tag.getCompoundTag("Item"));
            if (stack.isEmpty() || !tag.hasKey("Pedestal", Constants.NBT.TAG_LONG)) {
                return null;
            }
            boolean inbound = tag.getBoolean("Inbound");
            BlockPos pedestal = BlockPos.fromLong(tag.getLong("Pedestal"));
            return new Transfer(tag.getInteger("Slot"), inbound, stack, pedestal,
                    tag.getLong("StartedAt"),
                    inbound ? pedestalPoint(pedestal) : readVector(tag, "Start"),
                    inbound ? readVector(tag, "End") : pedestalPoint(pedestal));
        }

        private static void writeVector(NBTTagCompound tag, String prefix, Vec3d value) {
            tag.setDouble(prefix + "X", value.x);
            tag.setDouble(prefix + "Y", value.y);
            tag.setDouble(prefix + "Z", value.z);
        }

        private static Vec3d readVector(NBTTagCompound tag, String prefix) {
            return new Vec3d(tag.getDouble(prefix + "X"), tag.getDouble(prefix + "Y"), tag.getDouble(prefix + "Z"));
        }
    }
}

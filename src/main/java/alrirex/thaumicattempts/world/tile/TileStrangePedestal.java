/*
 * Keeps one item on the pedestal and lets Paradoxum be added to it while ParadoxumContainer
 * reports it as a container that is not yet full. Every change to the held stack goes through
 * markDirtyAndSync, and its block update makes the game send getUpdatePacket. That packet carries
 * the same NBT that writeToNBT saves, and onDataPacket feeds it to readFromNBT, so saved and
 * synced state share one format.
 */
package alrirex.thaumicattempts.world.tile;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import alrirex.thaumicattempts.world.item.ParadoxumContainer;

/**
 * Holds at most one paradoxum container, which a nearby anomalous monolith fills. The model is
 * static, so no animation controller is registered.
 */
public class TileStrangePedestal extends TileEntity implements IAnimatable {
    private static final String ITEM_TAG = "HeldItem";

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Never null: ItemStack.EMPTY marks an empty pedestal.
     */
    private ItemStack heldItem = ItemStack.EMPTY;

    /**
     * Returns the live stack, not a copy, so a caller's change to it alters the pedestal without a
     * sync.
     */
    public ItemStack getHeldItem() {
        return heldItem;
    }

    public boolean canReceiveParadoxum() {
        return ParadoxumContainer.isContainer(heldItem) && !ParadoxumContainer.isFull(heldItem);
    }

    /**
     * Returns how much of the amount the container took; 0 when there is none, it is full or the
     * amount is not positive.
     */
    public int receiveParadoxumFromMonolith(TileAnomalousMonolith monolith, int amount) {
        if (amount <= 0 || !canReceiveParadoxum()) return 0;
        int added = ParadoxumContainer.add(heldItem, amount);
        // A refused or zero transfer sends no block update.
        if (added > 0) markDirtyAndSync();
        return added;
    }

    /** Stores a one-item copy, so the caller still owns and shrinks its own stack. */
    public boolean insertContainer(ItemStack stack) {
        if (!heldItem.isEmpty() || !ParadoxumContainer.isContainer(stack)) return false;
        heldItem = stack.copy();
        // A stack of 16 yields a held count of 1, while the caller's 16 stay with it to shrink.
        heldItem.setCount(1);
        ParadoxumContainer.normalize(heldItem);
        markDirtyAndSync();
        return true;
    }

    public ItemStack removeContainer() {
        ItemStack result = heldItem;
        heldItem = ItemStack.EMPTY;
        // Removing from an empty pedestal returns EMPTY and skips the sync.
        if (!result.isEmpty()) markDirtyAndSync();
        return result;
    }

    @Override
    public void registerControllers(AnimationData data) {
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public NBTTagCompound writeToNBT(NBTTagCompound compound) {
        super.writeToNBT(compound);
        // An empty pedestal writes no HeldItem key, which reads back as empty.
        if (!heldItem.isEmpty()) compound.setTag(ITEM_TAG, heldItem.writeToNBT(new NBTTagCompound()));
        return compound;
    }

    @Override
    public void readFromNBT(NBTTagCompound nbt) {
        super.readFromNBT(nbt);
        // Always replaces the old stack, so a client packet without the key clears the item there.
        heldItem = nbt.hasKey(ITEM_TAG, Constants.NBT.TAG_COMPOUND) ? new ItemStack(nbt.getCompoundTag(ITEM_TAG)) : ItemStack.EMPTY;
    }

    @Override
    public NBTTagCompound getUpdateTag() {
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
        // Without a world there is nothing to notify, so only markDirty runs.
        if (world != null) {
            IBlockState state = world.getBlockState(pos);
            // Flag 3 sends the change to clients through getUpdatePacket.
            world.notifyBlockUpdate(pos, state, state, 3);
        }
    }
}

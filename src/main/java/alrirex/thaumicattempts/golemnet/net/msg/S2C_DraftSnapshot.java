/*
 * Carries a catalog tab's draft and pending stacks to the client, each list followed by its own
 * count array, and holds the length-prefixed helpers that S2C_CatalogPage reuses. Each writer puts
 * an int length before its entries and each reader allocates from that length, so writes and reads
 * must happen in the same order. The handler passes the decoded message to the proxy's
 * handleClientPacket.
 */
package alrirex.thaumicattempts.golemnet.net.msg;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * The draft and pending stacks of one catalog tab, each with its counts. The stack helpers here
 * are shared by the other catalog messages.
 */
public class S2C_DraftSnapshot implements IMessage {
    private boolean craftTab;
    private List<ItemStack> draftStacks;
    private int[] draftCounts;
    private List<ItemStack> pendingStacks;
    private int[] pendingCounts;

    /**
     * For the network layer, which fills the fields through fromBytes.
     */
    public S2C_DraftSnapshot() {
    }

    public S2C_DraftSnapshot(boolean craftTab, List<ItemStack> draftStacks, int[] draftCounts,
                             List<ItemStack> pendingStacks, int[] pendingCounts) {
        this.craftTab = craftTab;
        this.draftStacks = draftStacks;
        this.draftCounts = draftCounts;
        this.pendingStacks = pendingStacks;
        this.pendingCounts = pendingCounts;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(craftTab);
        // Order on the wire is tab flag, draft stacks, draft counts, pending stacks, pending
        // counts; fromBytes reads in the same order.
        writeStacks(buf, draftStacks);
        writeInts(buf, draftCounts);
        writeStacks(buf, pendingStacks);
        writeInts(buf, pendingCounts);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        craftTab = buf.readBoolean();
        draftStacks = readStacks(buf);
        draftCounts = readInts(buf);
        pendingStacks = readStacks(buf);
        pendingCounts = readInts(buf);
    }

    /** A null list goes as an empty one, and null entries as empty stacks. */
    static void writeStacks(ByteBuf buf, List<ItemStack> stacks) {
        // For a list [stone, null] this writes 2, then stone, then an empty stack, so the reader
        // always finds as many entries as the length says.
        int size = stacks == null ? 0 : stacks.size();
        buf.writeInt(size);
        for (int i = 0; i < size; i++) {
            ItemStack stack = stacks.get(i);
            ByteBufUtils.writeItemStack(buf, stack == null ? ItemStack.field_190927_a : stack);
        }
    }

    /**
     * Returns a new list every time, never null; a null list sent comes back as an empty list.
     */
    static List<ItemStack> readStacks(ByteBuf buf) {
        int size = buf.readInt();
        List<ItemStack> stacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) stacks.add(ByteBufUtils.readItemStack(buf));
        return stacks;
    }

    /** A null array goes as an empty one. */
    static void writeInts(ByteBuf buf, int[] values) {
        int size = values == null ? 0 : values.length;
        buf.writeInt(size);
        for (int i = 0; i < size; i++) buf.writeInt(values[i]);
    }

    /**
     * Writing null gives length 0 and reads back as int[0]; writing {3, 5} puts 2, 3, 5 on the
     * wire and reads back as {3, 5}.
     */
    static int[] readInts(ByteBuf buf) {
        int[] values = new int[buf.readInt()];
        for (int i = 0; i < values.length; i++) values[i] = buf.readInt();
        return values;
    }

    public boolean isCraftTab() {
        return craftTab;
    }

    public List<ItemStack> getDraftStacks() {
        return draftStacks;
    }

    public int[] getDraftCounts() {
        return draftCounts;
    }

    public List<ItemStack> getPendingStacks() {
        return pendingStacks;
    }

    public int[] getPendingCounts() {
        return pendingCounts;
    }

    public static class Handler implements IMessageHandler<S2C_DraftSnapshot, IMessage> {
        @Override
        public IMessage onMessage(S2C_DraftSnapshot msg, MessageContext ctx) {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

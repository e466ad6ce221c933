/*
 * Carries one page of a catalog snapshot to the client, tagged with its tab, snapshot id, page
 * number, page total and a flag for further pages. The items and both count arrays go through the
 * length-prefixed helpers of S2C_DraftSnapshot, and the make-possible flags use the same
 * length-first layout written inline. The handler passes the decoded page to the proxy's
 * handleClientPacket, and the getters hand out the stored list and arrays themselves.
 */
package alrirex.thaumicattempts.golemnet.net.msg;

import java.util.List;

import io.netty.buffer.ByteBuf;

import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * One page of a catalog snapshot: up to 35 items with their counts, make counts and make-possible
 * flags. The page number counts from 1.
 */
public class S2C_CatalogPage implements IMessage {
    private boolean craftTab;
    private int snapshotId;
    private int pageNo1;
    private int totalPages;
    private boolean more;
    private List<ItemStack> items35;
    private int[] counts;
    private int[] makeCounts;
    private boolean[] makePossible;

    public S2C_CatalogPage() {
    }

    /**
     * The list and arrays are kept by reference, not copied, and their lengths are not checked
     * against each other or against 35.
     */
    public S2C_CatalogPage(boolean craftTab, int snapshotId, int pageNo1, int totalPages, boolean more,
                           List<ItemStack> items35, int[] counts, int[] makeCounts, boolean[] makePossible) {
        this.craftTab = craftTab;
        this.snapshotId = snapshotId;
        this.pageNo1 = pageNo1;
        this.totalPages = totalPages;
        this.more = more;
        this.items35 = items35;
        this.counts = counts;
        this.makeCounts = makeCounts;
        this.makePossible = makePossible;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(craftTab);
        buf.writeInt(snapshotId);
        buf.writeInt(pageNo1);
        buf.writeInt(totalPages);
        buf.writeBoolean(more);
        // Each helper writes a length before the values, so fromBytes can read the groups back one
        // after another without any separator.
        S2C_DraftSnapshot.writeStacks(buf, items35);
        S2C_DraftSnapshot.writeInts(buf, counts);
        S2C_DraftSnapshot.writeInts(buf, makeCounts);
        // A null array goes as an empty one.
        int size = makePossible == null ? 0 : makePossible.length;
        buf.writeInt(size);
        for (int i = 0; i < size; i++) buf.writeBoolean(makePossible[i]);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        craftTab = buf.readBoolean();
        snapshotId = buf.readInt();
        pageNo1 = buf.readInt();
        totalPages = buf.readInt();
        more = buf.readBoolean();
        items35 = S2C_DraftSnapshot.readStacks(buf);
        counts = S2C_DraftSnapshot.readInts(buf);
        makeCounts = S2C_DraftSnapshot.readInts(buf);
        // The array is sized from the sent length, so a null written on the server comes back as
        // an empty array, never null.
        makePossible = new boolean[buf.readInt()];
        for (int i = 0; i < makePossible.length; i++) makePossible[i] = buf.readBoolean();
    }

    public boolean isCraftTab() {
        return craftTab;
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public int getPageNo1() {
        return pageNo1;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean hasMore() {
        return more;
    }

    /**
     * Holds whatever the constructor was given on the sending side, but after fromBytes it is
     * always a list, possibly empty.
     */
    public List<ItemStack> getItems35() {
        return items35;
    }

    public int[] getCounts() {
        return counts;
    }

    public int[] getMakeCounts() {
        return makeCounts;
    }

    public boolean[] getMakePossible() {
        return makePossible;
    }

    public static class Handler implements IMessageHandler<S2C_CatalogPage, IMessage> {
        @Override
        public IMessage onMessage(S2C_CatalogPage msg, MessageContext ctx) {
            ThaumicAttempts.proxy.handleClientPacket(msg);
            return null;
        }
    }
}

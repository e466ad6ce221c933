package alrirex.thaumicattempts.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.item.ItemStack;

/**
 * What the client knows of the golem network catalog, kept apart for the craft tab and the other
 * tab: the draft and pending stacks, the current snapshot, the last page applied and whether the
 * screen was opened.
 */
public final class ClientCatalogCache {
    public static final int PAGE_SIZE = 35;

    private static final Tab CRAFT = new Tab();
    private static final Tab OTHER = new Tab();

    private ClientCatalogCache() {
    }

    /** Fields are written on the client thread only; readers treat them as read-only. */
    public static final class Tab {
        public List<ItemStack> draftStacks = new ArrayList<>();
        public int[] draftCounts = new int[0];
        public List<ItemStack> pendingStacks = new ArrayList<>();
        public int[] pendingCounts = new int[0];
        public int snapshotId;
        public int pageNo1;
        public int totalPages;
        public boolean hasMore;
        /** Always PAGE_SIZE long; slots past the page's items are empty. */
        public List<ItemStack> items = copyStacks(null, PAGE_SIZE);
        public int[] counts = new int[PAGE_SIZE];
        public int[] makeCounts = new int[PAGE_SIZE];
        public boolean[] makePossible = new boolean[PAGE_SIZE];
        public int size;
        public boolean last;
        public boolean guiOpened;
    }

    public static Tab tab(boolean craftTab) {
        return craftTab ? CRAFT : OTHER;
    }

    public static void setDraft(boolean craftTab, List<ItemStack> stacks, int[] counts) {
        Tab tab = tab(craftTab);
        tab.draftStacks = copyStacks(stacks, stacks == null ? 0 : stacks.size());
        tab.draftCounts = counts == null ? new int[0] : counts.clone();
    }

    public static void setPending(boolean craftTab, List<ItemStack> stacks, int[] counts) {
        Tab tab = tab(craftTab);
        tab.pendingStacks = copyStacks(stacks, stacks == null ? 0 : stacks.size());
        tab.pendingCounts = counts == null ? new int[0] : counts.clone();
    }

    /**
     * Replaces the tab's page. Items and arrays are cut or padded to 35 entries; size is the
     * caller's count of non-empty items.
     */
    public static void applyPagePacket(boolean craftTab, int snapshotId, int pageNo1, int totalPages, boolean hasMore,
                                       List<ItemStack> items35, int[] counts, int[] makeCounts, boolean[] makePossible,
                                       int size, boolean last) {
        Tab tab = tab(craftTab);
        tab.snapshotId = snapshotId;
        tab.pageNo1 = pageNo1;
        tab.totalPages = totalPages;
        tab.hasMore = hasMore;
        tab.items = copyStacks(items35, PAGE_SIZE);
        tab.counts = counts == null ? new int[PAGE_SIZE] : Arrays.copyOf(counts, PAGE_SIZE);
        tab.makeCounts = makeCounts == null ? new int[PAGE_SIZE] : Arrays.copyOf(makeCounts, PAGE_SIZE);
        tab.makePossible = makePossible == null ? new boolean[PAGE_SIZE] : Arrays.copyOf(makePossible, PAGE_SIZE);
        tab.size = size;
        tab.last = last;
    }

    public static void onSnapshotCreated(boolean craftTab, int snapshotId) {
        tab(craftTab).snapshotId = snapshotId;
    }

    public static void guiOpened(boolean craftTab) {
        tab(craftTab).guiOpened = true;
    }

    /** Copies the first length entries; missing and null entries become empty stacks. */
    private static List<ItemStack> copyStacks(List<ItemStack> stacks, int length) {
        List<ItemStack> copy = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            ItemStack stack = stacks != null && i < stacks.size() ? stacks.get(i) : null;
            copy.add(stack == null ? ItemStack.field_190927_a : stack);
        }
        return copy;
    }
}

/*
 * Saved per world, this data maps packed chunk keys to the anomaly tier and seed block of each
 * infected chunk. get() loads the data from the world's storage, or creates and registers a fresh
 * instance. The NBT form is one list named Chunks, with one compound per chunk. Tiers are stored
 * by name and seeds as packed longs, and both are rebuilt on load.
 */
package alrirex.thaumicattempts.world.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

import alrirex.thaumicattempts.api.FluxAnomalyTier;

/**
 * Per-world list of chunks infected by a flux anomaly, keyed as ChunkPos packs chunk coordinates.
 * Each entry keeps the anomaly tier and the block the infection grew from.
 */
public class TAInfectedChunksData extends WorldSavedData {
    /**
     * The name that this data is stored and looked up under in the world's storage.
     */
    private static final String KEY = "thaumicattempts_infected_chunks";

    private final Map<Long, Entry> chunks = new HashMap<Long, Entry>();

    public TAInfectedChunksData() {
        super(KEY);
    }

    /**
     * A constructor that takes a name, used when the storage creates an instance to load saved
     * data.
     */
    public TAInfectedChunksData(String name) {
        super(name);
    }

    /**
     * Every call for the same world returns the same instance, because a new one is registered
     * under KEY right after it is made.
     */
    public static TAInfectedChunksData get(World world) {
        TAInfectedChunksData data = (TAInfectedChunksData) world.getPerWorldStorage()
                .func_75742_a(TAInfectedChunksData.class, KEY);
        if (data == null) {
            data = new TAInfectedChunksData();
            world.getPerWorldStorage().func_75745_a(KEY, data);
        }
        return data;
    }

    public Set<Long> getActiveInfectedChunks() {
        // A read-only view of the live key set, so it reflects later changes, and callers cannot
        // add or remove chunks through it.
        return Collections.unmodifiableSet(chunks.keySet());
    }

    @Nullable
    public FluxAnomalyTier getTierForChunk(Long chunkKey) {
        Entry entry = chunks.get(chunkKey);
        return entry == null ? null : entry.tier;
    }

    @Nullable
    public BlockPos getSeedPositionForChunk(Long chunkKey) {
        Entry entry = chunks.get(chunkKey);
        return entry == null ? null : entry.seed;
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Clearing first makes a load replace the map instead of merging into it.
        chunks.clear();
        NBTTagList list = nbt.func_150295_c("Chunks", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            FluxAnomalyTier tier;
            try {
                tier = FluxAnomalyTier.valueOf(tag.func_74779_i("Tier"));
            } catch (IllegalArgumentException e) {
                // An unknown tier name drops the entry rather than the whole list.
                continue;
            }
            // Without a seed the entry keeps a null position.
            BlockPos seed = tag.func_150297_b("Seed", Constants.NBT.TAG_LONG) ? BlockPos.func_177969_a(tag.func_74763_f("Seed")) : null;
            // If the list holds the same chunk key twice, the later entry wins.
            chunks.put(tag.func_74763_f("Chunk"), new Entry(tier, seed));
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Map.Entry<Long, Entry> entry : chunks.entrySet()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74772_a("Chunk", entry.getKey());
            // The tier is saved by its name, not by its ordinal, so loading looks it up by name
            // again.
            tag.func_74778_a("Tier", entry.getValue().tier.name());
            // A null seed writes no Seed tag, and that entry reads back with a null seed.
            if (entry.getValue().seed != null) tag.func_74772_a("Seed", entry.getValue().seed.func_177986_g());
            list.func_74742_a(tag);
        }
        nbt.func_74782_a("Chunks", list);
        return nbt;
    }

    /**
     * An immutable pair, so an entry's tier and seed stay fixed once it is built.
     */
    private static final class Entry {
        final FluxAnomalyTier tier;
        @Nullable final BlockPos seed;

        Entry(FluxAnomalyTier tier, @Nullable BlockPos seed) {
            this.tier = tier;
            this.seed = seed;
        }
    }
}

/*
 * Persists per-world rift-well markers: contaminated positions, each with an optional rift UUID,
 * and a set of one-shot burn flags. Both are keyed by a long derived from the BlockPos. get
 * returns the instance stored under KEY, creating and registering it on first use. Mutators follow
 * each change with func_76185_a, and the two NBT methods read and write matching "Contaminated"
 * and "Burns" lists.
 */
package alrirex.thaumicattempts.integration.rift;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

public class RiftWellWorldData extends WorldSavedData {
    private static final String KEY = "thaumicattempts_rift_wells";

    private final Map<Long, UUID> contaminated = new HashMap<>();
    private final Set<Long> burns = new HashSet<>();

    public RiftWellWorldData() {
        super(KEY);
    }

    public RiftWellWorldData(String name) {
        super(name);
    }

    /**
     * Registering the new instance means later calls for the same world find it instead of
     * creating another.
     */
    public static RiftWellWorldData get(World world) {
        RiftWellWorldData data = (RiftWellWorldData) world.getPerWorldStorage()
                .func_75742_a(RiftWellWorldData.class, KEY);
        if (data == null) {
            data = new RiftWellWorldData();
            world.getPerWorldStorage().func_75745_a(KEY, data);
        }
        return data;
    }

    public boolean isContaminated(BlockPos pos) {
        return contaminated.containsKey(pos.func_177986_g());
    }

    /**
     * Returns null both for a position that is not contaminated and for one stored without a rift
     * id; isContaminated tells these apart.
     */
    public UUID rift(BlockPos pos) {
        return contaminated.get(pos.func_177986_g());
    }

    public void contaminate(BlockPos pos, UUID id) {
        contaminated.put(pos.func_177986_g(), id);
        func_76185_a();
    }

    public void clean(BlockPos pos) {
        contaminated.remove(pos.func_177986_g());
        func_76185_a();
    }

    public void burn(BlockPos pos) {
        burns.add(pos.func_177986_g());
        func_76185_a();
    }

    /**
     * Burns form a set, so burning a position twice still lets consumeBurn succeed only once.
     * Nothing is recorded as changed when no burn was present.
     */
    public boolean consumeBurn(BlockPos pos) {
        if (!burns.remove(pos.func_177986_g())) return false;
        func_76185_a();
        return true;
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt) {
        // Clearing first makes a load replace the current contents instead of merging with them.
        contaminated.clear();
        burns.clear();

        // A missing list reads as empty.
        NBTTagList list = nbt.func_150295_c("Contaminated", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound tag = list.func_150305_b(i);
            // An entry without a "Rift" id is still stored, with a null value, and so still counts
            // as contaminated.
            contaminated.put(tag.func_74763_f("Pos"),
                    tag.func_186855_b("Rift") ? tag.func_186857_a("Rift") : null);
        }

        list = nbt.func_150295_c("Burns", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            burns.add(list.func_150305_b(i).func_74763_f("Pos"));
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Map.Entry<Long, UUID> entry : contaminated.entrySet()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74772_a("Pos", entry.getKey());
            // A null id is simply omitted, and the read path turns the missing tag back into null.
            if (entry.getValue() != null) tag.func_186854_a("Rift", entry.getValue());
            list.func_74742_a(tag);
        }
        nbt.func_74782_a("Contaminated", list);

        list = new NBTTagList();
        for (long pos : burns) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74772_a("Pos", pos);
            list.func_74742_a(tag);
        }
        nbt.func_74782_a("Burns", list);
        return nbt;
    }
}

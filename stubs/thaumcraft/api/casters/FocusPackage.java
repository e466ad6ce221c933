// Stand-in for Thaumcraft's FocusPackage (thaumcraft.api.casters.FocusPackage): a cast focus: its effects, the caster and world, and an id; saved to NBT as "uid", "caster" and an "effects" list of keys.
package thaumcraft.api.casters;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;

public class FocusPackage {
    public World world;
    private EntityLivingBase caster;
    private UUID casterUUID;
    private UUID uniqueID = UUID.randomUUID();
    private final List<FocusEffect> effects = new ArrayList<>();

    public FocusPackage() {
    }

    public FocusPackage(EntityLivingBase caster) {
        initialize(caster);
    }

    public void initialize(EntityLivingBase caster) {
        this.caster = caster;
        this.world = caster.world;
        this.casterUUID = caster.getUniqueID();
    }

    public void addNode(FocusEffect effect) {
        effects.add(effect);
    }

    public FocusEffect[] getFocusEffects() {
        return effects.toArray(new FocusEffect[0]);
    }

    /** Null after deserialize until the package is initialized with a caster again. */
    public EntityLivingBase getCaster() {
        return caster;
    }

    public UUID getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(UUID id) {
        uniqueID = id;
    }

    /** Same effects and id, cast by the given caster. */
    public FocusPackage copy(EntityLivingBase caster) {
        FocusPackage copy = new FocusPackage();
        copy.deserialize(serialize());
        if (caster != null) copy.initialize(caster);
        return copy;
    }

    public NBTTagCompound serialize() {
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.setUniqueId("uid", uniqueID);
        if (casterUUID != null) nbt.setUniqueId("caster", casterUUID);
        NBTTagList list = new NBTTagList();
        for (FocusEffect effect : effects) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.setString("key", effect.getKey());
            list.appendTag(entry);
        }
        nbt.setTag("effects", list);
        return nbt;
    }

    public void deserialize(NBTTagCompound nbt) {
        uniqueID = nbt.hasUniqueId("uid") ? nbt.getUniqueId("uid") : UUID.randomUUID();
        casterUUID = nbt.hasUniqueId("caster") ? nbt.getUniqueId("caster") : null;
        effects.clear();
        NBTTagList list = nbt.getTagList("effects", 10);
        for (int i = 0; i < list.tagCount(); i++) effects.add(new FocusEffect(list.getCompoundTagAt(i).getString("key")));
    }
}

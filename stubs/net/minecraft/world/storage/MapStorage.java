// Stand-in for Minecraft's MapStorage: live WorldSavedData by name, plus saved NBT (saveAllData) that getOrLoadData
// reads back into a new instance (through its String constructor) when the live one is gone.
package net.minecraft.world.storage;

import net.minecraft.nbt.NBTTagCompound;

import java.util.HashMap;
import java.util.Map;

public class MapStorage {
    private final Map<String, WorldSavedData> loaded = new HashMap<>();
    private final Map<String, NBTTagCompound> saved = new HashMap<>();

    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> type, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null || !saved.containsKey(name)) return data;
        try {
            data = type.getConstructor(String.class).newInstance(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot load " + type.getName() + " " + name, e);
        }
        data.readFromNBT(saved.get(name).getCompoundTag("data").copy());
        loaded.put(name, data);
        return data;
    }
    public WorldSavedData getOrLoadData(Class<? extends WorldSavedData> type, String name) { return func_75742_a(type, name); }
    public void func_75745_a(String name, WorldSavedData data) { loaded.put(name, data); }
    public void setData(String name, WorldSavedData data) { func_75745_a(name, data); }

    /** Writes every dirty data to its saved NBT (as the game does on save) and clears the dirty flags. */
    public void saveAllData() {
        for (Map.Entry<String, WorldSavedData> e : loaded.entrySet()) {
            if (!e.getValue().isDirty() && saved.containsKey(e.getKey())) continue;
            NBTTagCompound root = new NBTTagCompound();
            root.setTag("data", e.getValue().writeToNBT(new NBTTagCompound()));
            saved.put(e.getKey(), root);
            e.getValue().setDirty(false);
        }
    }
    /** Drops the live instances, so the next getOrLoadData reads the saved NBT (a reload). */
    public void unloadAll() { loaded.clear(); }
}

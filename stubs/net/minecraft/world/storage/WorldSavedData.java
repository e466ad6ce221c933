// Stand-in for Minecraft's WorldSavedData: named data kept in a MapStorage, written to/read from NBT, with a dirty flag.
package net.minecraft.world.storage;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    public final String mapName;
    private boolean dirty;

    public WorldSavedData(String name) { this.mapName = name; }
    // Subclasses override either name of read/write; each falls back on the other.
    public void func_76184_a(NBTTagCompound tag) { readFromNBT(tag); }
    public void readFromNBT(NBTTagCompound tag) { func_76184_a(tag); }
    public NBTTagCompound func_189551_b(NBTTagCompound tag) { return writeToNBT(tag); }
    public NBTTagCompound writeToNBT(NBTTagCompound tag) { return func_189551_b(tag); }
    public void func_76185_a() { setDirty(true); }
    public void markDirty() { func_76185_a(); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }
}

// Stand-in for Minecraft's NBTTagList: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<>();
    private byte type = 0;

    public void func_74742_a(NBTBase tag) {
        if (type != 0 && tag.getId() != type) return; // vanilla refuses mixed types
        type = tag.getId();
        tags.add(tag);
    }
    public void appendTag(NBTBase tag) { func_74742_a(tag); }
    public int func_74745_c() { return tags.size(); }
    public int tagCount() { return func_74745_c(); }
    /**
     * An index out of range gives an empty compound here, where vanilla returns an NBTTagEnd.
     */
    public NBTBase func_179238_g(int i) { return i >= 0 && i < tags.size() ? tags.get(i) : new NBTTagCompound(); }
    public NBTBase get(int i) { return func_179238_g(i); }
    public NBTTagCompound func_150305_b(int i) { NBTBase t = get(i); return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound(); }
    public NBTTagCompound getCompoundTagAt(int i) { return func_150305_b(i); }
    public NBTBase removeTag(int i) { return tags.remove(i); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int getTagType() { return type; }

    @Override public byte getId() { return 9; }
    @Override public NBTBase copy() {
        NBTTagList c = new NBTTagList();
        for (NBTBase t : tags) c.appendTag(t.copy());
        return c;
    }
    @Override void write(DataOutput out) throws IOException {
        out.writeByte(tags.isEmpty() ? 0 : type);
        out.writeInt(tags.size());
        for (NBTBase t : tags) t.write(out);
    }
    @Override void read(DataInput in, int depth) throws IOException {
        // Throws IOException here, while vanilla throws a RuntimeException once depth passes 512.
        if (depth > 512) throw new IOException("NBT nested too deeply");
        byte id = in.readByte();
        int n = in.readInt();
        tags.clear();
        type = 0;
        for (int i = 0; i < n; i++) {
            NBTBase t = NBTBase.create(id);
            t.read(in, depth + 1);
            appendTag(t);
        }
    }
    @Override public String toString() { return tags.toString(); }
    @Override public boolean equals(Object o) { return o instanceof NBTTagList && tags.equals(((NBTTagList) o).tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}

// Stand-in for Minecraft's NBTTagCompound: named tags with typed getters (defaults when absent), type-checked hasKey and binary write/read.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps tags in insertion order and writes them in that order, where vanilla keeps a hash map.
 * Reading differs from vanilla: no size is tracked, and nesting deeper than 512 fails with
 * IOException rather than vanilla's RuntimeException. Byte, int or long array tags (types 7, 11
 * and 12) fail with IllegalArgumentException because NBTBase.create builds none of them, while
 * vanilla reads all three. toString prints the backing map, not vanilla's text form.
 */
public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    public void func_74782_a(String key, NBTBase tag) { tags.put(key, tag); }
    public void setTag(String key, NBTBase tag) { func_74782_a(key, tag); }
    public void func_74774_a(String key, byte v) { setTag(key, new NBTTagByte(v)); }
    public void setByte(String key, byte v) { func_74774_a(key, v); }
    public void func_74777_a(String key, short v) { setTag(key, new NBTTagShort(v)); }
    public void setShort(String key, short v) { func_74777_a(key, v); }
    public void func_74768_a(String key, int v) { setTag(key, new NBTTagInt(v)); }
    public void setInteger(String key, int v) { func_74768_a(key, v); }
    public void func_74772_a(String key, long v) { setTag(key, new NBTTagLong(v)); }
    public void setLong(String key, long v) { func_74772_a(key, v); }
    public void func_74776_a(String key, float v) { setTag(key, new NBTTagFloat(v)); }
    public void setFloat(String key, float v) { func_74776_a(key, v); }
    public void func_74780_a(String key, double v) { setTag(key, new NBTTagDouble(v)); }
    public void setDouble(String key, double v) { func_74780_a(key, v); }
    public void func_74778_a(String key, String v) { setTag(key, new NBTTagString(v)); }
    public void setString(String key, String v) { func_74778_a(key, v); }
    public void func_74757_a(String key, boolean v) { setByte(key, (byte) (v ? 1 : 0)); }
    public void setBoolean(String key, boolean v) { func_74757_a(key, v); }
    public void func_186854_a(String key, UUID id) { setLong(key + "Most", id.getMostSignificantBits()); setLong(key + "Least", id.getLeastSignificantBits()); }
    public void setUniqueId(String key, UUID id) { func_186854_a(key, id); }

    public byte getTagId(String key) { NBTBase t = tags.get(key); return t == null ? 0 : t.getId(); }
    public boolean func_74764_b(String key) { return tags.containsKey(key); }
    public boolean hasKey(String key) { return func_74764_b(key); }
    /** Type 99 matches any number, as in vanilla. */
    public boolean func_150297_b(String key, int type) {
        int id = getTagId(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }
    public boolean hasKey(String key, int type) { return func_150297_b(key, type); }
    public boolean func_186855_b(String key) { return hasKey(key + "Most", 99) && hasKey(key + "Least", 99); }
    public boolean hasUniqueId(String key) { return func_186855_b(key); }

    private NBTPrimitive number(String key) { NBTBase t = tags.get(key); return t instanceof NBTPrimitive ? (NBTPrimitive) t : null; }
    public byte func_74771_c(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getByte(); }
    public byte getByte(String key) { return func_74771_c(key); }
    public short getShort(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getShort(); }
    public int func_74762_e(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getInt(); }
    public int getInteger(String key) { return func_74762_e(key); }
    public long func_74763_f(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getLong(); }
    public long getLong(String key) { return func_74763_f(key); }
    public float func_74760_g(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getFloat(); }
    public float getFloat(String key) { return func_74760_g(key); }
    public double func_74769_h(String key) { NBTPrimitive n = number(key); return n == null ? 0 : n.getDouble(); }
    public double getDouble(String key) { return func_74769_h(key); }
    public boolean func_74767_n(String key) { return getByte(key) != 0; }
    public boolean getBoolean(String key) { return func_74767_n(key); }
    public String func_74779_i(String key) { NBTBase t = tags.get(key); return t instanceof NBTTagString ? ((NBTTagString) t).getString() : ""; }
    public String getString(String key) { return func_74779_i(key); }
    public NBTTagCompound func_74775_l(String key) { NBTBase t = tags.get(key); return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound(); }
    public NBTTagCompound getCompoundTag(String key) { return func_74775_l(key); }
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase t = tags.get(key);
        if (!(t instanceof NBTTagList)) return new NBTTagList();
        NBTTagList l = (NBTTagList) t;
        return l.tagCount() > 0 && l.getTagType() != type ? new NBTTagList() : l;
    }
    public NBTTagList getTagList(String key, int type) { return func_150295_c(key, type); }
    public UUID func_186857_a(String key) { return new UUID(getLong(key + "Most"), getLong(key + "Least")); }
    public UUID getUniqueId(String key) { return func_186857_a(key); }
    public NBTBase getTag(String key) { return tags.get(key); }
    public Set<String> func_150296_c() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public void func_82580_o(String key) { tags.remove(key); }
    public void removeTag(String key) { func_82580_o(key); }
    /** Copies every tag of other into this one; compounds merge recursively. */
    public void merge(NBTTagCompound other) {
        for (Map.Entry<String, NBTBase> e : other.tags.entrySet()) {
            NBTBase mine = tags.get(e.getKey());
            if (e.getValue() instanceof NBTTagCompound && mine instanceof NBTTagCompound) ((NBTTagCompound) mine).merge((NBTTagCompound) e.getValue());
            else setTag(e.getKey(), e.getValue().copy());
        }
    }

    @Override public byte getId() { return 10; }
    @Override public NBTTagCompound copy() {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) c.setTag(e.getKey(), e.getValue().copy());
        return c;
    }
    @Override void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
    @Override void read(DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deeply");
        tags.clear();
        for (byte id; (id = in.readByte()) != 0; ) {
            String key = in.readUTF();
            NBTBase t = NBTBase.create(id);
            t.read(in, depth + 1);
            tags.put(key, t);
        }
    }
    @Override public String toString() { return tags.toString(); }
    @Override public boolean equals(Object o) { return o instanceof NBTTagCompound && tags.equals(((NBTTagCompound) o).tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}

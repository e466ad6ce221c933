// Stand-in for Minecraft's NBTBase: a tag with a type id (same numbers as Forge's Constants.NBT), deep copy and binary write/read;
// tags are equal when their type and value are.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public abstract byte getId();
    public abstract NBTBase copy();
    abstract void write(DataOutput out) throws IOException;
    abstract void read(DataInput in, int depth) throws IOException;

    static NBTBase create(byte id) {
        switch (id) {
            case 1: return new NBTTagByte((byte) 0);
            case 2: return new NBTTagShort((short) 0);
            case 3: return new NBTTagInt(0);
            case 4: return new NBTTagLong(0);
            case 5: return new NBTTagFloat(0);
            case 6: return new NBTTagDouble(0);
            case 8: return new NBTTagString("");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            default: throw new IllegalArgumentException("Unsupported NBT tag type " + id);
        }
    }
    @Override public boolean equals(Object o) { return o instanceof NBTBase && toString().equals(o.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}

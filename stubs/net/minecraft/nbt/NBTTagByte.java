// Stand-in for Minecraft's NBTTagByte: one byte value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Prints as the value followed by its type id, unlike vanilla's value with a b suffix.
 */
public class NBTTagByte extends NBTPrimitive {
    private byte data;

    public NBTTagByte(byte data) { this.data = data; }
    @Override public byte getId() { return 1; }
    @Override public NBTBase copy() { return new NBTTagByte(data); }
    @Override void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override void read(DataInput in, int depth) throws IOException { data = in.readByte(); }
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

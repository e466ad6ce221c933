// Stand-in for Minecraft's NBTTagInt: one int value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTPrimitive {
    private int data;

    public NBTTagInt(int data) { this.data = data; }
    @Override public byte getId() { return 3; }
    @Override public NBTBase copy() { return new NBTTagInt(data); }
    @Override void write(DataOutput out) throws IOException { out.writeInt(data); }
    /**
     * Ignores depth and counts no size, while vanilla charges each read to an NBTSizeTracker.
     */
    @Override void read(DataInput in, int depth) throws IOException { data = in.readInt(); }
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

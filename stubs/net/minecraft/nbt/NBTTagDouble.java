// Stand-in for Minecraft's NBTTagDouble: one double value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTPrimitive {
    private double data;

    public NBTTagDouble(double data) { this.data = data; }
    @Override public byte getId() { return 6; }
    @Override public NBTBase copy() { return new NBTTagDouble(data); }
    @Override void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override void read(DataInput in, int depth) throws IOException { data = in.readDouble(); }
    /**
     * Truncates toward zero, so -1.5 gives -1; vanilla floors it to -2.
     */
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

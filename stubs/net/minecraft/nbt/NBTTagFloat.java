// Stand-in for Minecraft's NBTTagFloat: one float value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTPrimitive {
    private float data;

    public NBTTagFloat(float data) { this.data = data; }
    @Override public byte getId() { return 5; }
    @Override public NBTBase copy() { return new NBTTagFloat(data); }
    @Override void write(DataOutput out) throws IOException { out.writeFloat(data); }
    /**
     * Ignores depth and counts no size, while vanilla charges each read to an NBTSizeTracker.
     */
    @Override void read(DataInput in, int depth) throws IOException { data = in.readFloat(); }
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

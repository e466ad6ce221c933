// Stand-in for Minecraft's NBTTagLong: one long value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTPrimitive {
    private long data;

    public NBTTagLong(long data) { this.data = data; }
    @Override public byte getId() { return 4; }
    @Override public NBTBase copy() { return new NBTTagLong(data); }
    @Override void write(DataOutput out) throws IOException { out.writeLong(data); }
    /**
     * Ignores depth and counts no size, while vanilla charges each read to an NBTSizeTracker.
     */
    @Override void read(DataInput in, int depth) throws IOException { data = in.readLong(); }
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

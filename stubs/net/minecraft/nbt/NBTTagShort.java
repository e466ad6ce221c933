// Stand-in for Minecraft's NBTTagShort: one short value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTPrimitive {
    private short data;

    public NBTTagShort(short data) { this.data = data; }
    @Override public byte getId() { return 2; }
    @Override public NBTBase copy() { return new NBTTagShort(data); }
    @Override void write(DataOutput out) throws IOException { out.writeShort(data); }
    /**
     * Ignores depth and counts no size, while vanilla charges each read to an NBTSizeTracker.
     */
    @Override void read(DataInput in, int depth) throws IOException { data = in.readShort(); }
    @Override public long getLong() { return (long) data; }
    @Override public double getDouble() { return data; }
}

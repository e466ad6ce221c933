// Stand-in for Minecraft's NBTTagString: one string value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private String data;

    public NBTTagString(String data) { this.data = data; }
    public String getString() { return data; }
    @Override public byte getId() { return 8; }
    @Override public NBTBase copy() { return new NBTTagString(data); }
    @Override void write(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override void read(DataInput in, int depth) throws IOException { data = in.readUTF(); }
    /**
     * Wraps the text in quotes without escaping inner quotes or backslashes, as vanilla does.
     */
    @Override public String toString() { return "\"" + data + "\""; }
}

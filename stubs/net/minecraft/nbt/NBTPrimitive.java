// Stand-in for Minecraft's NBTPrimitive: a numeric tag readable as any number type.
package net.minecraft.nbt;

public abstract class NBTPrimitive extends NBTBase {
    public abstract long getLong();
    public abstract double getDouble();
    public int getInt() { return (int) getLong(); }
    public short getShort() { return (short) getLong(); }
    public byte getByte() { return (byte) getLong(); }
    public float getFloat() { return (float) getDouble(); }
    @Override public String toString() { return (getId() < 5 ? String.valueOf(getLong()) : String.valueOf(getDouble())) + getId(); }
}

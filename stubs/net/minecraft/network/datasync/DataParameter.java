// Stand-in for Minecraft's DataParameter: the key of one entity data entry.
package net.minecraft.network.datasync;

public final class DataParameter<T> {
    private final int id;
    private final DataSerializer<T> serializer;

    public DataParameter(int id, DataSerializer<T> serializer) { this.id = id; this.serializer = serializer; }
    public int getId() { return id; }
    public DataSerializer<T> getSerializer() { return serializer; }
}

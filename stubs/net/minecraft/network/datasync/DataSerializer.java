// Stand-in for Minecraft's DataSerializer: the value type of a synced entity data entry, and how it is written for clients.
package net.minecraft.network.datasync;

import io.netty.buffer.ByteBuf;

public interface DataSerializer<T> {
    default DataParameter<T> createKey(int id) { return new DataParameter<>(id, this); }
    void write(ByteBuf buf, T value);
    T read(ByteBuf buf);
}

// Stand-in for Minecraft's DataSerializer: the value type of a synced entity data entry (values are held, not sent).
package net.minecraft.network.datasync;

public interface DataSerializer<T> {
    default DataParameter<T> createKey(int id) { return new DataParameter<>(id, this); }
}

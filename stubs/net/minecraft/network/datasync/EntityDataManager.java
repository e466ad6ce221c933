// Stand-in for Minecraft's EntityDataManager: per-entity values keyed by DataParameter, registered once with a default;
// createKey numbers the keys per entity class (following superclasses, as vanilla does). writeEntries/readEntries carry
// every entry (id, then the value in its serializer's form) from a server entity to its client copy.
package net.minecraft.network.datasync;

import io.netty.buffer.ByteBuf;
import net.minecraft.entity.Entity;

import java.util.HashMap;
import java.util.Map;

public class EntityDataManager {
    private static final Map<Class<? extends Entity>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Integer, DataParameter<?>> keys = new HashMap<>();
    private boolean dirty;

    public EntityDataManager(Entity entity) { this.entity = entity; }

    public static synchronized <T> DataParameter<T> func_187226_a(Class<? extends Entity> type, DataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = type; c != null && Entity.class.isAssignableFrom(c); c = c.getSuperclass()) {
            Integer n = NEXT_ID.get(c);
            if (n != null) { id = n; break; }
        }
        // There is no upper bound here, while vanilla refuses ids above 254.
        NEXT_ID.put(type, id + 1);
        return serializer.createKey(id);
    }

    public <T> void func_187214_a(DataParameter<T> key, T value) {
        if (values.containsKey(key.getId())) throw new IllegalArgumentException("Duplicate id value for " + key.getId() + " in " + entity.getClass());
        values.put(key.getId(), value);
        keys.put(key.getId(), key);
    }
    @SuppressWarnings("unchecked")
    public <T> T func_187225_a(DataParameter<T> key) {
        if (!values.containsKey(key.getId())) throw new IllegalArgumentException("Unregistered data parameter " + key.getId() + " in " + entity.getClass());
        return (T) values.get(key.getId());
    }
    public <T> void func_187227_b(DataParameter<T> key, T value) {
        // Marks dirty even when the value is unchanged, while vanilla stores and flags only a
        // value that differs.
        func_187225_a(key);
        values.put(key.getId(), value);
        dirty = true;
    }
    public boolean isDirty() { return dirty; }

    @SuppressWarnings("unchecked")
    public void writeEntries(ByteBuf buf) {
        // Starts with a count of entries, while vanilla's stream tags each entry with its
        // serializer id and ends with 255.
        buf.writeByte(keys.size());
        for (DataParameter<?> key : keys.values()) {
            buf.writeByte(key.getId());
            ((DataSerializer<Object>) key.getSerializer()).write(buf, values.get(key.getId()));
        }
    }
    public void readEntries(ByteBuf buf) {
        for (int n = buf.readUnsignedByte(); n > 0; n--) {
            DataParameter<?> key = keys.get((int) buf.readUnsignedByte());
            values.put(key.getId(), key.getSerializer().read(buf));
        }
    }
}

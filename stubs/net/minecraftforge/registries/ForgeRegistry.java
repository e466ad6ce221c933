// Stand-in for Forge's ForgeRegistry (net.minecraftforge.registries.ForgeRegistry): a name-ordered map; an entry needs
// a registry name, and a name taken by another object is refused.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
    private final Class<V> type;
    /**
     * Entries keep registration order and get no integer ids, unlike Forge's registry, which
     * numbers each entry.
     */
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<ResourceLocation, V>();

    public ForgeRegistry(Class<V> type) {
        this.type = type;
    }

    public Class<V> getRegistrySuperType() {
        return type;
    }

    public synchronized void register(V value) {
        ResourceLocation name = value.getRegistryName();
        if (name == null) throw new IllegalArgumentException("No registry name set for " + value);
        V old = entries.get(name);
        if (old != null && old != value) throw new IllegalArgumentException("The name " + name + " has been registered twice");
        entries.put(name, value);
    }

    @SafeVarargs
    public final void registerAll(V... values) {
        for (V value : values) register(value);
    }

    public synchronized boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    public synchronized V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableCollection(entries.values());
    }
}

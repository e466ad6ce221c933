// Stand-in for Minecraft's PropertyEnum: a block-state property over the values of an IStringSerializable enum.
package net.minecraft.block.properties;

import net.minecraft.util.IStringSerializable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class PropertyEnum<T extends Enum<T> & IStringSerializable> implements IProperty<T> {
    private final String name;
    private final Class<T> type;
    private final Collection<T> values;

    /**
     * Unlike Minecraft, which rejects property names outside its allowed pattern and enums whose
     * values share a name, this stub checks neither.
     */
    protected PropertyEnum(String name, Class<T> type, Collection<T> values) { this.name = name; this.type = type; this.values = Collections.unmodifiableCollection(values); }
    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> func_177709_a(String name, Class<T> type) {
        return new PropertyEnum<>(name, type, Arrays.asList(type.getEnumConstants()));
    }
    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> create(String name, Class<T> type) { return func_177709_a(name, type); }

    @Override public String getName() { return name; }
    @Override public Collection<T> getAllowedValues() { return values; }
    @Override public Class<T> getValueClass() { return type; }
    @Override public String getName(T value) { return value.getName(); }
    @Override public String toString() { return name; }
}

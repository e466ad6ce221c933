// Stand-in for Minecraft's IStringSerializable: enum values that name themselves (property values).
package net.minecraft.util;

public interface IStringSerializable {
    /** Implementers override either name; each falls back on the other. */
    default String func_176610_l() { return getName(); }
    default String getName() { return func_176610_l(); }
}

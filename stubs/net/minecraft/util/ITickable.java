// Stand-in for Minecraft's ITickable: tiles the world ticks (update()) once per World.tick().
package net.minecraft.util;

public interface ITickable {
    /** Implementers override either name; each falls back on the other. */
    default void func_73660_a() { update(); }
    default void update() { func_73660_a(); }
}

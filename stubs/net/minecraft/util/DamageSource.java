// Stand-in for Minecraft's DamageSource: a named damage type with the flags the mod sets.
package net.minecraft.util;

public class DamageSource {
    public static final DamageSource field_76376_m = new DamageSource("magic");
    private final String type;
    private boolean absolute;

    public DamageSource(String type) { this.type = type; }
    public DamageSource setDamageIsAbsolute() { absolute = true; return this; }
    public boolean isDamageAbsolute() { return absolute; }
    @Override public String toString() { return type; }
}

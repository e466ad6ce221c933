// Stand-in for Minecraft's SharedMonsterAttributes: the attributes the mod names.
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;

public final class SharedMonsterAttributes {
    public static final IAttribute field_111267_a = attribute("generic.maxHealth", 20.0D);
    public static final IAttribute field_111263_d = attribute("generic.movementSpeed", 0.7D);

    private SharedMonsterAttributes() {}
    /**
     * These attributes have no minimum or maximum, unlike Minecraft's ranged ones.
     */
    private static IAttribute attribute(String name, double value) {
        return new IAttribute() {
            @Override public String getName() { return name; }
            @Override public double getDefaultValue() { return value; }
        };
    }
}

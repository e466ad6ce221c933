// Stand-in for Minecraft's IAttributeInstance: an entity's value of one attribute (base value only; no modifiers).
package net.minecraft.entity.ai.attributes;

public interface IAttributeInstance {
    void func_111128_a(double value);
    double getAttributeValue();
}

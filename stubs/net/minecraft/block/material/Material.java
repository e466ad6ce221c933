// Stand-in for Minecraft's Material: the block materials the mod and the stand-ins name, with solidity and replaceability.
package net.minecraft.block.material;

public class Material {
    public static final Material AIR = new Material(false, true);
    public static final Material field_151576_e = new Material(true, false);
    public static final Material ROCK = field_151576_e;
    public static final Material field_151573_f = new Material(true, false);
    public static final Material IRON = field_151573_f;
    public static final Material field_175972_I = new Material(true, false);
    public static final Material BARRIER = field_175972_I;
    private final boolean solid, replaceable;

    public Material(boolean solid, boolean replaceable) { this.solid = solid; this.replaceable = replaceable; }
    public boolean blocksMovement() { return solid; }
    /** The stand-in has no fluids. */
    public boolean isLiquid() { return false; }
    public boolean isReplaceable() { return replaceable; }
}

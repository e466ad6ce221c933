// Stand-in for Minecraft's SoundType: a block's sound group (sounds do nothing here).
package net.minecraft.block;

public class SoundType {
    public static final SoundType field_185851_d = new SoundType("stone");
    public static final SoundType STONE = field_185851_d;
    public static final SoundType GLASS = new SoundType("glass");
    private final String name;

    public SoundType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}

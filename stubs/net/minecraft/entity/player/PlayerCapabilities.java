// Stand-in for Minecraft's PlayerCapabilities: creative mode and the right to edit the world.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    public boolean field_75098_d, isCreativeMode, allowEdit = true;

    public void setCreativeMode(boolean creative) { field_75098_d = isCreativeMode = creative; }
}

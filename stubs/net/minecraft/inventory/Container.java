// Stand-in for Minecraft's Container: a player's open inventory screen; syncing changes does nothing here.
package net.minecraft.inventory;

public class Container {
    public void func_75142_b() {}
}

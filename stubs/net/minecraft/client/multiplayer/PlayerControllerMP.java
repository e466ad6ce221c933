// Stand-in for Minecraft's PlayerControllerMP (net.minecraft.client.multiplayer.PlayerControllerMP): only the
// block reach, survival's 4.5 unless set.
package net.minecraft.client.multiplayer;

public class PlayerControllerMP {
    public float reach = 4.5F;

    public float func_78757_d() {
        return reach;
    }
}

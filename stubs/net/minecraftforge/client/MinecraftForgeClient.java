// Stand-in for Forge's MinecraftForgeClient (net.minecraftforge.client.MinecraftForgeClient): the current render
// pass, 0 unless a caller sets another.
package net.minecraftforge.client;

public class MinecraftForgeClient {
    public static int renderPass;

    public static int getRenderPass() {
        return renderPass;
    }
}

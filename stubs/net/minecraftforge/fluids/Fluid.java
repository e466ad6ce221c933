// Stand-in for Forge's Fluid (net.minecraftforge.fluids.Fluid): a named fluid with its still and flowing textures.
package net.minecraftforge.fluids;

import net.minecraft.util.ResourceLocation;

public class Fluid {
    private final String name;
    private final ResourceLocation still, flowing;

    public Fluid(String name, ResourceLocation still, ResourceLocation flowing) {
        this.name = name;
        this.still = still;
        this.flowing = flowing;
    }

    public String getName() {
        return name;
    }

    public ResourceLocation getStill() {
        return still;
    }

}

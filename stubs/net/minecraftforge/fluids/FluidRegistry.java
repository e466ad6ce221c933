// Stand-in for Forge's FluidRegistry (net.minecraftforge.fluids.FluidRegistry): fluids by name.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;

public class FluidRegistry {
    private static final Map<String, Fluid> FLUIDS = new HashMap<String, Fluid>();

    public static Fluid getFluid(String name) {
        return FLUIDS.get(name);
    }
}

// Stand-in for FML's Loader (net.minecraftforge.fml.common.Loader): answers isModLoaded from LOADED, which the launcher
// and tests change. The stood-in mods count as loaded; Thaumic Augmentation only once "thaumicaugmentation" is added.
package net.minecraftforge.fml.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Loader {
    public static final Set<String> LOADED = new HashSet<String>(Arrays.asList("thaumcraft", "baubles", "geckolib3"));

    public static boolean isModLoaded(String modid) {
        return LOADED.contains(modid);
    }
}

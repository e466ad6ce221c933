/*
 * Forge config for the mod, holding one diagnostics switch that is off unless set.
 */
package alrirex.thaumicattempts.config;

import net.minecraftforge.common.config.Config;

@Config(modid = "thaumicattempts")
public class TAConfig {
    @Config.Comment("Shows the rift network's status chat lines and goggles text.")
    public static boolean ENABLE_RIFT_NETWORK_DIAGNOSTICS = false;
}

// Stand-in for FML's FMLInitializationEvent (net.minecraftforge.fml.common.event.FMLInitializationEvent): the init lifecycle event the launcher hands to @Mod.EventHandler methods.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}

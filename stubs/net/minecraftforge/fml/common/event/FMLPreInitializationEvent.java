// Stand-in for FML's FMLPreInitializationEvent (net.minecraftforge.fml.common.event.FMLPreInitializationEvent): the pre-init lifecycle event the launcher hands to @Mod.EventHandler methods.
package net.minecraftforge.fml.common.event;

public class FMLPreInitializationEvent {
}

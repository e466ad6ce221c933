// Stand-in for FML's FMLPostInitializationEvent (net.minecraftforge.fml.common.event.FMLPostInitializationEvent): the post-init lifecycle event the launcher hands to @Mod.EventHandler methods.
package net.minecraftforge.fml.common.event;

public class FMLPostInitializationEvent {
}

// Stand-in for Minecraft's GameSettings (net.minecraft.client.settings.GameSettings): the options holder; it has
// no options until the mod reads one.
package net.minecraft.client.settings;

public class GameSettings {
}

// Stand-in for Thaumcraft's IGogglesDisplayExtended (thaumcraft.api.items.IGogglesDisplayExtended): a block that shows extra lines of text to a player wearing goggles.
package thaumcraft.api.items;

public interface IGogglesDisplayExtended {
    String[] getIGogglesText();
}

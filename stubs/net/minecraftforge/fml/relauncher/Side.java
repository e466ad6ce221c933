// Stand-in for FML's Side (net.minecraftforge.fml.relauncher.Side): the two sides of the game.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT, SERVER
}

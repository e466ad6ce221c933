// Stand-in for Minecraft's NetworkManager: the connection a packet came through (no behaviour here).
package net.minecraft.network;

public class NetworkManager {}

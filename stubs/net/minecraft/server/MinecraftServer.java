// Stand-in for Minecraft's MinecraftServer: the worlds by dimension, the player list and the map storage shared by all dimensions.
package net.minecraft.server;

import net.minecraft.server.management.PlayerList;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;

import java.util.Map;
import java.util.TreeMap;

public class MinecraftServer {
    private final Map<Integer, WorldServer> worlds = new TreeMap<>();
    private final PlayerList playerList = new PlayerList();
    private final MapStorage sharedStorage = new MapStorage();

    public void addWorld(WorldServer world) { worlds.put(world.field_73011_w.getDimension(), world); }
    public WorldServer getWorld(int dimension) { return worlds.get(dimension); }
    public PlayerList func_184103_al() { return playerList; }
    public MapStorage getSharedStorage() { return sharedStorage; }
    /** Ticks every world once. */
    public void tick() { for (WorldServer w : worlds.values()) w.tick(); }
}

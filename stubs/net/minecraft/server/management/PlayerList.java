// Stand-in for Minecraft's PlayerList: the connected players and the view distance (in chunks).
package net.minecraft.server.management;

import net.minecraft.entity.player.EntityPlayerMP;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final List<EntityPlayerMP> players = new ArrayList<>();
    private final int viewDistance = 10;

    public List<EntityPlayerMP> getPlayers() { return players; }
    public int func_72395_o() { return viewDistance; }
}

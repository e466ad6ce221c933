// Stand-in for Minecraft's PlayerList: the connected players, their login (posting FML's login event) and the view
// distance (in chunks).
package net.minecraft.server.management;

import net.minecraft.entity.player.EntityPlayerMP;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final List<EntityPlayerMP> players = new ArrayList<>();
    private final int viewDistance = 10;

    public int func_72395_o() { return viewDistance; }
    /** A player joins: listed, then FML's login event. */
    public void playerLoggedIn(EntityPlayerMP player) {
        players.add(player);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent(player));
    }
}

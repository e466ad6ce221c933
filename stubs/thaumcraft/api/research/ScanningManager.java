// Stand-in for Thaumcraft's ScanningManager (thaumcraft.api.research.ScanningManager): the registered scannable things; a scan gives the player each matching thing's research.
package thaumcraft.api.research;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;

public class ScanningManager {
    private static final List<IScanThing> things = new ArrayList<>();

    public static void addScannableThing(IScanThing thing) {
        things.add(thing);
    }

    /**
     * Every matching thing whose research the player lacks (or that gives none) adds its research
     * and gets onSuccess. Returns whether anything was scanned.
     */
    public static boolean scanTheThing(EntityPlayer player, Object object) {
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
        if (knowledge == null || object == null) return false;
        boolean scanned = false;
        for (IScanThing thing : new ArrayList<>(things)) {
            if (!thing.checkThing(player, object)) continue;
            String key = thing.getResearchKey(player, object);
            if (key != null && !key.isEmpty()) {
                if (knowledge.isResearchKnown(key)) continue;
                knowledge.addResearch(key);
            }
            thing.onSuccess(player, object);
            scanned = true;
        }
        return scanned;
    }
}

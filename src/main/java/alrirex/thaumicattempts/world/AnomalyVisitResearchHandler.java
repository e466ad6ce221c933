/*
 * On every 20th qualifying tick of a server-side player, grants up to three visit research keys,
 * one each for an archive, a well and a monolith block found near the player. Each key is granted
 * only once. Before scanning, any old-style key the player holds is carried over to its new key.
 * All state lives in the player's Thaumcraft knowledge capability, which is synced back to the
 * player only when something was added.
 */
package alrirex.thaumicattempts.world;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;

import alrirex.thaumicattempts.init.TABlocks;

@Mod.EventBusSubscriber(modid = "thaumicattempts")
public final class AnomalyVisitResearchHandler {
    public static final String VISITED_ARCHIVE = "m_ta_visited_anomaly_archive";
    public static final String VISITED_LABORATORY = "m_ta_visited_anomaly_laboratory";
    public static final String VISITED_MONOLITH = "m_ta_visited_anomaly_monolith";
    private static final String LEGACY_VISITED_ARCHIVE = "f_ta_visited_anomaly_archive";
    private static final String LEGACY_VISITED_LABORATORY = "f_ta_visited_anomaly_laboratory";
    private static final String LEGACY_VISITED_MONOLITH = "f_ta_visited_anomaly_monolith";
    private static final int CHECK_INTERVAL = 20;
    private static final int VISIT_RADIUS = 4;
    /**
     * Squared radius, 16, so positions can be tested against it without taking a square root.
     */
    private static final double VISIT_RADIUS_SQ = VISIT_RADIUS * VISIT_RADIUS;

    private AnomalyVisitResearchHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) return;
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;
        // Throttles the block scan to once per CHECK_INTERVAL ticks, counted by field_70173_aa.
        if ((event.player.field_70173_aa % CHECK_INTERVAL) != 0) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
        if (knowledge == null) return;
        // Migration runs before the need flags are read, so a key carried over here already counts
        // as known. Each `|=` still calls the method, so all three migrations run.
        boolean changed = migrateLegacyVisit(knowledge, LEGACY_VISITED_ARCHIVE, VISITED_ARCHIVE);
        changed |= migrateLegacyVisit(knowledge, LEGACY_VISITED_LABORATORY, VISITED_LABORATORY);
        changed |= migrateLegacyVisit(knowledge, LEGACY_VISITED_MONOLITH, VISITED_MONOLITH);
        boolean needsArchive = !knowledge.isResearchKnown(VISITED_ARCHIVE);
        boolean needsLaboratory = !knowledge.isResearchKnown(VISITED_LABORATORY);
        boolean needsMonolith = !knowledge.isResearchKnown(VISITED_MONOLITH);
        // Skips the scan when nothing is missing, but still syncs any key that migration just
        // added.
        if (!needsArchive && !needsLaboratory && !needsMonolith) {
            if (changed) knowledge.sync(player);
            return;
        }

        BlockPos center = player.func_180425_c();
        BlockPos min = center.func_177982_a(-VISIT_RADIUS, -VISIT_RADIUS, -VISIT_RADIUS);
        BlockPos max = center.func_177982_a(VISIT_RADIUS, VISIT_RADIUS, VISIT_RADIUS);
        // Walks the box from -4 to +4 on each axis around the player. Positions beyond
        // VISIT_RADIUS_SQ are skipped, which trims the box to a sphere.
        for (BlockPos pos : BlockPos.func_177975_b(min, max)) {
            if (player.func_174831_c(pos) > VISIT_RADIUS_SQ) continue;
            Block block = player.field_70170_p.func_180495_p(pos).func_177230_c();
            // The else-if chain checks only block kinds still needed. Clearing a flag after its
            // grant makes later blocks of the same kind be ignored.
            if (needsArchive && block == TABlocks.ANOMALY_ARCHIVE) {
                changed |= knowledge.addResearch(VISITED_ARCHIVE);
                needsArchive = false;
            } else if (needsLaboratory && block == TABlocks.ANOMALY_WELL) {
                changed |= knowledge.addResearch(VISITED_LABORATORY);
                needsLaboratory = false;
            } else if (needsMonolith && block == TABlocks.ANOMALOUS_MONOLITH) {
                changed |= knowledge.addResearch(VISITED_MONOLITH);
                needsMonolith = false;
            }
            // Stops the scan early once all three keys are known.
            if (!needsArchive && !needsLaboratory && !needsMonolith) break;
        }
        if (changed) knowledge.sync(player);
    }

    /**
     * Grants the new key only when the old key is known and the new one is not, and reports
     * whether addResearch changed anything. The old key is left in place.
     */
    private static boolean migrateLegacyVisit(IPlayerKnowledge knowledge, String legacyKey, String milestoneKey) {
        if (knowledge.isResearchKnown(milestoneKey) || !knowledge.isResearchKnown(legacyKey)) return false;
        return knowledge.addResearch(milestoneKey);
    }
}

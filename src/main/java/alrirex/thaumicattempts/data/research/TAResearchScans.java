/*
 * Registers Thaumcraft scan targets for the mod: plain block and item matches that award fixed
 * research keys, plus two custom targets. The archive target awards its info key on the first
 * scan. Once that key is known, each later archive scan becomes a deciphering attempt that grants
 * Paradox Theory and puts the archive tile on cooldown. The well target also accepts looks that
 * hit the well's model bounds rather than its block, as long as no solid hit lies nearer.
 */
package alrirex.thaumicattempts.data.research;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;

import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.api.research.IScanThing;
import thaumcraft.api.research.ScanBlock;
import thaumcraft.api.research.ScanItem;
import thaumcraft.api.research.ScanningManager;

import alrirex.thaumicattempts.data.TAResearch;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.block.BlockAnomalyWell;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

public final class TAResearchScans {
    /**
     * Research keys awarded by scans; knowing the archive key also decides whether later archive
     * scans become deciphering attempts.
     */
    public static final String ARCHIVE_INFO = "!TA_ANOMALY_ARCHIVE_INFO";
    public static final String LABORATORY_INFO = "!TA_ANOMALY_LABORATORY_INFO";
    public static final String MONOLITH_INFO = "!TA_ANOMALY_MONOLITH_INFO";

    /**
     * Archive fact keys that nothing here registers; they are only exposed through
     * getLegacyArchiveFacts.
     */
    public static final String ARCHIVE_NAVIGATION = "f_ta_archive_navigation";
    public static final String ARCHIVE_ALCHEMY = "f_ta_archive_alchemy";
    public static final String ARCHIVE_TRANSMUTATION = "f_ta_archive_transmutation";
    public static final String ARCHIVE_CREATION = "f_ta_archive_creation";

    public static final String SCANNED_NAVIGATION_PEARL = "!TA_NAVIGATION_PEARL_SCAN";
    public static final String SCANNED_NAVIGATION_STAR = "!TA_NAVIGATION_STAR_SCAN";
    public static final String SCANNED_CRIMSON_RITES = "!TA_CRIMSON_RITES_SCAN";
    public static final String SCANNED_TWISTED_CURIOSITY = "!TA_TWISTED_CURIOSITY_SCAN";
    public static final String SCANNED_ELDRITCH_CURIOSITY = "!TA_ELDRITCH_CURIOSITY_SCAN";
    public static final String SCANNED_ANCIENT_CURIOSITY = "!TA_ANCIENT_CURIOSITY_SCAN";
    public static final String SCANNED_STORAGE_BELL = "!TA_STORAGE_BELL_SCAN";
    public static final String SCANNED_GOLEM_SEAL = "!TA_GOLEM_SEAL_SCAN";

    private static final String[] ARCHIVE_FACTS = {
            ARCHIVE_NAVIGATION,
            ARCHIVE_ALCHEMY,
            ARCHIVE_TRANSMUTATION,
            ARCHIVE_CREATION
    };

    private TAResearchScans() {
    }

    /**
     * Returns a copy, so callers cannot reorder or overwrite the shared array.
     */
    public static String[] getLegacyArchiveFacts() {
        return ARCHIVE_FACTS.clone();
    }

    public static void register() {
        ScanningManager.addScannableThing(new ArchiveScan());
        ScanningManager.addScannableThing(new WellScan());
        // The monolith and the strange pedestal both award the same MONOLITH_INFO key.
        ScanningManager.addScannableThing(new ScanBlock(MONOLITH_INFO, TABlocks.ANOMALOUS_MONOLITH));
        ScanningManager.addScannableThing(new ScanBlock(MONOLITH_INFO, TABlocks.STRANGE_PEDESTAL));

        // Short.MAX_VALUE is Forge's wildcard metadata value, set here for the pearl and the seals
        // instead of a fixed variant.
        ScanningManager.addScannableThing(new ScanItem(SCANNED_NAVIGATION_PEARL,
                new ItemStack(ItemsTC.primordialPearl, 1, Short.MAX_VALUE)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_NAVIGATION_STAR,
                new ItemStack(Items.NETHER_STAR)));
        // The curio entries differ only in metadata, each value pairing one curio variant with its
        // own scan key.
        ScanningManager.addScannableThing(new ScanItem(SCANNED_CRIMSON_RITES,
                new ItemStack(ItemsTC.curio, 1, 6)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_TWISTED_CURIOSITY,
                new ItemStack(ItemsTC.curio, 1, 5)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_ELDRITCH_CURIOSITY,
                new ItemStack(ItemsTC.curio, 1, 2)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_ANCIENT_CURIOSITY,
                new ItemStack(ItemsTC.curio, 1, 3)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_STORAGE_BELL,
                new ItemStack(ModBlocksItems.STORAGE_BELL)));
        ScanningManager.addScannableThing(new ScanItem(SCANNED_GOLEM_SEAL,
                new ItemStack(ItemsTC.seals, 1, Short.MAX_VALUE)));
    }

    /**
     * Scan target for the anomaly archive block that handles both the one-time info scan and
     * repeated deciphering scans. The two maps hold, per player UUID, the key that getResearchKey
     * issued on the server and the world tick it was issued in; onSuccess consumes them.
     */
    private static final class ArchiveScan implements IScanThing {
        /**
         * 7200 ticks is six minutes at 20 ticks per second, passed to the tile as its deciphering
         * cooldown.
         */
        private static final long COOLDOWN_TICKS = 7200L;
        private final ScanBlock archiveBlock = new ScanBlock(TABlocks.ANOMALY_ARCHIVE);
        // Research key handed out on the server, remembered for the tick it was issued in
        private final Map<UUID, String> pendingResearch = new HashMap<>();
        private final Map<UUID, Long> pendingResearchTick = new HashMap<>();

        /**
         * Before ARCHIVE_INFO is known, any archive block passes. Afterwards the archive tile must
         * show no visible bone and report a ready decipher cycle.
         */
        @Override
        public boolean checkThing(EntityPlayer player, Object object) {
            if (!archiveBlock.checkThing(player, object)) return false;
            IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
            if (knowledge == null) return false;
            if (!knowledge.isResearchKnown(ARCHIVE_INFO)) return true;

            TileAnomalyArchive tile = getArchive(player, object);
            return tile != null && !tile.hasAnyVisibleBone() && tile.isDecipherCycleReady();
        }

        @Override
        public String getResearchKey(EntityPlayer player, Object object) {
            IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
            if (!player.world.isRemote) {
                String pending = pendingResearch.get(player.getUniqueID());
                Long pendingTick = pendingResearchTick.get(player.getUniqueID());
                // A key issued earlier in the same world tick is returned again unchanged, so
                // repeated calls within one tick agree even if ARCHIVE_INFO was learned in
                // between.
                if (pending != null && pendingTick != null
                        && pendingTick == player.world.getTotalWorldTime()) {
                    return pending;
                }
                // Entries from an earlier tick are stale and are dropped before a fresh decision.
                pendingResearch.remove(player.getUniqueID());
                pendingResearchTick.remove(player.getUniqueID());
            }
            // With the info key known, this returns null rather than a key; the deciphering reward
            // comes from onSuccess instead.
            if (knowledge != null && knowledge.isResearchKnown(ARCHIVE_INFO)) return null;
            // Only the server records the issued key; the client returns ARCHIVE_INFO without
            // storing anything.
            if (!player.world.isRemote) {
                pendingResearch.put(player.getUniqueID(), ARCHIVE_INFO);
                pendingResearchTick.put(player.getUniqueID(), player.world.getTotalWorldTime());
            }
            return ARCHIVE_INFO;
        }

        @Override
        public void onSuccess(EntityPlayer player, Object object) {
            // Removing consumes the pending entry, so each issued key affects at most one
            // onSuccess call. If ARCHIVE_INFO was issued, this success is the first-time info scan
            // and no deciphering happens. A null key falls through to deciphering.
            String researchKey = pendingResearch.remove(player.getUniqueID());
            pendingResearchTick.remove(player.getUniqueID());
            if (ARCHIVE_INFO.equals(researchKey)) return;

            TileAnomalyArchive tile = getArchive(player, object);
            // A missing tile or an active cooldown only sends the cooldown status message.
            if (tile == null || tile.isDecipheringOnCooldown()) {
                sendStatus(player, "thaumicattempts.archive_scan.cooldown");
                return;
            }
            // A failed claim returns silently, with no message and no reward.
            if (!tile.claimDecipherCycle()) return;

            // The cooldown starts and the success message is sent only when grantParadoxTheory
            // reports success.
            if (TAResearch.grantParadoxTheory(player, 1)) {
                tile.startDecipheringCooldown(COOLDOWN_TICKS);
                sendStatus(player, "thaumicattempts.archive_scan.success");
            }
        }

        /**
         * Takes the position from a ray trace or a block position. For any other object it traces
         * the player's own look up to 16 blocks and uses a block hit. Returns null when no
         * position is found or the tile there is not an archive.
         */
        private static TileAnomalyArchive getArchive(EntityPlayer player, Object object) {
            BlockPos pos = null;
            if (object instanceof RayTraceResult) pos = ((RayTraceResult) object).getBlockPos();
            else if (object instanceof BlockPos) pos = (BlockPos) object;
            if (pos == null) {
                RayTraceResult trace = player.rayTrace(16.0D, 1.0F);
                if (trace != null && trace.typeOfHit == RayTraceResult.Type.BLOCK) {
                    pos = trace.getBlockPos();
                }
            }
            if (pos == null) return null;
            TileEntity te = player.world.getTileEntity(pos);
            return te instanceof TileAnomalyArchive ? (TileAnomalyArchive) te : null;
        }

        private static void sendStatus(EntityPlayer player, String key) {
            player.sendStatusMessage(new TextComponentTranslation(key), true);
        }
    }

    /**
     * Scan target for the anomaly well that always awards LABORATORY_INFO and does nothing extra
     * on success.
     */
    private static final class WellScan implements IScanThing {
        private static final double SCAN_DISTANCE = 16.0D;
        private final ScanBlock centreBlock = new ScanBlock(LABORATORY_INFO, TABlocks.ANOMALY_WELL);

        @Override
        public boolean checkThing(EntityPlayer player, Object object) {
            // A direct match on the well block passes at once, without the model test.
            if (centreBlock.checkThing(player, object)) return true;
            // Only ray traces and block positions go on to the model test; any other object, a
            // null player or a player without a world fails.
            if (!(object instanceof RayTraceResult) && !(object instanceof BlockPos)) return false;
            if (player == null || player.world == null) return false;

            Vec3d start = player.getPositionEyes(1.0F);
            Vec3d end = start.add(player.getLookVec().scale(SCAN_DISTANCE));
            // Sets the limit for a model hit. For a trace that hit something, it is the squared
            // distance to that hit; otherwise it is 16 squared, 256. A BlockPos carries no hit
            // point, so it always gets 256.
            double nearestSolidHitSq = getSolidHitDistanceSq(start, object);

            // The well's model reaches past its block, so test the look ray against the model bounds
            for (TileEntity tile : player.world.loadedTileEntityList) {
                if (!(tile instanceof TileAnomalyWell)) continue;
                // Walks every loaded tile entity but skips wells more than 16 blocks (256 squared)
                // from the player's block position.
                if (tile.getPos().distanceSq(player.getPosition()) > (SCAN_DISTANCE * SCAN_DISTANCE)) continue;

                RayTraceResult modelHit = BlockAnomalyWell.getModelBounds(tile.getPos()).calculateIntercept(start, end);
                if (modelHit == null || modelHit.hitVec == null) continue;
                // The 0.01 slack lets a model face that touches the solid hit count. Example: a
                // trace hit at 5 blocks gives 25; a model hit at 4.99 gives about 24.9, which is
                // at most 25.01 and passes. A model hit at 6 gives 36 and fails, so a well behind
                // a wall does not match.
                if (start.squareDistanceTo(modelHit.hitVec) <= nearestSolidHitSq + 0.01D) return true;
            }

            return false;
        }

        @Override
        public String getResearchKey(EntityPlayer player, Object object) {
            return LABORATORY_INFO;
        }

        @Override
        public void onSuccess(EntityPlayer player, Object object) {
        }

        /**
         * Only a trace that hit something (not MISS) and has a hit vector limits the range;
         * anything else falls back to the full scan distance.
         */
        private static double getSolidHitDistanceSq(Vec3d start, Object object) {
            if (object instanceof RayTraceResult) {
                RayTraceResult trace = (RayTraceResult) object;
                if (trace.typeOfHit != RayTraceResult.Type.MISS && trace.hitVec != null) {
                    return start.squareDistanceTo(trace.hitVec);
                }
            }
            return SCAN_DISTANCE * SCAN_DISTANCE;
        }
    }
}

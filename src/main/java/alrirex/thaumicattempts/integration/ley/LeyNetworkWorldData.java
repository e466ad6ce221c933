/*
 * Keeps a persistent map of needle nodes, keyed by the long returned from func_177986_g on each
 * needle position, and records which rift well each needle feeds. Needles refresh their node
 * through heartbeatNeedle, which stores output, rift control and the time last seen.
 * linkNeedleToWell checks both endpoints in the world before storing a link and a visual sector.
 * collectAtWell then sums power only from linked needles that are loaded, control a rift and sent
 * a heartbeat within 40 ticks, and it drops nodes whose block no longer holds a needle. The NBT
 * methods write and rebuild the same map, so only the fields they name outlive a reload.
 */
package alrirex.thaumicattempts.integration.ley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/**
 * Persistent store of needle nodes and their links to rift wells; link data is kept per needle.
 */
public final class LeyNetworkWorldData extends WorldSavedData {

    /**
     * get loads and registers the data under this key, so a world saved under a different key
     * would not find its stored needles.
     */
    private static final String KEY = "thaumicattempts_ley_network_v1";
    /**
     * Sector indices run from 0 to 7 and each maps to one bit of Flow.activeSectorMask, so this
     * count must stay at or below 32 to fit the int mask.
     */
    public static final int VISUAL_SECTORS_PER_WELL = 8;
    /**
     * A needle counts in collectAtWell only if its last heartbeat is at most this many ticks old;
     * findJunctionNeedleAnchor uses its own 60-tick window instead.
     */
    private static final long HEARTBEAT_TIMEOUT_TICKS = 40L;

    /**
     * NEEDLE_MISSING is also returned for null positions and for a needle and well given at the
     * same position.
     */
    public enum LinkResult { LINKED, ALREADY_LINKED, NEEDLE_MISSING, NEEDLE_INACTIVE, WELL_MISSING, ENDPOINT_UNLOADED }

    /**
     * A null wellPos together with a wellSector of -1 marks a needle with no link; unlinkNeedle,
     * unlinkWell and readFromNBT's defaults all restore this pair.
     */
    private static final class NeedleNode {
        private final BlockPos pos;
        private double output;
        private boolean controlsRift;
        /**
         * World time of the last heartbeat, compared against the current time to judge whether the
         * needle is still reporting.
         */
        private long seenAt;
        private BlockPos wellPos;
        private int wellSector = -1;

        private NeedleNode(BlockPos pos) { this.pos = pos; }
    }

    public static final class Flow {
        public final double energyPerSecond;
        /**
         * Counts links whose needle is unloaded, or loaded with a needle tile, whether or not it
         * produced power.
         */
        public final int linkedNeedles;
        public final int activeNeedles;
        /** One bit per visual sector that has at least one active needle. */
        public final int activeSectorMask;
        private Flow(double energyPerSecond, int linkedNeedles, int activeNeedles, int activeSectorMask) {
            this.energyPerSecond = energyPerSecond;
            this.linkedNeedles = linkedNeedles;
            this.activeNeedles = activeNeedles;
            this.activeSectorMask = activeSectorMask;
        }
    }

    /**
     * One node per block position, since the key is derived only from the position.
     */
    private final Map<Long, NeedleNode> needles = new HashMap<>();

    public LeyNetworkWorldData() { super(KEY); }
    public LeyNetworkWorldData(String name) { super(name); }

    /**
     * The first call creates an empty instance and registers it under KEY, so later calls for the
     * same world return that same object.
     */
    public static LeyNetworkWorldData get(World world) {
        LeyNetworkWorldData data = (LeyNetworkWorldData) world.getPerWorldStorage()
                .func_75742_a(LeyNetworkWorldData.class, KEY);
        if (data == null) {
            data = new LeyNetworkWorldData();
            world.getPerWorldStorage().func_75745_a(KEY, data);
        }
        return data;
    }

    /**
     * Creates the node on a needle's first heartbeat. seenAt is refreshed on every call, but only
     * a new node, an output change beyond 1e-6 or a flip of controlsRift counts as a change.
     */
    public void heartbeatNeedle(World world, BlockPos pos, double output, boolean controlsRift) {
        long key = pos.func_177986_g();
        NeedleNode node = needles.get(key);
        boolean changed = false;
        if (node == null) {
            node = new NeedleNode(pos.func_185334_h());
            needles.put(key, node);
            changed = true;
        }
        double normalized = Math.max(0.0, output);
        // For example, a move from 5.0 to 5.0000005 is inside the tolerance and does not count as
        // a change, though the new value is still stored.
        if (Math.abs(node.output - normalized) > 1.0e-6) changed = true;
        if (node.controlsRift != controlsRift) changed = true;
        node.output = normalized;
        node.controlsRift = controlsRift;
        node.seenAt = world.func_82737_E();
        if (changed) this.func_76185_a();
    }

    /** Picks the recently seen rift-controlling needle in the junction's chunk with the highest output,
     *  the one nearest to the junction on ties; a loaded needle must hold a captured rift. */
    @Nullable
    public BlockPos findJunctionNeedleAnchor(World world, LeyTopology.Junction junction) {
        NeedleNode best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        long now = world.func_82737_E();
        for (NeedleNode node : needles.values()) {
            // Chunk coordinates come from an arithmetic shift, so x = -1 gives chunk -1; the test
            // matches the junction's chunk exactly.
            if (!node.controlsRift
                    || now - node.seenAt > 60L
                    || (node.pos.func_177958_n() >> 4) != junction.chunkX
                    || (node.pos.func_177952_p() >> 4) != junction.chunkZ) {
                continue;
            }
            // Only loaded needles are checked against their tile, so an unloaded needle qualifies
            // on its stored record alone.
            if (world.func_175667_e(node.pos)) {
                TileEntity tile = world.func_175625_s(node.pos);
                if (!(tile instanceof TileOtherworldNeedle)
                        || !((TileOtherworldNeedle) tile).hasCapturedRift()) continue;
            }
            // The needle's own Y is used as the target height, so only horizontal distance to the
            // junction block decides ties.
            double distance = node.pos.func_177954_c(junction.blockX, node.pos.func_177956_o(),
                    junction.blockZ);
            // && binds tighter than ||, so distance breaks a tie only when the outputs are exactly
            // equal.
            if (best == null || node.output > best.output
                    || node.output == best.output && distance < bestDistance) {
                best = node;
                bestDistance = distance;
            }
        }
        return best == null ? null : best.pos;
    }

    public void removeNeedle(BlockPos pos) {
        if (needles.remove(pos.func_177986_g()) != null) this.func_76185_a();
    }

    public LinkResult linkNeedleToWell(World world, BlockPos needlePos, BlockPos wellPos) {
        // Order matters: positions and loading are checked before any tile is read, and the needle
        // is checked before the well.
        if (needlePos == null || wellPos == null || needlePos.equals(wellPos))
            return LinkResult.NEEDLE_MISSING;
        if (!world.func_175667_e(needlePos) || !world.func_175667_e(wellPos))
            return LinkResult.ENDPOINT_UNLOADED;
        TileEntity needleTile = world.func_175625_s(needlePos);
        if (!(needleTile instanceof TileOtherworldNeedle)) return LinkResult.NEEDLE_MISSING;
        if (((TileOtherworldNeedle) needleTile).getCapturedRift() == null)
            return LinkResult.NEEDLE_INACTIVE;
        if (!(world.func_175625_s(wellPos) instanceof TileRiftWell)) return LinkResult.WELL_MISSING;

        // A needle that has not sent a heartbeat yet gets a node with controlsRift false, so it
        // will not count as active until its first heartbeat.
        NeedleNode node = needles.computeIfAbsent(needlePos.func_177986_g(),
                ignored -> new NeedleNode(needlePos.func_185334_h()));
        // Linking to the same well again keeps the existing sector; a link to a different well is
        // replaced.
        if (wellPos.equals(node.wellPos)) return LinkResult.ALREADY_LINKED;

        // Spread the needles linked to this well over its visual sectors: start at a sector derived
        // from both positions and take the least loaded one, ignoring this needle's own assignment.
        int[] sectorLoad = new int[VISUAL_SECTORS_PER_WELL];
        // Only other needles already on this well with an in-range sector add to the load, so
        // relinking never counts the needle's own old slot.
        for (NeedleNode candidate : needles.values()) {
            if (candidate != node && wellPos.equals(candidate.wellPos)
                    && candidate.wellSector >= 0
                    && candidate.wellSector < sectorLoad.length) {
                sectorLoad[candidate.wellSector]++;
            }
        }
        // The cast keeps the low 32 bits of the mixed keys, and floorMod keeps a negative result
        // in range; for example, -3 becomes 5.
        int start = Math.floorMod((int) (needlePos.func_177986_g()
                ^ wellPos.func_177986_g() ^ (needlePos.func_177986_g() >>> 32)),
                sectorLoad.length);
        int sector = start;
        // The scan walks the sectors in wrap order from start, and strict < keeps the first
        // least-loaded one. With all loads at zero and start 5, sector 5 is chosen; if sector 5
        // holds one needle and sector 6 none, sector 6 wins.
        for (int offset = 1; offset < sectorLoad.length; offset++) {
            int candidate = (start + offset) % sectorLoad.length;
            if (sectorLoad[candidate] < sectorLoad[sector]) sector = candidate;
        }
        node.wellPos = wellPos.func_185334_h();
        node.wellSector = sector;
        this.func_76185_a();
        return LinkResult.LINKED;
    }

    public boolean unlinkNeedle(BlockPos needlePos) {
        NeedleNode node = needlePos == null ? null : needles.get(needlePos.func_177986_g());
        // An unknown or already unlinked needle changes nothing and returns false.
        if (node == null || node.wellPos == null) return false;
        node.wellPos = null;
        node.wellSector = -1;
        this.func_76185_a();
        return true;
    }

    /**
     * Clears every link to this well while keeping the needle nodes themselves.
     */
    public void unlinkWell(BlockPos wellPos) {
        boolean changed = false;
        for (NeedleNode node : needles.values()) {
            if (!wellPos.equals(node.wellPos)) continue;
            node.wellPos = null;
            node.wellSector = -1;
            changed = true;
        }
        if (changed) this.func_76185_a();
    }

    @Nullable
    public BlockPos getLinkedWell(BlockPos needlePos) {
        NeedleNode node = needlePos == null ? null : needles.get(needlePos.func_177986_g());
        return node == null ? null : node.wellPos;
    }

    public Flow collectAtWell(World world, BlockPos wellPos) {
        double total = 0.0;
        int configured = 0;
        int active = 0;
        int activeSectorMask = 0;
        boolean changed = false;
        long now = world.func_82737_E();
        Iterator<NeedleNode> iterator = needles.values().iterator();
        while (iterator.hasNext()) {
            NeedleNode node = iterator.next();
            if (!wellPos.equals(node.wellPos)) continue;
            TileOtherworldNeedle needle = null;
            boolean loaded = world.func_175667_e(node.pos);
            if (loaded) {
                TileEntity tile = world.func_175625_s(node.pos);
                // A loaded position whose block is no longer a needle loses its node. Removing
                // through the iterator avoids a ConcurrentModificationException on the map.
                if (!(tile instanceof TileOtherworldNeedle)) { iterator.remove(); changed = true; continue; }
                needle = (TileOtherworldNeedle) tile;
            }
            // Unloaded needles still count as configured, though they cannot add power.
            configured++;
            if (!loaded || needle == null || !node.controlsRift
                    || now - node.seenAt > HEARTBEAT_TIMEOUT_TICKS) continue;
            // collectTransmission is called only on active needles, and a non-positive result does
            // not count the needle as active.
            double power = needle.collectTransmission();
            if (power <= 0.0) continue;
            total += power;
            active++;
            // Each active sector sets its bit; sector 3, for example, sets bit value 8.
            if (node.wellSector >= 0 && node.wellSector < VISUAL_SECTORS_PER_WELL)
                activeSectorMask |= 1 << node.wellSector;
        }
        if (changed) this.func_76185_a();
        return new Flow(total, configured, active, activeSectorMask);
    }

    @Override
    public void func_76184_a(NBTTagCompound tag) {
        // Clearing first keeps nodes from an earlier state from surviving a reload.
        needles.clear();
        // Entries of other types than compound are not read.
        NBTTagList list = tag.func_150295_c("Needles", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            BlockPos pos = BlockPos.func_177969_a(entry.func_74763_f("Pos"));
            NeedleNode node = new NeedleNode(pos);
            // Output is clamped again on load, so a negative stored value reads back as zero.
            node.output = Math.max(0.0, entry.func_74769_h("Output"));
            node.controlsRift = entry.func_74767_n("ControlsRift");
            node.seenAt = entry.func_74763_f("SeenAt");
            // Well is read only if stored as a long, WellSector only as an int;
            // otherwise they fall back to unlinked defaults.
            node.wellPos = entry.func_150297_b("Well", Constants.NBT.TAG_LONG)
                    ? BlockPos.func_177969_a(entry.func_74763_f("Well")) : null;
            node.wellSector = entry.func_150297_b("WellSector", Constants.NBT.TAG_INT)
                    ? entry.func_74762_e("WellSector") : -1;
            needles.put(pos.func_177986_g(), node);
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound tag) {
        NBTTagList list = new NBTTagList();
        for (NeedleNode node : needles.values()) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74772_a("Pos", node.pos.func_177986_g());
            entry.func_74780_a("Output", node.output);
            entry.func_74757_a("ControlsRift", node.controlsRift);
            entry.func_74772_a("SeenAt", node.seenAt);
            // Link fields are written only for linked needles, and they match the unlinked
            // defaults readFromNBT falls back to.
            if (node.wellPos != null) {
                entry.func_74772_a("Well", node.wellPos.func_177986_g());
                entry.func_74768_a("WellSector", node.wellSector);
            }
            list.func_74742_a(entry);
        }
        tag.func_74782_a("Needles", list);
        return tag;
    }
}

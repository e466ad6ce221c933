/*
 * Keeps a grid of anomaly cells, each 32×32 chunks, per dimension, and saves it as world data. On
 * a server every dimension shares one instance, held in the overworld's map storage. Passive ticks
 * and aura activity add instability to a cell. While a cell holds a resource anomaly, its
 * instability goes to its eight neighbours instead, weighted by direction. Calls record when an
 * anomaly spawns or ends, and ending a resource anomaly starts the cell's recovery. Each change
 * calls markDirty so the game writes the new state through writeToNBT.
 */
package alrirex.thaumicattempts.world.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagLong;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;
import net.minecraftforge.common.util.Constants;

import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.world.AnomalyCellMath;

public final class TAAnomalyCellData extends WorldSavedData {
    /**
     * get loads and registers the data under this key, so a different key would not find data
     * already saved under this one.
     */
    private static final String DATA_NAME = "thaumicattempts_anomaly_cells";
    /**
     * One cell spans 32 chunks, which is 512 blocks along each axis.
     */
    public static final int CELL_SIZE_CHUNKS = 32;

    /**
     * Cells are created lazily by getOrCreate and are never removed from this map.
     */
    private final Map<CellKey, Cell> cells = new HashMap<CellKey, Cell>();
    /**
     * Holds the last natural-spawn tick for each dimension id. A dimension with no entry is always
     * allowed to spawn.
     */
    private final Map<Integer, Long> lastNaturalSpawn = new HashMap<Integer, Long>();

    /** Check if natural spawn is allowed in dimension (global cooldown per dimension) */
    public boolean canSpawnNaturally(int dim, long tick, long interval) {
        // Example: with last = 1000 and interval = 6000, tick 6999 gives 5999 and returns false,
        // while tick 7000 returns true.
        Long last = lastNaturalSpawn.get(dim);
        return last == null || tick - last >= interval;
    }

    /** Record natural spawn time for dimension */
    public void recordNaturalSpawn(int dim, long tick) {
        lastNaturalSpawn.put(dim, tick);
        markDirty();
    }

    public TAAnomalyCellData() {
        super(DATA_NAME);
    }

    /**
     * Map storage builds the instance through this single-String constructor when it loads saved
     * data.
     */
    public TAAnomalyCellData(String name) {
        super(name);
    }

    /**
     * On a server the overworld (dimension 0) is used when it is available, so every dimension
     * reads and writes one instance. The cells store their own dimension. Otherwise the given
     * world's storage is used.
     */
    public static TAAnomalyCellData get(World world) {
        World storageWorld = world;
        if (world instanceof WorldServer) {
            MinecraftServer server = world.getMinecraftServer();
            if (server != null) {
                WorldServer overworld = server.getWorld(0);
                if (overworld != null) {
                    storageWorld = overworld;
                }
            }
        }

        MapStorage storage = storageWorld.getMapStorage();
        // getOrLoadData returns null when nothing is saved yet. setData then registers the new
        // instance so later calls and saves see it.
        TAAnomalyCellData data = (TAAnomalyCellData) storage.getOrLoadData(TAAnomalyCellData.class, DATA_NAME);
        if (data == null) {
            data = new TAAnomalyCellData();
            storage.setData(DATA_NAME, data);
        }
        return data;
    }

    /**
     * floorDiv rounds toward negative infinity: chunk 31 maps to cell 0, 32 to 1, and -1 to -1.
     * Plain division would put -1 in cell 0.
     */
    public static int cellCoordinateForChunk(int chunkCoordinate) {
        return Math.floorDiv(chunkCoordinate, CELL_SIZE_CHUNKS);
    }

    public Cell getCellForChunk(int dimension, int chunkX, int chunkZ) {
        return getOrCreate(dimension, cellCoordinateForChunk(chunkX), cellCoordinateForChunk(chunkZ));
    }

    public void setNeedlePresent(int dimension, BlockPos pos, boolean present) {
        // Shifting right by 4 turns a block coordinate into a chunk coordinate, and the arithmetic
        // shift rounds negatives down.
        int cellX = cellCoordinateForChunk(pos.getX() >> 4);
        int cellZ = cellCoordinateForChunk(pos.getZ() >> 4);
        // A removal looks the cell up without creating it, so clearing a needle never adds an
        // empty cell.
        Cell cell = present ? getOrCreate(dimension, cellX, cellZ) : getIfPresent(dimension, cellX, cellZ);
        if (cell == null) return;

        // Needles are stored as packed BlockPos longs. Set add and remove report whether anything
        // changed, so a duplicate add or an absent removal leaves the data clean.
        boolean changed = present ? cell.needles.add(pos.toLong()) : cell.needles.remove(pos.toLong());
        if (changed) {
            markDirty();
        }
    }

    public Cell getOrCreate(int dimension, int cellX, int cellZ) {
        CellKey key = new CellKey(dimension, cellX, cellZ);
        Cell cell = cells.get(key);
        if (cell == null) {
            cell = new Cell(dimension, cellX, cellZ);
            cells.put(key, cell);
            // A new cell is marked dirty so it is written even before it gains any state.
            markDirty();
        }
        return cell;
    }

    @Nullable
    public Cell getIfPresent(int dimension, int cellX, int cellZ) {
        return cells.get(new CellKey(dimension, cellX, cellZ));
    }

    public Collection<Cell> getCells() {
        // Returns a copy, so callers can keep iterating while methods such as routeInstability add
        // neighbour cells to the map.
        return new ArrayList<Cell>(cells.values());
    }

    public void addPassive(int dimension, int cellX, int cellZ, double totalFlux, long ticks, long now) {
        Cell cell = getOrCreate(dimension, cellX, cellZ);
        // Needles scale the passive amount: 0 keeps all of it, 1 keeps 2/3, 2 keeps 1/3, and 3 or
        // more keep none because getNeedleCount caps at 3. The jitter depends only on the cell and
        // its cycle, so it stays the same within a cycle.
        double amount = AnomalyCellMath.passiveForTicks(totalFlux, jitter(cell), ticks) * (3 - cell.getNeedleCount()) / 3.0;
        routeInstability(cell, amount, now);
    }

    public void addAuraActivity(int dimension, int chunkX, int chunkZ, double visDrained, double fluxCreated, long worldTime) {
        if (visDrained <= 0.0D && fluxCreated <= 0.0D) return;

        Cell cell = getCellForChunk(dimension, chunkX, chunkZ);
        // A recovering cell ignores activity completely, and its bonus window is not rolled over.
        if (cell.isRecovering(worldTime)) return;

        // Budgets run in 1200-tick windows. For example, worldTime 2500 falls in window 2.
        // bonusWindow starts at Long.MIN_VALUE, which no window index can equal, so the first call
        // always resets.
        long window = Math.floorDiv(worldTime, 1200L);
        if (cell.bonusWindow != window) {
            cell.bonusWindow = window;
            cell.visBonusUsed = 0.0D;
            cell.fluxBonusUsed = 0.0D;
        }

        // Each bonus is the smaller of what is left in the window's budget and the activity times
        // its rate. Negative inputs are clamped to zero.
        double visBonus = Math.min(
                Math.max(0.0D, AnomalyCellMath.VIS_BONUS_LIMIT_PER_MINUTE - cell.visBonusUsed),
                Math.max(0.0D, visDrained) * AnomalyCellMath.VIS_INSTABILITY_PER_POINT);
        double fluxBonus = Math.min(
                Math.max(0.0D, AnomalyCellMath.FLUX_BONUS_LIMIT_PER_MINUTE - cell.fluxBonusUsed),
                Math.max(0.0D, fluxCreated) * AnomalyCellMath.FLUX_INSTABILITY_PER_POINT);
        // Both bonuses are zero when the inputs give nothing or both budgets are used up for this
        // window.
        if (visBonus <= 0.0D && fluxBonus <= 0.0D) return;

        cell.visBonusUsed += visBonus;
        cell.fluxBonusUsed += fluxBonus;
        routeInstability(cell, visBonus + fluxBonus, worldTime);
    }

    /**
     * A cell with no resource anomaly keeps the amount itself, capped at the threshold, and
     * anything past the cap is lost. A cell with one passes the amount on to its eligible
     * neighbours.
     */
    private void routeInstability(Cell source, double amount, long now) {
        if (amount <= 0.0D || source.isRecovering(now)) return;
        if (!source.hasResourceAnomaly()) {
            source.instability = Math.min(AnomalyCellMath.INSTABILITY_THRESHOLD, source.instability + amount);
            markDirty();
            return;
        }

        List<Cell> targets = new ArrayList<Cell>(8);
        List<Double> weights = new ArrayList<Double>(8);
        double totalWeight = 0.0D;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                // getOrCreate adds neighbour cells to the map as a side effect, even when they are
                // then skipped.
                Cell target = getOrCreate(source.dimension, source.cellX + dx, source.cellZ + dz);
                // A neighbour is skipped if it is recovering, holds its own resource anomaly, or
                // is already at the threshold.
                if (target.isRecovering(now) || target.hasResourceAnomaly() || target.instability >= AnomalyCellMath.INSTABILITY_THRESHOLD) {
                    continue;
                }
                // Orthogonal neighbours weigh 1 and diagonal ones DIAGONAL_WEIGHT. If all eight
                // qualify and the diagonal weight is w, the total is 4 + 4w, and each orthogonal
                // neighbour gets amount / (4 + 4w).
                double weight = dx != 0 && dz != 0 ? AnomalyCellMath.DIAGONAL_WEIGHT : 1.0D;
                targets.add(target);
                weights.add(weight);
                totalWeight += weight;
            }
        }

        // With no eligible neighbour the amount is dropped.
        if (targets.isEmpty() || totalWeight <= 0.0D) return;
        for (int i = 0; i < targets.size(); i++) {
            Cell target = targets.get(i);
            double share = amount * weights.get(i) / totalWeight;
            // Each share is capped separately, so any part past the threshold is lost, not passed
            // on.
            target.instability = Math.min(AnomalyCellMath.INSTABILITY_THRESHOLD, target.instability + share);
        }
        markDirty();
    }

    /**
     * Setting instability to the threshold makes the cell full. Together with the anomaly it
     * holds, this keeps routeInstability from passing instability into it.
     */
    public void markResourceSpawned(Cell cell, UUID anomalyId, BlockPos position, FluxAnomalyTier tier) {
        cell.resourceAnomalyId = anomalyId;
        cell.resourcePosition = position == null ? null : position.toImmutable();
        cell.resourceTier = tier;
        cell.instability = AnomalyCellMath.INSTABILITY_THRESHOLD;
        markDirty();
    }

    /**
     * Special anomalies use their own fields and leave instability, cycle and recovery untouched,
     * so a cell can track one special and one resource anomaly at once.
     */
    public void markSpecialSpawned(Cell cell, UUID anomalyId, BlockPos position, FluxAnomalyTier tier) {
        cell.specialAnomalyId = anomalyId;
        cell.specialPosition = position == null ? null : position.toImmutable();
        cell.specialTier = tier;
        markDirty();
    }

    /** Records the anomaly in its cell if that cell does not track one of the same kind yet. */
    public void ensureTracked(int dimension, int chunkX, int chunkZ, @Nullable UUID anomalyId,
                              @Nullable BlockPos position, FluxAnomalyTier tier) {
        Cell cell = getCellForChunk(dimension, chunkX, chunkZ);
        // Each kind is recorded only when its slot is empty, so a cell that already tracks one of
        // that kind keeps its existing record.
        if (isSpecial(tier)) {
            if (!cell.hasSpecialAnomaly()) {
                markSpecialSpawned(cell, anomalyId, position, tier);
            }
            return;
        }
        if (!cell.hasResourceAnomaly()) {
            markResourceSpawned(cell, anomalyId, position, tier);
        }
    }

    public void onAnomalyEnded(int dimension, int chunkX, int chunkZ, @Nullable UUID anomalyId,
                               FluxAnomalyTier tier, long recoveryUntil) {
        // Looking the anomaly up by id clears the cell that recorded it, even if the given chunk
        // lies in another cell. The chunk's cell is used only when no match is found.
        Cell located = findByAnomalyId(dimension, anomalyId, isSpecial(tier));
        Cell cell = located != null ? located : getCellForChunk(dimension, chunkX, chunkZ);
        if (isSpecial(tier)) {
            cell.specialAnomalyId = null;
            cell.specialPosition = null;
            cell.specialTier = null;
        } else {
            cell.resourceAnomalyId = null;
            cell.resourcePosition = null;
            cell.resourceTier = null;
            cell.instability = 0.0D;
            cell.recoveryUntil = recoveryUntil;
            cell.cycle++;
            cell.bonusWindow = Long.MIN_VALUE;
            cell.visBonusUsed = 0.0D;
            cell.fluxBonusUsed = 0.0D;
        }
        markDirty();
    }

    @Nullable
    private Cell findByAnomalyId(int dimension, @Nullable UUID anomalyId, boolean special) {
        // A null id matches nothing. Otherwise every cell is scanned, one by one, for a match in
        // the same dimension.
        if (anomalyId == null) return null;
        for (Cell cell : cells.values()) {
            if (cell.dimension != dimension) continue;
            UUID stored = special ? cell.specialAnomalyId : cell.resourceAnomalyId;
            if (anomalyId.equals(stored)) return cell;
        }
        return null;
    }

    /**
     * Any other tier, null included, counts as a resource anomaly.
     */
    public static boolean isSpecial(@Nullable FluxAnomalyTier tier) {
        return tier == FluxAnomalyTier.ARCHIVE
                || tier == FluxAnomalyTier.LABORATORY
                || tier == FluxAnomalyTier.MONOLITH;
    }

    /**
     * Mixes the dimension, cell coordinates and cycle into a deterministic pseudo-random long. The
     * same cell and cycle always give the same value.
     */
    private static double jitter(Cell cell) {
        long value = -7_046_029_254_386_353_131L;
        value ^= (long) cell.dimension * 7_146_057_691_288_625_177L;
        value ^= (long) cell.cellX * -7_723_592_293_110_705_685L;
        value ^= (long) cell.cellZ * -4_658_895_280_553_007_687L;
        value ^= cell.cycle * -2_960_836_687_051_489_901L;
        value ^= value >>> 30;
        value *= -4_658_895_280_553_007_687L;
        value ^= value >>> 27;
        value *= -7_723_592_293_110_705_685L;
        value ^= value >>> 31;
        // The top 53 bits, (value >>> 11), lie in [0, 2^53). Scaling by 2^-53 gives a double in
        // [0, 1).
        return (value >>> 11) * (1.0D / (1L << 53));
    }

    @Override
    public void readFromNBT(NBTTagCompound nbt) {
        // Both maps are cleared first, so a load replaces the current state instead of merging
        // into it.
        cells.clear();
        lastNaturalSpawn.clear();

        // getTagList returns an empty list when the key is missing, so data saved without spawn
        // times loads with none.
        NBTTagList spawnTimes = nbt.getTagList("naturalSpawnTimes", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < spawnTimes.tagCount(); i++) {
            NBTTagCompound tag = spawnTimes.getCompoundTagAt(i);
            lastNaturalSpawn.put(tag.getInteger("dim"), tag.getLong("tick"));
        }

        NBTTagList list = nbt.getTagList("cells", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound tag = list.getCompoundTagAt(i);
            Cell cell = new Cell(tag.getInteger("dim"), tag.getInteger("x"), tag.getInteger("z"));
            // Loaded instability is clamped to the range [0, threshold].
            cell.instability = Math.max(0.0D, Math.min(AnomalyCellMath.INSTABILITY_THRESHOLD, tag.getDouble("instability")));
            cell.cycle = tag.getLong("cycle");
            cell.recoveryUntil = tag.getLong("recoveryUntil");
            // A missing key reads as 0 here, not Long.MIN_VALUE. Window 0 matches only world times
            // below 1200.
            cell.bonusWindow = tag.getLong("bonusWindow");
            cell.visBonusUsed = tag.getDouble("visBonus");
            cell.fluxBonusUsed = tag.getDouble("fluxBonus");
            cell.resourceAnomalyId = tag.hasUniqueId("resourceId") ? tag.getUniqueId("resourceId") : null;
            cell.specialAnomalyId = tag.hasUniqueId("specialId") ? tag.getUniqueId("specialId") : null;
            cell.resourcePosition = readPos(tag, "resourcePos");
            cell.specialPosition = readPos(tag, "specialPos");
            // readTier returns null for names that are not constants of the enum, so an unknown
            // tier loads as untracked.
            cell.resourceTier = readTier(tag, "resourceTier");
            cell.specialTier = readTier(tag, "specialTier");

            NBTTagList needles = tag.getTagList("needles", Constants.NBT.TAG_LONG);
            for (int j = 0; j < needles.tagCount(); j++) {
                // The cast holds because the list was requested with the long tag type.
                cell.needles.add(((NBTTagLong) needles.get(j)).getLong());
            }
            cells.put(new CellKey(cell.dimension, cell.cellX, cell.cellZ), cell);
        }
    }

    @Override
    public NBTTagCompound writeToNBT(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Cell cell : cells.values()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.setInteger("dim", cell.dimension);
            tag.setInteger("x", cell.cellX);
            tag.setInteger("z", cell.cellZ);
            tag.setDouble("instability", cell.instability);
            tag.setLong("cycle", cell.cycle);
            tag.setLong("recoveryUntil", cell.recoveryUntil);
            tag.setLong("bonusWindow", cell.bonusWindow);
            tag.setDouble("visBonus", cell.visBonusUsed);
            tag.setDouble("fluxBonus", cell.fluxBonusUsed);
            // Null ids, positions and tiers are left out of the tag, so reading them back gives
            // null.
            if (cell.resourceAnomalyId != null) tag.setUniqueId("resourceId", cell.resourceAnomalyId);
            if (cell.specialAnomalyId != null) tag.setUniqueId("specialId", cell.specialAnomalyId);
            writePos(tag, "resourcePos", cell.resourcePosition);
            writePos(tag, "specialPos", cell.specialPosition);
            // Tiers are saved by enum name, so renaming a constant stops saved entries with the
            // old name from loading.
            if (cell.resourceTier != null) tag.setString("resourceTier", cell.resourceTier.name());
            if (cell.specialTier != null) tag.setString("specialTier", cell.specialTier.name());

            NBTTagList needles = new NBTTagList();
            for (long pos : cell.needles) {
                needles.appendTag(new NBTTagLong(pos));
            }
            tag.setTag("needles", needles);
            list.appendTag(tag);
        }
        nbt.setTag("cells", list);

        NBTTagList spawnTimes = new NBTTagList();
        for (Map.Entry<Integer, Long> entry : lastNaturalSpawn.entrySet()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.setInteger("dim", entry.getKey());
            tag.setLong("tick", entry.getValue());
            spawnTimes.appendTag(tag);
        }
        nbt.setTag("naturalSpawnTimes", spawnTimes);
        return nbt;
    }

    /**
     * A null position writes no tag, and readPos turns that absence back into null.
     */
    private static void writePos(NBTTagCompound parent, String key, @Nullable BlockPos pos) {
        if (pos == null) return;
        NBTTagCompound tag = new NBTTagCompound();
        tag.setInteger("x", pos.getX());
        tag.setInteger("y", pos.getY());
        tag.setInteger("z", pos.getZ());
        parent.setTag(key, tag);
    }

    @Nullable
    private static BlockPos readPos(NBTTagCompound parent, String key) {
        // The position is read only when a compound tag exists under the key.
        if (!parent.hasKey(key, Constants.NBT.TAG_COMPOUND)) return null;
        NBTTagCompound tag = parent.getCompoundTag(key);
        return new BlockPos(tag.getInteger("x"), tag.getInteger("y"), tag.getInteger("z"));
    }

    @Nullable
    private static FluxAnomalyTier readTier(NBTTagCompound tag, String key) {
        if (!tag.hasKey(key, Constants.NBT.TAG_STRING)) return null;
        try {
            return FluxAnomalyTier.valueOf(tag.getString(key));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Holds all the mutable state of one cell. Cells are created only by getOrCreate and
     * readFromNBT.
     */
    public static final class Cell {
        public final int dimension, cellX, cellZ;
        public double instability;
        public long cycle;
        private long recoveryUntil;
        private final Set<Long> needles = new HashSet<Long>();
        /**
         * More than three needles are still stored, but the count is capped at 3.
         */
        public int getNeedleCount() { return Math.min(3, needles.size()); }
        /**
         * recoveryUntil defaults to 0, so a new cell is not recovering at any non-negative time.
         */
        public boolean isRecovering(long now) { return now < recoveryUntil; }
        private long bonusWindow = Long.MIN_VALUE;
        private double visBonusUsed, fluxBonusUsed;
        @Nullable public UUID resourceAnomalyId, specialAnomalyId;
        @Nullable public BlockPos resourcePosition, specialPosition;
        @Nullable public FluxAnomalyTier resourceTier, specialTier;

        private Cell(int dimension, int cellX, int cellZ) {
            this.dimension = dimension;
            this.cellX = cellX;
            this.cellZ = cellZ;
        }

        /**
         * A cell is ready once it reaches the instability threshold while it has fewer than three
         * needles.
         */
        public boolean isReady() {
            return getNeedleCount() < 3 && instability >= AnomalyCellMath.INSTABILITY_THRESHOLD;
        }

        public boolean hasResourceAnomaly() {
            // A tier with a null id still counts, as when ensureTracked records an anomaly without
            // an id.
            return resourceAnomalyId != null || resourceTier != null;
        }

        public boolean hasSpecialAnomaly() {
            return specialAnomalyId != null || specialTier != null;
        }
    }

    /**
     * Value key for the cells map. equals and hashCode both use all three fields, so equal keys
     * find the same cell.
     */
    private static final class CellKey {
        final int dimension, x, z;
        CellKey(int dimension, int x, int z) { this.dimension = dimension; this.x = x; this.z = z; }
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CellKey)) return false;
            CellKey key = (CellKey) o;
            return dimension == key.dimension && x == key.x && z == key.z;
        }
        /**
         * Example: dimension 0, x 1, z 2 hashes to 31 * (0 + 1) + 2 = 33.
         */
        public int hashCode() { return 31 * (31 * dimension + x) + z; }
    }
}

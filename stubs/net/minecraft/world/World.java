// Stand-in for Minecraft's World (net.minecraft.world.World): holds block states, tile entities and entities in maps;
// setBlockState follows Forge's order (store state, old block's breakBlock, drop stale tile, new block's onBlockAdded,
// create tile, notify neighbours); tick() ticks ITickable tiles and entities and advances world time; answers box
// queries and block ray traces. Sounds and particles do nothing.
package net.minecraft.world;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.storage.MapStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class World implements IBlockAccess {
    public final boolean field_72995_K, isRemote;
    public final Random field_73012_v = new Random();
    public final WorldProvider field_73011_w;
    public final List<Entity> field_72996_f = new ArrayList<>(), loadedEntityList = field_72996_f;
    public final List<TileEntity> field_147482_g = new ArrayList<>(), loadedTileEntityList = field_147482_g;
    private final Map<BlockPos, IBlockState> states = new HashMap<>();
    private final Map<BlockPos, TileEntity> tiles = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final MapStorage perWorldStorage = new MapStorage();
    private final MapStorage ownMapStorage = new MapStorage();
    protected MinecraftServer server;
    private long totalTime, seed;
    /** How many block updates were sent to clients (notifyBlockUpdate); tests may read it. */
    public int blockUpdates;

    public World(int dimension, boolean remote) {
        this.field_72995_K = this.isRemote = remote;
        this.field_73011_w = new WorldProvider(dimension);
    }

    // --- blocks ---
    @Override public IBlockState func_180495_p(BlockPos pos) {
        IBlockState s = states.get(pos);
        return s == null ? Blocks.AIR.getDefaultState() : s;
    }
    /**
     * Fixed for every dimension, while the game gives 128 for one without skylight, such as the
     * nether.
     */
    public int getActualHeight() { return 256; }
    /** The position above the highest non-air block of the column (y 0 when it is all air). */
    public BlockPos getHeight(BlockPos pos) {
        for (int y = getActualHeight() - 1; y >= 0; y--) if (!func_175623_d(new BlockPos(pos.getX(), y, pos.getZ()))) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        return new BlockPos(pos.getX(), 0, pos.getZ());
    }
    public void func_175688_a(net.minecraft.util.EnumParticleTypes type, double x, double y, double z, double dx, double dy, double dz, int... args) {}
    public boolean func_175623_d(BlockPos pos) { IBlockState s = getBlockState(pos); return s.getBlock().isAir(s, this, pos); }
    public boolean isBlockLoaded(BlockPos pos) { return func_175667_e(pos); }
    /**
     * Every position counts as loaded here; the game asks whether its chunk is loaded.
     */
    public boolean func_175667_e(BlockPos pos) { return true; }
    public boolean func_175707_a(BlockPos from, BlockPos to) { return true; }

    /** flags: 1 notifies neighbours, 2 sends the change to clients (counted in blockUpdates). */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        // A position outside the build height is stored here, where the game returns false.
        pos = pos.toImmutable();
        IBlockState old = getBlockState(pos);
        if (old == state) return false;
        Block oldBlock = old.getBlock(), block = state.getBlock();
        if (block == Blocks.AIR) states.remove(pos); else states.put(pos, state);
        if (!isRemote && oldBlock != block) oldBlock.breakBlock(this, pos, old);
        TileEntity te = tiles.get(pos);
        if (te != null && te.shouldRefresh(this, pos, old, state)) removeTileEntity(pos);
        // The game returns false in this case, since its chunk gives null when breakBlock leaves
        // another block there.
        if (getBlockState(pos) != state) return true; // breakBlock replaced it
        if (!isRemote && oldBlock != block) block.func_176213_c(this, pos, state);
        if (block.hasTileEntity(state) && tiles.get(pos) == null && getBlockState(pos) == state) {
            TileEntity created = block.createTileEntity(this, state);
            if (created != null) setTileEntity(pos, created);
        }
        // The game's lighting, comparator and observer updates are skipped here, and flag bits
        // beyond 1 and 2 are ignored.
        if ((flags & 2) != 0) notifyBlockUpdate(pos, old, state, flags);
        if ((flags & 1) != 0 && !isRemote) notifyNeighborsOfStateChange(pos, block);
        return true;
    }
    public boolean setBlockState(BlockPos pos, IBlockState state, int flags) { return func_180501_a(pos, state, flags); }
    public boolean setBlockState(BlockPos pos, IBlockState state) { return setBlockState(pos, state, 3); }
    public boolean func_175698_g(BlockPos pos) { return setBlockState(pos, Blocks.AIR.getDefaultState(), 3); }
    public boolean setBlockToAir(BlockPos pos) { return func_175698_g(pos); }

    /** Removes the block; with dropBlock its drops are spawned as items, computed after breakBlock ran (Forge's order). */
    public boolean func_175655_b(BlockPos pos, boolean dropBlock) {
        IBlockState state = getBlockState(pos);
        if (state.getBlock().isAir(state, this, pos)) return false;
        func_175718_b(2001, pos, Block.func_176210_f(state));
        boolean removed = setBlockToAir(pos);
        // The game spawns drops through dropBlockAsItem before setting air; here getDrops runs
        // after, when the position already reads as air.
        if (dropBlock && !isRemote) {
            NonNullList<ItemStack> drops = NonNullList.create();
            state.getBlock().getDrops(drops, this, pos, state, 0);
            for (ItemStack stack : drops) Block.spawnAsEntity(this, pos, stack);
        }
        return removed;
    }
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return func_175655_b(pos, dropBlock); }

    public void notifyNeighborsOfStateChange(BlockPos pos, Block from) {
        // The game notifies west, east, down, up, north, then south; here the order is that of
        // field_82609_l.
        for (EnumFacing f : EnumFacing.field_82609_l) {
            BlockPos n = pos.offset(f);
            IBlockState s = getBlockState(n);
            s.getBlock().func_189540_a(s, this, n, from, pos);
        }
    }
    public void func_184138_a(BlockPos pos, IBlockState old, IBlockState now, int flags) { blockUpdates++; }
    public void notifyBlockUpdate(BlockPos pos, IBlockState old, IBlockState now, int flags) { func_184138_a(pos, old, now, flags); }
    public void func_175666_e(BlockPos pos, Block block) {}
    public void updateComparatorOutputLevel(BlockPos pos, Block block) { func_175666_e(pos, block); }
    public void func_175718_b(int type, BlockPos pos, int data) {}
    public void func_184133_a(EntityPlayer except, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) {}
    public void playSound(EntityPlayer except, BlockPos pos, SoundEvent sound, SoundCategory category, float volume, float pitch) { func_184133_a(except, pos, sound, category, volume, pitch); }

    // --- tile entities ---
    @Override public TileEntity func_175625_s(BlockPos pos) { return tiles.get(pos); }
    public void setTileEntity(BlockPos pos, TileEntity te) {
        pos = pos.toImmutable();
        if (tiles.containsKey(pos)) removeTileEntity(pos);
        te.setWorld(this);
        te.func_174878_a(pos);
        te.validate();
        tiles.put(pos, te);
        loadedTileEntityList.add(te);
        te.onLoad();
    }
    public void removeTileEntity(BlockPos pos) {
        TileEntity te = tiles.remove(pos);
        if (te == null) return;
        te.invalidate();
        loadedTileEntityList.remove(te);
    }
    /**
     * Each call builds a new Chunk from a snapshot of the tile map, so unlike the game's loaded
     * chunk it misses later changes.
     */
    public Chunk func_72964_e(int chunkX, int chunkZ) {
        Map<BlockPos, TileEntity> inChunk = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, TileEntity> e : tiles.entrySet())
            if (e.getKey().getX() >> 4 == chunkX && e.getKey().getZ() >> 4 == chunkZ) inChunk.put(e.getKey(), e.getValue());
        return new Chunk(chunkX, chunkZ, inChunk);
    }
    public void markChunkDirty(BlockPos pos, TileEntity te) {}

    // --- entities ---
    public boolean func_72838_d(Entity entity) {
        if (entity.field_70128_L || loadedEntityList.contains(entity)) return false;
        entity.setWorld(this);
        loadedEntityList.add(entity);
        entitiesById.put(entity.func_145782_y(), entity);
        return true;
    }
    public boolean spawnEntity(Entity entity) { return func_72838_d(entity); }
    public Entity func_73045_a(int id) { return entitiesById.get(id); }
    public <T extends Entity> List<T> func_175647_a(Class<? extends T> type, AxisAlignedBB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : loadedEntityList) {
            if (e.field_70128_L || !type.isInstance(e) || !e.func_174813_aQ().intersects(box)) continue;
            T t = type.cast(e);
            if (filter == null || filter.test(t)) out.add(t);
        }
        return out;
    }
    /**
     * There is no filter here, so spectators are included; the game filters this form with
     * EntitySelectors.NOT_SPECTATING.
     */
    public <T extends Entity> List<T> func_72872_a(Class<? extends T> type, AxisAlignedBB box) { return func_175647_a(type, box, null); }

    /** One game tick: world time, ITickable tiles, then entities (dead ones are removed). */
    public void tick() {
        totalTime++;
        // Tile entities tick before entities here; the game updates entities first.
        for (TileEntity te : new ArrayList<>(loadedTileEntityList))
            if (te instanceof ITickable && !te.func_145837_r() && tiles.get(te.func_174877_v()) == te) ((ITickable) te).update();
        for (Entity e : new ArrayList<>(loadedEntityList)) {
            if (!e.field_70128_L) {
                e.setLastTickPosition();
                e.field_70173_aa = e.ticksExisted = e.field_70173_aa + 1;
                e.func_70071_h_();
            }
            if (e.field_70128_L) {
                loadedEntityList.remove(e);
                entitiesById.remove(e.func_145782_y());
            }
        }
    }

    // --- ray tracing: march the voxels along start->end, asking each non-air block for its own hit ---
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreNoBox, boolean returnLastUncollidable) {
        double len = Math.sqrt(start.squareDistanceTo(end));
        // Samples every eighth of a block instead of stepping voxel by voxel as the game does, so
        // a block the ray only clips can be missed; stopOnLiquid and returnLastUncollidable go
        // unused.
        int steps = Math.max(1, (int) Math.ceil(len * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = new BlockPos(MathHelper.floor(start.x + (end.x - start.x) * t), MathHelper.floor(start.y + (end.y - start.y) * t), MathHelper.floor(start.z + (end.z - start.z) * t));
            if (pos.equals(last)) continue;
            last = pos;
            IBlockState s = getBlockState(pos);
            if (s.getBlock().isAir(s, this, pos)) continue;
            if (ignoreNoBox && s.getBlock().getCollisionBoundingBox(s, this, pos) == null) continue;
            RayTraceResult hit = s.getBlock().func_180636_a(s, this, pos, start, end);
            if (hit != null) return hit;
        }
        return null;
    }
    public RayTraceResult rayTraceBlocks(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreNoBox, boolean returnLastUncollidable) {
        return func_147447_a(start, end, stopOnLiquid, ignoreNoBox, returnLastUncollidable);
    }

    // --- time, storage, server ---
    public long func_82737_E() { return totalTime; }
    public long getTotalWorldTime() { return func_82737_E(); }
    public long func_72905_C() { return seed; }
    public void setSeed(long seed) { this.seed = seed; }
    public MapStorage getPerWorldStorage() { return perWorldStorage; }
    /** Shared by all dimensions of a server, as in vanilla; a world without a server has its own. */
    public MapStorage getMapStorage() { return server != null ? server.getSharedStorage() : ownMapStorage; }
    public MinecraftServer func_73046_m() { return server; }
    public MinecraftServer getMinecraftServer() { return func_73046_m(); }
}

/*
 * Keeps a flux rift captured next to this block and grows it toward a size limit set by the
 * installed interceptor stones, while a primordial pearl wears down over time. On the server, each
 * tick re-checks the anomaly link, damages nearby mobs and resolves the rift by saved UUID. Only
 * while a closed anomaly is linked does it capture, stabilise and grow the rift and report a live
 * rate to the ley network. The client only finds the same rift nearby by UUID for rendering. Item
 * changes and rift capture are pushed to clients through the full NBT update packet, which is read
 * back through the normal load path.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ITickable;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import thaumcraft.api.items.IGogglesDisplayExtended;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.common.entities.EntityFluxRift;
import thaumcraft.common.entities.monster.tainted.EntityTaintSeed;

import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.integration.ley.NeedleWellLinkMath;
import alrirex.thaumicattempts.integration.rift.ManagedRiftAnchor;
import alrirex.thaumicattempts.integration.rift.RiftWellLifecycle;
import alrirex.thaumicattempts.integration.rift.RiftWellShapeHooks;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.data.TAAnomalyCellData;

/**
 * Reactor Needle controller.
 *
 * <p>Captures a nearby flux rift and tracks it by UUID. The server resolves the
 * saved UUID through its entity registry, the client searches nearby rifts.</p>
 */
public class TileOtherworldNeedle extends TileEntity implements ITickable, IAnimatable, IGogglesDisplayExtended,
        ManagedRiftAnchor {
    /**
     * Fixes the slot count and the range of model head positions, and is the divisor in
     * getRiftSizeLimit.
     */
    public static final int MAX_STONES = 8;
    public static final double RIFT_GEOMETRY_RADIUS = 1.15d;
    public static final double RIFT_CENTER_Y_OFFSET = 1.0d;
    public static final double BODY_CENTER_Y_OFFSET = 0.552083125d;

    /**
     * Wear delay is this minimum plus nextInt(spread + 1), so 1800 to 3000 ticks between damage
     * steps.
     */
    private static final int PEARL_WEAR_MIN_TICKS = 1800;
    private static final int PEARL_WEAR_SPREAD_TICKS = 60 * 20;

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Fixed eight slots where an empty stack marks a free slot; insertion fills the lowest free
     * slot and removal takes the highest filled one.
     */
    private final ItemStack[] stones = {
            ItemStack.field_190927_a, ItemStack.field_190927_a, ItemStack.field_190927_a, ItemStack.field_190927_a,
            ItemStack.field_190927_a, ItemStack.field_190927_a, ItemStack.field_190927_a, ItemStack.field_190927_a
    };
    /**
     * Model head position (0..7) per stone slot, chosen on insert and persisted
     * so installed stones keep their position. -1 means empty or unassigned.
     */
    private final int[] stoneBones = {-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Counts as usable only while its damage is below 8; at 8 it is removed by tickPearlWear.
     */
    private ItemStack pearl = ItemStack.field_190927_a;
    /**
     * Only the UUID is persisted and synced; the entity reference is transient and re-resolved
     * each tick, by registry lookup on the server and by a nearby search on the client.
     */
    private UUID riftId;
    private transient EntityFluxRift cachedRift;
    /**
     * Refreshed on the first tick and then every 20 ticks; capture, forced stability and growth
     * only happen while it is true.
     */
    private boolean nearClosedAnomaly;
    private static final int ANOMALY_RANGE = 8;
    private static final int DAMAGE_RANGE = 12;
    /** Ticks the rift must stay at its size limit before a transmission is available. */
    private static final long FULL_SIZE_STABILITY_TICKS = 200L;
    /** Minimum interval between two collected transmissions. */
    private static final long TRANSMISSION_COOLDOWN_TICKS = 200L;
    /**
     * -1 means the rift is not at its limit; fullSizeSince holds the world time the limit was
     * first seen and is not saved, so the 200-tick stability wait restarts after a reload.
     */
    private int observedFullSize = -1;
    private long fullSizeSince;
    private long nextTransmissionAt;
    /**
     * Not saved, so after a load the counter restarts at 0 and the first tick (ticks == 1) runs
     * the anomaly check straight away.
     */
    private int ticks;
    /**
     * Counts down by 20 per wear step because tickPearlWear only runs on every 20th tick.
     */
    private int pearlWearTicks;

    /**
     * Registers the needle as present in the per-world cell data on the server; onControllerBroken
     * sets it back to absent.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (field_145850_b != null && !field_145850_b.field_72995_K) {
            TAAnomalyCellData.get(field_145850_b).setNeedlePresent(field_145850_b.field_73011_w.getDimension(), field_174879_c, true);
        }
    }

    @Override
    public void func_73660_a() {
        // The tile can tick before it has a world; nothing is done then.
        if (field_145850_b == null) return;
        ticks++;
        // Resolving the rift first also clears a stale capture on the server, so the branches
        // below see a null rift once its UUID no longer matches a live entity.
        EntityFluxRift rift = field_145850_b.field_72995_K ? resolveClientRift() : resolveServerRift();
        if (field_145850_b.field_72995_K) {
            if (rift != null && !rift.getCollapse()) RiftWellShapeHooks.bind(this, rift);
            return;
        }
        // Anomaly link and mob damage run on a 20-tick cadence; the link also runs at ticks == 1
        // so a freshly loaded needle does not wait a second.
        if (ticks == 1 || ticks % 20 == 0) updateAnomalyLink();
        if (ticks % 20 == 0) damageNearbyMobs();
        // Without a linked closed anomaly an already captured rift is still managed and bound, but
        // it is neither stabilised nor grown, and the ley heartbeat reports rate 0 and inactive.
        if (!nearClosedAnomaly) {
            observedFullSize = -1;
            if (rift != null) {
                RiftWellLifecycle.manage(rift, field_174879_c);
                RiftWellShapeHooks.bind(this, rift);
            }
            if (ticks % 20 == 0) {
                LeyNetworkWorldData.get(field_145850_b).heartbeatNeedle(field_145850_b, field_174879_c, 0.0d, false);
            }
            return;
        }
        // Capture is only attempted every 20 ticks, so a needle with no rift scans for candidates
        // once per second.
        if (rift == null && ticks % 20 == 0) rift = captureNearestRift();
        if (rift == null) {
            observedFullSize = -1;
            if (ticks % 20 == 0) {
                LeyNetworkWorldData.get(field_145850_b).heartbeatNeedle(field_145850_b, field_174879_c, 0.0d, false);
            }
            return;
        }
        // A collapsing rift is handed back to the lifecycle and the capture is cleared, so a new
        // rift can be captured on a later scan.
        if (rift.getCollapse()) {
            RiftWellLifecycle.release(rift);
            clearRift();
            return;
        }
        RiftWellLifecycle.manage(rift, field_174879_c);
        // Stability is reset to 40 every tick while linked, holding the rift against decay.
        rift.setRiftStability(40.0f);
        RiftWellShapeHooks.bind(this, rift);
        observeRiftSize(rift.getRiftSize());
        if (ticks % 20 == 0) {
            int power = getPower();
            int current = rift.getRiftSize();
            int limit = getRiftSizeLimit();
            // Grows by power up to the limit, or snaps an oversized rift down to the limit.
            // Example: 3 active stones and a pearl give power 4; with 3 stones installed the limit
            // is 117, so size 100 becomes 104, and size 150 becomes 117 even with power 0.
            if (current > limit || (power > 0 && current < limit)) {
                rift.setRiftSize(Math.min(limit, current + power));
                RiftWellShapeHooks.bind(this, rift);
                observeRiftSize(rift.getRiftSize());
            }
            // Pearl wear and the live ley heartbeat share the 20-tick cadence, so a pearl only
            // wears while a rift is held near a closed anomaly.
            tickPearlWear();
            LeyNetworkWorldData.get(field_145850_b)
                    .heartbeatNeedle(field_145850_b, field_174879_c, getTransmissionRate(), true);
        }
    }

    /**
     * Records when the rift reached its current size limit; resets as soon as
     * the size differs from the limit.
     */
    private void observeRiftSize(int size) {
        if (size != getRiftSizeLimit()) {
            observedFullSize = -1;
        } else if (observedFullSize != size) {
            observedFullSize = size;
            fullSizeSince = field_145850_b.func_82737_E();
        }
    }

    /** Consumes one due transmission; returns its rate, or 0 when none is due. */
    public double collectTransmission() {
        if (field_145850_b == null || field_145850_b.field_72995_K || !nearClosedAnomaly) return 0.0d;
        EntityFluxRift rift = resolveServerRift();
        if (rift == null || rift.getCollapse()) return 0.0d;
        long now = field_145850_b.func_82737_E();
        int size = rift.getRiftSize();
        // A transmission needs the rift to be at the limit, held there for 200 ticks, and the
        // 200-tick cooldown to be over. Example: limit reached at time 1000, a call at 1150
        // returns 0, a call at 1200 returns the rate and sets the next allowed time to 1400.
        if (size != observedFullSize || size != getRiftSizeLimit()
                || now - fullSizeSince < FULL_SIZE_STABILITY_TICKS
                || now < nextTransmissionAt) return 0.0d;
        double rate = getTransmissionRate();
        if (rate <= 0.0d) return 0.0d;
        nextTransmissionAt = now + TRANSMISSION_COOLDOWN_TICKS;
        // Marks the tile dirty so the new cooldown time is saved; no client sync is sent for it.
        func_70296_d();
        return rate;
    }

    @Nullable
    private EntityFluxRift captureNearestRift() {
        // Searches a box 16 blocks out from the block but ranks candidates by squared distance to
        // the rift centre one block above it.
        AxisAlignedBB searchArea = new AxisAlignedBB(field_174879_c).func_186662_g(16.0d);
        Vec3d centre = getRiftCentre();
        EntityFluxRift nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (EntityFluxRift candidate : field_145850_b.func_72872_a(EntityFluxRift.class, searchArea)) {
            if (candidate.field_70128_L || candidate.getCollapse()) continue;
            NBTTagCompound data = candidate.getEntityData();
            // Skips rifts flagged as managed unless their owner tag is a long encoding exactly
            // this block position; a managed rift with no owner tag is also skipped.
            if (data.func_74767_n("TAReactorManaged")
                    && (!data.func_150297_b("TAReactorOwner", Constants.NBT.TAG_LONG)
                    || !BlockPos.func_177969_a(data.func_74763_f("TAReactorOwner")).equals(field_174879_c))) continue;
            double distance = candidate.func_70092_e(centre.field_72450_a, centre.field_72448_b, centre.field_72449_c);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        if (nearest == null) return null;
        // Storing the UUID before syncing lets the client pick up the same rift through
        // resolveClientRift.
        riftId = nearest.func_110124_au();
        cachedRift = nearest;
        RiftWellLifecycle.manage(nearest, field_174879_c);
        nearest.setRiftStability(40.0f);
        RiftWellShapeHooks.bind(this, nearest);
        field_145850_b.func_184133_a(null, field_174879_c, SoundEvents.field_193782_bq, SoundCategory.BLOCKS, 0.9f, 1.15f);
        markDirtyAndSync();
        return nearest;
    }

    /**
     * Called every 20 ticks while linked with a rift. Example: a delay of 2000 takes 100 calls to
     * reach 0, then the pearl gains one damage and a new delay is drawn.
     */
    private void tickPearlWear() {
        if (!hasPearl()) {
            pearlWearTicks = 0;
            return;
        }
        // A fresh or reset counter draws its delay lazily here, so a pearl loaded with no saved
        // wear value does not break at once.
        if (pearlWearTicks <= 0) pearlWearTicks = nextPearlWearDelay();
        pearlWearTicks -= 20;
        if (pearlWearTicks > 0) return;

        int damage = pearl.func_77952_i() + 1;
        // Damage 8 destroys the pearl, matching the below-8 rule in isUsablePearl; at 7 remaining
        // uses statusText shows 1.
        if (damage >= 8) {
            pearl = ItemStack.field_190927_a;
        } else {
            pearl.func_77964_b(damage);
        }
        pearlWearTicks = nextPearlWearDelay();
        field_145850_b.func_184133_a(null, field_174879_c, SoundEvents.field_187635_cQ, SoundCategory.BLOCKS, 0.8f, 0.75f);
        // Break particles are only spawned through the server world; the item id and the new
        // damage are passed as particle parameters.
        if (field_145850_b instanceof WorldServer) {
            ((WorldServer) field_145850_b).func_175739_a(EnumParticleTypes.ITEM_CRACK,
                    field_174879_c.func_177958_n() + 0.5d, field_174879_c.func_177956_o() + BODY_CENTER_Y_OFFSET,
                    field_174879_c.func_177952_p() + 0.5d,
                    12, 0.18d, 0.18d, 0.18d, 0.04d,
                    Item.func_150891_b(ItemsTC.primordialPearl), damage);
        }
        markDirtyAndSync();
    }

    private int nextPearlWearDelay() {
        // Without a world the delay falls back to the minimum 1800 ticks.
        return PEARL_WEAR_MIN_TICKS + (field_145850_b == null ? 0 : field_145850_b.field_73012_v.nextInt(PEARL_WEAR_SPREAD_TICKS + 1));
    }

    /**
     * Copies one item into the lowest empty slot and gives it a random free model head; creative
     * players keep their stack. Returns false when no slot is free or the stack is not an
     * interceptor stone.
     */
    public boolean insertStone(ItemStack source, EntityPlayer player) {
        if (source.func_190926_b() || !(source.func_77973_b() instanceof ItemInterceptorStone)) return false;
        for (int i = 0; i < stones.length; i++) {
            if (!stones[i].func_190926_b()) continue;
            stones[i] = source.func_77946_l();
            stones[i].func_190920_e(1);
            // The slot's bone is still -1 here, so the new stone never blocks one of the free
            // positions.
            stoneBones[i] = selectFreeStoneBone();
            if (!player.field_71075_bZ.field_75098_d) source.func_190918_g(1);
            markDirtyAndSync();
            return true;
        }
        return false;
    }

    public boolean insertPearl(ItemStack source, EntityPlayer player) {
        // Refuses while a usable pearl is installed; the wear counter is started fresh for each
        // inserted pearl.
        if (hasPearl() || !isUsablePearl(source)) return false;
        pearl = source.func_77946_l();
        pearl.func_190920_e(1);
        pearlWearTicks = nextPearlWearDelay();
        if (!player.field_71075_bZ.field_75098_d) source.func_190918_g(1);
        markDirtyAndSync();
        return true;
    }

    /**
     * Takes the highest filled slot, which undoes insertions in reverse order since insertion
     * fills the lowest slot first.
     */
    public ItemStack removeLastStone() {
        for (int i = stones.length - 1; i >= 0; i--) {
            if (stones[i].func_190926_b()) continue;
            ItemStack result = stones[i];
            stones[i] = ItemStack.field_190927_a;
            stoneBones[i] = -1;
            markDirtyAndSync();
            return result;
        }
        return ItemStack.field_190927_a;
    }

    /**
     * Returns the stored stack even if it is empty, and only syncs when something was actually
     * taken.
     */
    public ItemStack removePearl() {
        ItemStack result = pearl;
        pearl = ItemStack.field_190927_a;
        pearlWearTicks = 0;
        if (!result.func_190926_b()) markDirtyAndSync();
        return result;
    }

    /** Removes and returns every installed stone and the pearl. */
    public List<ItemStack> takeContents() {
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < stones.length; i++) {
            if (!stones[i].func_190926_b()) result.add(stones[i]);
            stones[i] = ItemStack.field_190927_a;
            stoneBones[i] = -1;
        }
        if (!pearl.func_190926_b()) result.add(pearl);
        pearl = ItemStack.field_190927_a;
        pearlWearTicks = 0;
        func_70296_d();
        return result;
    }

    /**
     * Deregisters from cell data and the ley network before releasing the rift, then clears the
     * capture; it does nothing on the client.
     */
    public void onControllerBroken() {
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        TAAnomalyCellData.get(field_145850_b).setNeedlePresent(field_145850_b.field_73011_w.getDimension(), field_174879_c, false);
        LeyNetworkWorldData.get(field_145850_b).removeNeedle(field_174879_c);
        EntityFluxRift rift = resolveServerRift();
        if (rift != null)
            RiftWellLifecycle.release(rift);
        clearRift();
    }

    /**
     * Counts installed stones, active or not, with integer division: 0 stones give 80, 3 give 117
     * (300 / 8 = 37), and 8 give 180.
     */
    public int getRiftSizeLimit() {
        return 80 + 100 * getStoneCount() / MAX_STONES;
    }

    /** Rift size used for rendering, capped at 60. */
    public double getVisualRiftSize() {
        return Math.min(60, getRiftSize());
    }

    @Override
    public boolean isManagedRiftVertical() {
        return true;
    }

    public int getStoneCount() {
        int result = 0;
        for (ItemStack stone : stones) if (!stone.func_190926_b()) result++;
        return result;
    }

    /**
     * Each stone is checked against its linked monolith, so this loads tile entities at up to
     * eight positions per call.
     */
    public int getActiveStoneCount() {
        if (field_145850_b == null) return 0;
        int result = 0;
        for (ItemStack stone : stones) {
            if (isStoneSourceActive(stone))
                result++;
        }
        return result;
    }

    public ItemStack getStone(int slot) {
        return slot >= 0 && slot < stones.length ? stones[slot] : ItemStack.field_190927_a;
    }

    /**
     * True when an installed stone occupies model head position {@code bone}
     * (0..7).
     */
    public boolean isStoneBoneVisible(int bone) {
        if (bone < 0 || bone >= MAX_STONES) return false;
        for (int slot = 0; slot < stones.length; slot++) {
            if (!stones[slot].func_190926_b() && stoneBones[slot] == bone) {
                return true;
            }
        }
        return false;
    }

    public ItemStack getPearl() {
        return pearl;
    }

    public boolean hasPearl() {
        return isUsablePearl(pearl);
    }

    /**
     * Ranges 0 to 9 and is the per-second growth step in the tick; inactive stones raise the limit
     * but add no power.
     */
    public int getPower() {
        return getActiveStoneCount() + (hasPearl() ? 1 : 0);
    }

    /** Transmission rate of the cached rift; 0 when there is no live rift. */
    public double getTransmissionRate() {
        EntityFluxRift rift = cachedRift;
        if (rift == null || rift.field_70128_L || rift.getCollapse()) return 0.0d;
        return NeedleWellLinkMath.transmissionRate(rift.getRiftSize(), getActiveStoneCount());
    }

    public int getRiftSize() {
        return cachedRift != null && !cachedRift.field_70128_L ? cachedRift.getRiftSize() : 0;
    }

    public boolean hasCapturedRift() {
        return riftId != null;
    }

    @Nullable
    public EntityFluxRift getCapturedRift() {
        if (field_145850_b == null) return null;
        return field_145850_b.field_72995_K ? resolveClientRift() : resolveServerRift();
    }

    private static boolean isUsablePearl(ItemStack stack) {
        return !stack.func_190926_b()
                && stack.func_77973_b() == ItemsTC.primordialPearl
                && stack.func_77952_i() < 8;
    }

    /**
     * A stone is active only when it is linked to this dimension, its linked position is loaded,
     * and the tile there is a monolith that reports an interceptor stone.
     */
    private boolean isStoneSourceActive(ItemStack stone) {
        if (stone.func_190926_b() || !(stone.func_77973_b() instanceof ItemInterceptorStone)
                || ItemInterceptorStone.getLinkedDimension(stone) != field_145850_b.field_73011_w.getDimension()) return false;
        BlockPos sourcePos = ItemInterceptorStone.getLinkedPosition(stone);
        if (sourcePos == null || !field_145850_b.func_175667_e(sourcePos)) return false;
        TileEntity raw = field_145850_b.func_175625_s(sourcePos);
        return raw instanceof TileAnomalousMonolith
                && ((TileAnomalousMonolith) raw).hasInterceptorStone();
    }

    @Nullable
    private EntityFluxRift resolveServerRift() {
        // The cache is reused only while the entity is alive and still in this world; otherwise
        // the UUID is looked up through the server's entity registry.
        if (cachedRift != null && !cachedRift.field_70128_L && cachedRift.field_70170_p == field_145850_b) return cachedRift;
        cachedRift = null;
        if (riftId != null && field_145850_b instanceof WorldServer) {
            Entity entity = ((WorldServer) field_145850_b).func_175733_a(riftId);
            if (entity instanceof EntityFluxRift && !entity.field_70128_L) {
                cachedRift = (EntityFluxRift) entity;
            }
        }
        // A saved UUID that no longer resolves to a live rift clears the capture and syncs that to
        // clients.
        if (riftId != null && cachedRift == null) clearRift();
        return cachedRift;
    }

    @Nullable
    private EntityFluxRift resolveClientRift() {
        if (riftId == null) return null;
        if (cachedRift != null && !cachedRift.field_70128_L && cachedRift.field_70170_p == field_145850_b
                && riftId.equals(cachedRift.func_110124_au()))
            return cachedRift;
        cachedRift = null;
        for (EntityFluxRift rift : field_145850_b.func_72872_a(EntityFluxRift.class,
                new AxisAlignedBB(field_174879_c).func_186662_g(24.0d))) {
            if (riftId.equals(rift.func_110124_au())) {
                cachedRift = rift;
                break;
            }
        }
        return cachedRift;
    }

    private void updateAnomalyLink() {
        // 64 is the square of the 8-block ANOMALY_RANGE, compared against squared block distances.
        final double rangeSquared = 64.0d;
        EntityFluxAnomalyBurst nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        // Scans every loaded entity for anomaly bursts and picks the nearest anomaly position
        // within range.
        for (Entity entity : field_145850_b.field_72996_f) {
            if (!(entity instanceof EntityFluxAnomalyBurst) || entity.field_70128_L) continue;
            EntityFluxAnomalyBurst candidate = (EntityFluxAnomalyBurst) entity;
            double distance = field_174879_c.func_177951_i(candidate.getAnomalyPosition());
            if (distance <= rangeSquared && distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        // Only the nearest burst is asked whether this needle closes it; otherwise a live closed
        // anomaly within 8 blocks keeps the link.
        if (nearest != null && nearest.closeByNeedle(field_174879_c)) {
            nearClosedAnomaly = true;
            return;
        }
        nearClosedAnomaly = !field_145850_b.func_175647_a(EntityClosedAnomaly.class,
                new AxisAlignedBB(field_174879_c).func_186662_g(ANOMALY_RANGE),
                anomaly -> !anomaly.field_70128_L && field_174879_c.func_177951_i(anomaly.func_180425_c()) <= rangeSquared).isEmpty();
    }

    private void damageNearbyMobs() {
        // Damage equals the installed stone count and players take half. Example: 4 stones deal 4
        // to mobs and 2 to players.
        int damage = getStoneCount();
        if (damage == 0) return;
        for (EntityLivingBase target : field_145850_b.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(field_174879_c).func_186662_g(DAMAGE_RANGE))) {
            boolean player = target instanceof EntityPlayer;
            // Only players and EntityLiving mobs are hit, never taint seeds or entities that are
            // already dead.
            if ((!player && !(target instanceof EntityLiving))
                    || target instanceof EntityTaintSeed || !target.func_70089_S()) continue;
            // The box query is square, so this squared-distance check trims it to a 12-block
            // sphere around the block corner.
            if (target.func_174831_c(field_174879_c) > DAMAGE_RANGE * DAMAGE_RANGE) continue;
            target.func_70097_a(DamageSource.field_76376_m, player ? damage * 0.5f : damage);
        }
    }

    /**
     * Also resets the size observation so a later rift must re-earn its stability time.
     */
    private void clearRift() {
        this.riftId = null;
        this.cachedRift = null;
        this.observedFullSize = -1;
        markDirtyAndSync();
    }

    /**
     * Same point used to rank capture candidates and given to the shape hooks as the rift's
     * vertical offset.
     */
    private Vec3d getRiftCentre() {
        return new Vec3d(field_174879_c.func_177958_n() + 0.5d, field_174879_c.func_177956_o() + RIFT_CENTER_Y_OFFSET,
                field_174879_c.func_177952_p() + 0.5d);
    }

    @Override
    public BlockPos getManagedRiftAnchorPos() {
        return field_174879_c;
    }

    @Override
    public double getManagedRiftCenterYOffset() {
        return RIFT_CENTER_Y_OFFSET;
    }

    @Override
    public double getManagedVisualRiftSize() {
        return getVisualRiftSize();
    }

    @Override
    public double getManagedRiftGeometryRadius() {
        return RIFT_GEOMETRY_RADIUS;
    }

    /**
     * Matches by UUID alone, so a reloaded rift entity is still recognised as controlled.
     */
    @Override
    public boolean controlsRift(EntityFluxRift rift) {
        return rift != null && riftId != null && riftId.equals(rift.func_110124_au());
    }

    /**
     * The last argument is the pearl's remaining uses, 8 minus its damage, or 0 without a usable
     * pearl.
     */
    public TextComponentTranslation statusText() {
        return new TextComponentTranslation("thaumicattempts.otherworld_needle.status",
                getRiftSize(), getRiftSizeLimit(), getPower(), getStoneCount(),
                hasPearl() ? Math.max(0, 8 - pearl.func_77952_i()) : 0);
    }

    @Override
    public String[] getIGogglesText() {
        // Goggle text is empty unless rift network diagnostics are enabled in the config.
        return TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS
                ? new String[]{statusText().func_150254_d()} : new String[0];
    }

    /**
     * Empty slots are not written, and each stone entry carries its slot and model position so
     * both survive a reload.
     */
    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        if (riftId != null) tag.func_186854_a("Rift", riftId);
        tag.func_74768_a("PearlWear", pearlWearTicks);
        tag.func_74772_a("NextTransmission", nextTransmissionAt);
        if (!pearl.func_190926_b()) tag.func_74782_a("Pearl", pearl.func_77955_b(new NBTTagCompound()));
        NBTTagList list = new NBTTagList();
        for (int i = 0; i < stones.length; i++) {
            if (!stones[i].func_190926_b()) {
                NBTTagCompound entry = stones[i].func_77955_b(new NBTTagCompound());
                entry.func_74768_a("Slot", i);
                entry.func_74768_a("Bone", stoneBones[i]);
                list.func_74742_a(entry);
            }
        }
        tag.func_74782_a("Stones", list);
        return tag;
    }

    /**
     * Also runs on the client for each update packet, so every field written here is replaced on
     * each sync.
     */
    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        riftId = tag.func_186855_b("Rift") ? tag.func_186857_a("Rift") : null;
        // A missing or negative wear value becomes 0, which makes tickPearlWear draw a fresh
        // delay.
        pearlWearTicks = Math.max(0, tag.func_74762_e("PearlWear"));
        nextTransmissionAt = tag.func_74763_f("NextTransmission");
        pearl = tag.func_150297_b("Pearl", Constants.NBT.TAG_COMPOUND)
                ? new ItemStack(tag.func_74775_l("Pearl"))
                : ItemStack.field_190927_a;
        // All slots are cleared first because the saved list only holds filled slots; without this
        // a stone removed on the server would stay on the client.
        for (int i = 0; i < stones.length; i++) {
            stones[i] = ItemStack.field_190927_a;
            stoneBones[i] = -1;
        }
        NBTTagList list = tag.func_150295_c("Stones", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound entry = list.func_150305_b(i);
            int slot = entry.func_74762_e("Slot");
            if (slot < 0 || slot >= stones.length) continue;
            stones[slot] = new ItemStack(entry);
            if (!stones[slot].func_190926_b()) {
                stones[slot].func_190920_e(1);
                // An entry with no valid bone gets -1 and is filled by the repair below.
                int bone = entry.func_150297_b("Bone", Constants.NBT.TAG_INT) ? entry.func_74762_e("Bone") : -1;
                stoneBones[slot] = (bone >= 0 && bone < MAX_STONES) ? bone : -1;
            }
        }
        // Positions are repaired only after every slot is read, so duplicates can be detected
        // across the whole list.
        repairStoneBoneAssignments();
        // Drops a cached entity that no longer matches the loaded UUID, including when the UUID
        // was removed, so the next tick resolves it again.
        if (cachedRift != null && (cachedRift.field_70128_L || cachedRift.field_70170_p != field_145850_b
                || !cachedRift.func_110124_au().equals(riftId)))
            cachedRift = null;
    }

    /**
     * The update tag is the full save data, so clients get items, positions and the rift UUID.
     */
    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        // The packet carries the same full tag, handed back to the loader by onDataPacket.
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        func_145839_a(packet.func_148857_g());
    }

    /**
     * Notifying with the same old and new state and flag 3 makes the server resend this tile's
     * update packet to watching clients.
     */
    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
            field_145850_b.func_175666_e(field_174879_c, state.func_177230_c());
        }
    }

    /**
     * Picks a random free model position (0..7) for a newly inserted stone, or
     * -1 when all eight positions are taken.
     */
    private int selectFreeStoneBone() {
        // Example: with positions 2 and 5 taken, the free list is 0, 1, 3, 4, 6, 7 and one of
        // those six is drawn at random.
        int[] free = new int[MAX_STONES];
        int count = 0;
        for (int bone = 0; bone < MAX_STONES; bone++) {
            if (!isStoneBoneVisible(bone))
                free[count++] = bone;
        }
        return count == 0 ? -1 : free[field_145850_b == null ? 0 : field_145850_b.field_73012_v.nextInt(count)];
    }

    /**
     * Drops invalid or duplicate stored positions and refills missing ones in
     * slot order from a random seeded by the block position.
     */
    private void repairStoneBoneAssignments() {
        boolean[] used = new boolean[MAX_STONES];
        for (int slot = 0; slot < stones.length; slot++) {
            if (stones[slot].func_190926_b()) {
                stoneBones[slot] = -1;
                continue;
            }
            int bone = stoneBones[slot];
            // Out-of-range values and repeats are reset; the lowest slot holding a position keeps
            // it. Example: slots 0 and 1 both saved position 3, so slot 1 is reset and refilled
            // from the free positions.
            if (bone < 0 || bone >= MAX_STONES || used[bone])
                stoneBones[slot] = -1;
            else
                used[bone] = true;
        }
        Random random = new Random(field_174879_c.func_177986_g() ^ 0x6a09e667f3bcc909L);
        for (int slot = 0; slot < stones.length; slot++) {
            if (stones[slot].func_190926_b() || stoneBones[slot] >= 0) continue;
            int[] free = new int[MAX_STONES];
            int count = 0;
            for (int bone = 0; bone < MAX_STONES; bone++)
                if (!used[bone]) free[count++] = bone;
            // Stops filling once no free position is left; any remaining slot keeps -1 and shows
            // no head.
            if (count == 0) return;
            int selected = free[random.nextInt(count)];
            stoneBones[slot] = selected;
            used[selected] = true;
        }
    }

    @Override
    public void registerControllers(AnimationData data) {
        // A single controller with no transition time, driven by the predicate below.
        data.addAnimationController(new AnimationController<>(this, "otherworld_needle_controller",
                0.0f, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        // Always plays the one looping idle animation, whatever the tile's state.
        event.getController().setAnimation(new AnimationBuilder().addAnimation("animation.aura_booster.idle", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // A 16-block box keeps the rift visuals rendered when the block itself is off screen.
        return new AxisAlignedBB(field_174879_c).func_186662_g(16.0d);
    }

    @Override
    public double func_145833_n() {
        // Squared render distance of 65536, which is 256 blocks.
        return 65536.0d;
    }
}

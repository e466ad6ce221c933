/*
 * Runs a multiblock well that, once its four corner columns are built, pulls energy from the ley
 * network once per second and stores it as a field whose radius follows the stored energy. Part of
 * that energy goes to nearby drainage nodes, and living entities inside the field gain paradox
 * exposure. On its first server tick it runs a one-time migration that drops legacy contents
 * (linked interceptor stones, a cleansing pearl, essentia packed into paradox cores) and resets
 * the older rift reactor state. On each server tick after that it watches the liquid surface for a
 * dropped paradox core that can form a link. The RiftReactor instance holds the gauges that the
 * getters, the goggles text and the saved NBT expose, and state changes are pushed to clients as
 * full NBT through markDirtyAndSync.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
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

import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.events.ParadoxPoisoningHandler;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.integration.rift.RiftReactor;
import alrirex.thaumicattempts.integration.rift.RiftWellArea;
import alrirex.thaumicattempts.integration.rift.RiftWellLifecycle;
import alrirex.thaumicattempts.integration.rift.RiftWellWorldData;
import alrirex.thaumicattempts.items.ItemInterceptorStone;
import alrirex.thaumicattempts.world.block.RiftWellLiquidSurface;
import alrirex.thaumicattempts.world.item.ItemParadoxCore;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;

/**
 * Ticks through ITickable, animates through GeckoLib's IAnimatable and supplies goggle text
 * through IGogglesDisplayExtended; the goggle text stays empty unless TAConfig enables rift
 * diagnostics.
 */
public class TileRiftWell extends TileEntity implements ITickable, IAnimatable, IGogglesDisplayExtended
{
    /**
     * Height of the liquid surface above the block; liquidBounds adds 0.475 to it, so the item
     * scan reaches 1.1 above the block's base.
     */
    public static final double LIQUID_SURFACE_Y = 0.625;
    public static final double RIFT_HORIZONTAL_RADIUS = 3.0;
    public static final double RIFT_VERTICAL_RADIUS = 5.0;
    /**
     * Height of the rift centre above the block, used when a rift is spawned; with the 0.5
     * horizontal offsets the rift sits over the middle of the block.
     */
    public static final double RIFT_CENTER_Y_OFFSET = 6.09375;
    /**
     * Upper bound on linked monoliths, enforced by addMonolithLink and when reading saved links,
     * and the divisor for excitation before migration.
     */
    public static final int MAX_INTERCEPTOR_STONES = 8;
    /**
     * Size given both to a newly awakened rift and to the reactor at the moment it spawns.
     */
    public static final int AWAKENING_START_SIZE = 5;
    public static final int AWAKENING_TARGET_SIZE = 50;
    public static final int AWAKENING_GROWTH_INTERVAL = 5;
    /**
     * Length of the emergency barrier collapse in ticks; progress is elapsed ticks divided by
     * this, clamped to 0..1.
     */
    public static final int EMERGENCY_BARRIER_COLLAPSE_TICKS = 160;
    /**
     * Ley input above this power raises the field cap by OVERLOAD_CAPACITY_PER_POWER per unit; at
     * or below it the cap stays at BASE_FIELD_CAPACITY.
     */
    public static final double SAFE_NEEDLE_POWER = 8.0;
    public static final double BASE_FIELD_CAPACITY = 1000.0;
    public static final double OVERLOAD_CAPACITY_PER_POWER = 200.0;
    /**
     * Hard cap on the field radius, reached by fieldRadiusForEnergy at about 1557 energy and also
     * applied when loading.
     */
    public static final double MAX_FIELD_RADIUS = 64.0;
    /**
     * Caps the radius within which living entities gain exposure, so a 30-block field still only
     * affects entities within 8 blocks of the well's centre.
     */
    public static final double DRAINAGE_GUIDE_RADIUS = 8.0;

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Shared gauge object: the ley update writes tension, input, absorbed and excitation into it,
     * while the getters, the mode key and the NBT round trip read from it.
     */
    private final RiftReactor reactor = new RiftReactor();
    /**
     * Monolith positions whose interceptor stones are installed here; kept unique and at most
     * MAX_INTERCEPTOR_STONES long, and turned back into stone items during migration or by
     * takeInstalledStones.
     */
    private final List<BlockPos> linkedMonoliths = new ArrayList<>();
    /**
     * Identity of the controlled rift; saved so resolveRift can find the entity again after the
     * cache is dropped.
     */
    private UUID riftId;
    /**
     * Not saved; rebuilt from riftId by resolveRift on the server or resolveClientRift on the
     * client.
     */
    private transient EntityFluxRift cachedRift;
    private int ticks;
    private int absentTicks;
    private int awakeningTicks;
    private int particleFlowTicks;
    private boolean awakeningRift;
    private boolean contaminated;
    private boolean cleansingPaused;
    private boolean emergencyCollapse;
    private int emergencyBarrierCollapseTicks;
    /**
     * World time at which the client last took in synced state; Long.MIN_VALUE means none yet and
     * turns off extrapolation of the collapse progress.
     */
    private transient long emergencyBarrierClientSyncTick = Long.MIN_VALUE;
    private int cleanupTicks;
    private double corruptedCharge;
    /**
     * Pearl held while cleansing; an empty stack means no cleansing is running, and a held pearl
     * is kept at a count of one.
     */
    private ItemStack cleansingPearl = ItemStack.field_190927_a;
    /**
     * Essentia carried over from an older save; migration packs it into paradox cores and drops
     * them.
     */
    private int legacyEssentia;
    private int collectorCount;
    private int damperCount;
    private int activeDrainCount;
    private int ringCount;
    /**
     * Bits 0 to 3 mark which of the four ring slots are filled; ringCount is kept equal to its bit
     * count.
     */
    private int ringMask;
    /**
     * Positions of recent emission arcs, at most 12 after loading; an entry equal to the well
     * position means the arc ends on the well itself.
     */
    private final List<BlockPos> lastEmissionTargets = new ArrayList<>();
    private double capacity;
    private double incoming;
    private boolean initialized;
    private transient boolean decommissionedInitialized;
    /**
     * Set once the one-time migration in tickLeyField has run; saved, so the migration does not
     * repeat after a reload.
     */
    private boolean leyMigrated;
    /**
     * Stored field energy, clamped to 0..fieldCapacity of the current input on each ley update and
     * to at most 1,000,000 on load.
     */
    private double fieldEnergy;
    private double fieldRadius;
    private double leyInput;
    private int linkedNeedles;
    private int activeLinkedNeedles;
    private int activeLinkSectorMask;
    /**
     * Cached structure stage from 1 to 5; -1 forces a recount, and onLoad resets it so the
     * structure is checked again.
     */
    private transient int formationStage = -1;

    /**
     * Clears the cached stage so the next tick recounts the corner columns, and on the client
     * takes the current world time as the baseline for collapse extrapolation until a packet
     * arrives.
     */
    @Override
    public void onLoad()
    {
        super.onLoad();
        this.initialized = false;
        this.decommissionedInitialized = false;
        this.formationStage = -1;
        if (this.field_145850_b != null && this.field_145850_b.field_72995_K) this.emergencyBarrierClientSyncTick = this.field_145850_b.func_82737_E();
    }

    /**
     * Does nothing without a world or until all four corner columns are complete, so no migration,
     * link or field work happens on an unfinished structure.
     */
    @Override
    public void func_73660_a()
    {
        if (this.field_145850_b == null) return;
        if (getFormationStage() < 5) return;
        tickLeyField();
    }

    /**
     * Counts ticks on both sides but works only on the server; every path returns true.
     */
    private boolean tickLeyField()
    {
        this.ticks++;
        if (this.field_145850_b.field_72995_K) return true;

        // One-time migration: hands back legacy contents and resets the old reactor state.
        if (!this.leyMigrated)
        {
            this.leyMigrated = true;
            this.decommissionedInitialized = true;
            EntityFluxRift rift = resolveRift();
            if (rift != null) RiftWellLifecycle.release(rift);
            this.riftId = null;
            this.cachedRift = null;
            // Each linked monolith becomes a linked interceptor stone item dropped one block above
            // the well's centre.
            for (BlockPos source : this.linkedMonoliths)
            {
                ItemStack stone = ItemInterceptorStone.createLinkedStack(this.field_145850_b, source);
                InventoryHelper.func_180173_a(this.field_145850_b, field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 1.0D, field_174879_c.func_177952_p() + 0.5D, stone);
            }
            this.linkedMonoliths.clear();
            if (!this.cleansingPearl.func_190926_b())
            {
                InventoryHelper.func_180173_a(this.field_145850_b, field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 1.0D,
                        field_174879_c.func_177952_p() + 0.5D, this.cleansingPearl.func_77946_l());
                this.cleansingPearl = ItemStack.field_190927_a;
            }
            // Packs legacy essentia into fresh paradox cores, each offered at most MAX_PARADOXUM;
            // if add accepts the full amount, 2.5 times that cap yields three cores. A
            // non-positive return ends the loop, so a core that accepts nothing cannot spin
            // forever.
            while (this.legacyEssentia > 0)
            {
                ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
                int restored = ParadoxumContainer.add(core,
                        Math.min(ItemParadoxCore.MAX_PARADOXUM, this.legacyEssentia));
                if (restored <= 0) break;
                this.legacyEssentia -= restored;
                InventoryHelper.func_180173_a(this.field_145850_b, field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 1.0D,
                        field_174879_c.func_177952_p() + 0.5D, core);
            }
            // Clears the reactor-era flags and counters so the old rift and cleansing logic starts
            // from nothing; the ring mask is cleared as well, so installed rings do not survive
            // migration.
            this.ringMask = 0;
            this.ringCount = 0;
            this.cleansingPaused = false;
            this.emergencyCollapse = false;
            this.awakeningRift = false;
            this.contaminated = false;
            this.emergencyBarrierCollapseTicks = 0;
            this.cleanupTicks = 0;
            this.particleFlowTicks = 0;
            this.corruptedCharge = 0.0D;
            this.activeDrainCount = 0;
            this.damperCount = 0;
            this.collectorCount = 0;
            this.incoming = 0.0D;
            this.capacity = 0.0D;
            this.lastEmissionTargets.clear();
            this.reactor.reset();
            // Clears this position in RiftWellWorldData, the same call a finished cleansing makes.
            RiftWellWorldData.get(this.field_145850_b).clean(this.field_174879_c);
            markDirtyAndSync();
        }
        // The dropped-core scan runs on each tick; everything after it runs once per 20 ticks, so
        // field values are per-second amounts.
        tickDroppedNeedleLinks();
        if (this.ticks % 20 != 0) return true;

        // The ley network reports the per-second energy plus the needle counts and sector mask for
        // links reaching this well.
        LeyNetworkWorldData.Flow flow = LeyNetworkWorldData.get(this.field_145850_b).collectAtWell(this.field_145850_b, this.field_174879_c);
        this.leyInput = flow.energyPerSecond;
        this.linkedNeedles = flow.linkedNeedles;
        this.activeLinkedNeedles = flow.activeNeedles;
        this.activeLinkSectorMask = flow.activeSectorMask;
        // Energy before drains is current energy plus input minus 1% decay, clamped to
        // 0..fieldCapacity(input). With 500 stored and input 10: 500 + 10 − 5 = 505, under the
        // 1400 cap.
        double available = RiftReactor.clamp(this.fieldEnergy + this.leyInput - (this.fieldEnergy * 0.01D),
                0.0D, fieldCapacity(this.leyInput));
        // Strength is energy per 1000, so 505 energy gives 0.505; the provisional radius comes
        // from the same pre-drain energy.
        double provisionalStrength = available / 1000.0D;
        double provisionalRadius = fieldRadiusForEnergy(available);
        List<TileDrainageNode> active = new ArrayList<>();
        for (TileDrainageNode node : RiftWellArea.nearby(this.field_145850_b, this.field_174879_c,
                65, TileDrainageNode.class))
        {
            // Uses the larger of the current and provisional radius plus 0.75, so a node is
            // reached while the field is still growing toward it; the test compares squared block
            // distances.
            double range = Math.max(this.fieldRadius, provisionalRadius) + 0.75D;
            if (node.canAbsorbLeyField() && node.func_174877_v().func_177951_i(this.field_174879_c) <= range * range) active.add(node);
        }
        double perDrain = 0.0D;
        if (!active.isEmpty())
        {
            // Each extra drain lowers every drain's share through the crowding factor: three
            // drains give 1/1.12 ≈ 0.893, and at strength 0.505 each is offered 1.5 × 0.893 ×
            // (0.25 + 0.75 × 0.505) ≈ 0.84.
            double crowding = 1.0D / (1.0D + (active.size() - 1) * 0.06D);
            perDrain = 1.5D * crowding * (0.25D + 0.75D * provisionalStrength);
        }
        double consumed = 0.0D;
        // Drains are served in list order and each is offered at most what remains of the
        // available energy.
        for (TileDrainageNode node : active)
        {
            double accepted = node.absorbLeyField(Math.min(perDrain, Math.max(0.0D, available - consumed)));
            consumed += accepted;
        }
        // Whatever the drains did not take becomes the stored energy.
        this.fieldEnergy = Math.max(0.0D, available - consumed);
        double targetRadius = fieldRadiusForEnergy(this.fieldEnergy);
        // Radius moves toward its target by at most 0.25 per update, so a field at 10 with target
        // 30.6 reaches 10.25; at near-zero energy it drops straight to 0.
        this.fieldRadius += RiftReactor.clamp(targetRadius - this.fieldRadius, -0.25D, 0.25D);
        if (this.fieldEnergy <= 0.001D) this.fieldRadius = 0.0D;
        this.activeDrainCount = active.size();
        // Gauges follow the field: 505 energy gives tension 50.5 and excitation 0.505, and
        // absorbed is what the drains took this second.
        this.reactor.tension = Math.min(100.0D, this.fieldEnergy / 10.0D);
        this.reactor.input = this.leyInput;
        this.reactor.absorbed = consumed;
        this.reactor.excitation = Math.min(1.0D, this.fieldEnergy / 1000.0D);
        // Exposure runs after the drains, using their total as the trigger.
        damageLivingInField(consumed);
        markDirtyAndSync();
        return true;
    }

    /**
     * Adds paradox exposure scaled by field strength to each live entity within min(radius, 8) of
     * the block centre, but only when drains absorbed something this update. The box grown around
     * the block is a coarse pre-filter; the squared distance from the centre makes the area a
     * sphere. At 505 energy each entity in range gains 0.505 per update.
     */
    private void damageLivingInField(double producedParadoxum)
    {
        double strength = this.fieldEnergy / 1000.0D;
        if (producedParadoxum <= 1.0E-9D || strength <= 0.0D || this.fieldRadius <= 0.0D) return;
        double dangerRadius = Math.min(this.fieldRadius, DRAINAGE_GUIDE_RADIUS);
        AxisAlignedBB bounds = new AxisAlignedBB(this.field_174879_c).func_186662_g(dangerRadius);
        Vec3d center = new Vec3d(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 0.5D, field_174879_c.func_177952_p() + 0.5D);
        double radiusSq = dangerRadius * dangerRadius;
        for (EntityLivingBase living : field_145850_b.func_72872_a(EntityLivingBase.class, bounds))
        {
            if (!living.func_70089_S() || living.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c) > radiusSq) continue;
            ParadoxPoisoningHandler.addExposure(living, strength);
        }
    }

    /**
     * Counts linked monoliths that still hold an interceptor stone and drains their intercepted
     * particles; links whose monolith is gone or has no stone are removed, while links in unloaded
     * chunks are kept but not counted.
     */
    private int collectLinks()
    {
        int result = 0;
        Iterator<BlockPos> it = this.linkedMonoliths.iterator();
        while (it.hasNext())
        {
            BlockPos source = it.next();
            if (!this.field_145850_b.func_175667_e(source)) continue;
            TileEntity raw = this.field_145850_b.func_175625_s(source);
            if (raw instanceof TileAnomalousMonolith && ((TileAnomalousMonolith) raw).hasInterceptorStone())
            {
                TileAnomalousMonolith monolith = (TileAnomalousMonolith) raw;
                monolith.drainInterceptedParticles(Integer.MAX_VALUE);
                result++;
                continue;
            }
            it.remove();
        }
        return result;
    }

    /**
     * Marks the well contaminated, pins tension at 100 and copies the rift's size into the reactor
     * so getLiquidDarkness can weigh it, then hands the rift to RiftWellLifecycle.shutdown and
     * records the contamination together with the rift id.
     */
    private void beginEmergencyCollapse(EntityFluxRift rift)
    {
        this.contaminated = true;
        this.awakeningRift = false;
        this.reactor.tension = 100.0D;
        this.reactor.size = rift.getRiftSize();
        this.emergencyCollapse = true;
        // The barrier timer restarts at zero so getEmergencyBarrierCollapseProgress counts from
        // this moment.
        this.emergencyBarrierCollapseTicks = 0;
        this.corruptedCharge = 0.0D;
        RiftWellLifecycle.shutdown(rift, this.field_174879_c);
        RiftWellWorldData.get(this.field_145850_b).contaminate(this.field_174879_c, this.riftId);
        this.field_145850_b.func_184133_a(null, this.field_174879_c, SoundEvents.field_193782_bq, SoundCategory.BLOCKS, 1.0F, 0.5F);
        markDirtyAndSync();
    }

    /**
     * Server-side teardown for the controller block: unlinks from the ley network first and, if
     * migration never ran, runs one ley update so its drops happen before the rift is released and
     * the pearl reference is cleared.
     */
    public void onControllerBroken()
    {
        if (this.field_145850_b == null || this.field_145850_b.field_72995_K) return;
        LeyNetworkWorldData.get(this.field_145850_b).unlinkWell(this.field_174879_c);
        if (!this.leyMigrated) tickLeyField();
        EntityFluxRift rift = resolveRift();
        if (rift != null) RiftWellLifecycle.release(rift);
        this.riftId = null;
        this.cachedRift = null;
        this.cleansingPearl = ItemStack.field_190927_a;
    }

    /**
     * Box for the item scans: 7.5 blocks wide on x and z, from −3.25 to +4.25 so it is centred on
     * the block's middle, and from 0.15 to 1.1 above the block's base;
     * RiftWellLiquidSurface.contains then narrows it to the real surface shape.
     */
    private AxisAlignedBB liquidBounds()
    {
        return new AxisAlignedBB(
                field_174879_c.func_177958_n() - 3.25D, field_174879_c.func_177956_o() + 0.15D, field_174879_c.func_177952_p() - 3.25D,
                field_174879_c.func_177958_n() + 4.25D, field_174879_c.func_177956_o() + LIQUID_SURFACE_Y + 0.475D, field_174879_c.func_177952_p() + 4.25D
        );
    }

    /**
     * Items already marked dead are skipped; the surface test uses only horizontal offsets from
     * the block origin, not height.
     */
    private boolean inLiquid(EntityItem item)
    {
        return !item.field_70128_L && RiftWellLiquidSurface.contains(item.field_70165_t - field_174879_c.func_177958_n(), item.field_70161_v - field_174879_c.func_177952_p());
    }

    /**
     * Turns at most one dropped paradox core per tick into a link:
     * ItemParadoxCore.establishDroppedLink decides, and only on success is one item consumed, a
     * sound and 32 portal particles emitted and the state synced.
     */
    private void tickDroppedNeedleLinks()
    {
        for (EntityItem entity : field_145850_b.func_72872_a(EntityItem.class, liquidBounds()))
        {
            if (!inLiquid(entity)) continue;
            ItemStack stack = entity.func_92059_d();
            if (stack.func_77973_b() instanceof ItemParadoxCore
                    && ItemParadoxCore.establishDroppedLink(this.field_145850_b, this.field_174879_c, stack))
            {
                // Position is captured before consume, which may kill the entity.
                double x = entity.field_70165_t;
                double y = entity.field_70163_u + 0.15D;
                double z = entity.field_70161_v;
                consume(entity);
                this.field_145850_b.func_184133_a(null, this.field_174879_c, SoundEvents.field_193781_bp,
                        SoundCategory.BLOCKS, 0.9F, 0.72F + this.field_145850_b.field_73012_v.nextFloat() * 0.12F);
                if (this.field_145850_b instanceof WorldServer)
                {
                    ((WorldServer) this.field_145850_b).func_175739_a(EnumParticleTypes.PORTAL, x, y, z,
                            32, 0.35D, 0.25D, 0.35D, 0.08D);
                }
                markDirtyAndSync();
                return;
            }
        }
    }

    /**
     * Spawns a rift above the well from a full paradox core floating in the liquid, unless the
     * well is contaminated or any rift exists within 16 blocks. The rift is registered with
     * RiftWellLifecycle before it is added to the world; if the world refuses it, the id and cache
     * are cleared and the core is left untouched.
     */
    private void tryAwakenRift()
    {
        if (this.contaminated || !this.field_145850_b.func_72872_a(EntityFluxRift.class,
                new AxisAlignedBB(this.field_174879_c).func_186662_g(16.0D)).isEmpty()) return;
        for (EntityItem entity : this.field_145850_b.func_72872_a(EntityItem.class, liquidBounds()))
        {
            ItemStack stack = entity.func_92059_d();
            if (!inLiquid(entity) || stack.func_77973_b() != ModBlocksItems.PARADOX_CORE
                    || !ParadoxumContainer.isFull(stack)) continue;
            EntityFluxRift rift = new EntityFluxRift(this.field_145850_b);
            Vec3d centre = getRiftCentre();
            rift.setRiftSeed(this.field_145850_b.field_73012_v.nextInt());
            rift.setRiftSize(AWAKENING_START_SIZE);
            rift.func_70107_b(centre.field_72450_a, centre.field_72448_b, centre.field_72449_c);
            rift.setRiftStability(40.0F);
            this.riftId = rift.func_110124_au();
            this.cachedRift = rift;
            RiftWellLifecycle.manage(rift, this.field_174879_c);
            if (!this.field_145850_b.func_72838_d(rift))
            {
                this.riftId = null;
                this.cachedRift = null;
                return;
            }
            // Only after a successful spawn does the reactor restart at the awakening size and the
            // core lose one item.
            this.reactor.reset();
            this.reactor.size = AWAKENING_START_SIZE;
            this.awakeningRift = true;
            this.awakeningTicks = 0;
            consume(entity);
            this.field_145850_b.func_184133_a(null, this.field_174879_c, SoundEvents.field_193782_bq,
                    SoundCategory.BLOCKS, 1.0F, 0.65F);
            markDirtyAndSync();
            return;
        }
    }

    /**
     * Cleansing may run only when the whole area from −16,−1,−16 to +16,16,+16 is loaded, this
     * well resolves no rift, absentTicks has reached 40 and every rift entity within 16 blocks is
     * dead.
     */
    private boolean canCleanse()
    {
        if (!this.field_145850_b.func_175707_a(this.field_174879_c.func_177982_a(-16, -1, -16), this.field_174879_c.func_177982_a(16, 16, 16))) return false;
        if (resolveRift() != null || this.absentTicks < 40) return false;
        for (EntityFluxRift nearby : this.field_145850_b.func_72872_a(EntityFluxRift.class,
                new AxisAlignedBB(this.field_174879_c).func_186662_g(16.0D)))
            if (!nearby.field_70128_L) return false;
        return true;
    }

    /**
     * Syncs only when the paused flag flips. With no pearl held it tries to take one undamaged
     * primordial pearl from the liquid; with a pearl held it advances cleanupTicks by 5 per call,
     * finishing after CLEANSE_TICKS / 5 calls, then clears contamination, the rift link and the
     * reactor and plays the completion effects.
     */
    private void tickCleansing()
    {
        boolean paused = !canCleanse();
        if (this.cleansingPaused != paused)
        {
            this.cleansingPaused = paused;
            markDirtyAndSync();
        }
        if (paused) return;
        if (this.cleansingPearl.func_190926_b())
        {
            for (EntityItem entity : this.field_145850_b.func_72872_a(EntityItem.class, liquidBounds()))
            {
                ItemStack stack = entity.func_92059_d();
                if (inLiquid(entity) && stack.func_77973_b() == ItemsTC.primordialPearl && stack.func_77952_i() == 0)
                {
                    // Keeps a one-item copy and consumes one from the entity, so a stack of pearls
                    // gives up only one.
                    this.cleansingPearl = stack.func_77946_l();
                    this.cleansingPearl.func_190920_e(1);
                    this.cleanupTicks = 0;
                    consume(entity);
                    markDirtyAndSync();
                    return;
                }
            }
            return;
        }
        this.cleanupTicks = Math.min(RiftReactor.CLEANSE_TICKS, this.cleanupTicks + 5);
        if (this.cleanupTicks >= RiftReactor.CLEANSE_TICKS)
        {
            RiftWellWorldData.get(this.field_145850_b).clean(this.field_174879_c);
            this.contaminated = false;
            this.riftId = null;
            this.cachedRift = null;
            this.cleansingPearl = ItemStack.field_190927_a;
            this.cleanupTicks = 0;
            this.emergencyCollapse = false;
            this.corruptedCharge = 0.0D;
            this.emergencyBarrierCollapseTicks = 0;
            this.reactor.reset();
            ((WorldServer) this.field_145850_b).func_175739_a(EnumParticleTypes.END_ROD,
                    field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + 2.0D, field_174879_c.func_177952_p() + 0.5D, 40, 0.7D, 0.7D, 0.7D, 0.03D);
            this.field_145850_b.func_184133_a(null, this.field_174879_c, SoundEvents.field_190021_aL,
                    SoundCategory.BLOCKS, 1.0F, 1.2F);
        }
        markDirtyAndSync();
    }

    /**
     * Removes one item; an emptied entity is killed, otherwise the shrunken stack is set back on
     * the entity so its stored item reflects the new count.
     */
    private void consume(EntityItem item)
    {
        item.func_92059_d().func_190918_g(1);
        if (item.func_92059_d().func_190926_b()) item.func_70106_y();
        else item.func_92058_a(item.func_92059_d());
    }

    /**
     * Packs at most one core's worth of legacy essentia per call and drops it 4.75 blocks along x
     * from the block origin; larger amounts need repeated calls.
     */
    private void migrateLegacyContents()
    {
        if (this.legacyEssentia <= 0) return;
        ItemStack core = new ItemStack(ModBlocksItems.PARADOX_CORE);
        int restored = ParadoxumContainer.add(core, Math.min(ItemParadoxCore.MAX_PARADOXUM, this.legacyEssentia));
        if (restored <= 0) return;
        this.legacyEssentia -= restored;
        InventoryHelper.func_180173_a(this.field_145850_b, field_174879_c.func_177958_n() + 4.75D,
                field_174879_c.func_177956_o() + 1.25D, field_174879_c.func_177952_p() + 0.5D, core);
        markDirtyAndSync();
    }

    /**
     * Returns the cached rift while it is alive and in this world, otherwise looks the id up on
     * the server; a client world is not a WorldServer, so there this yields null once the cache is
     * stale.
     */
    @Nullable
    private EntityFluxRift resolveRift()
    {
        if (this.cachedRift != null && !this.cachedRift.field_70128_L && this.cachedRift.field_70170_p == this.field_145850_b)
            return this.cachedRift;
        this.cachedRift = null;
        if (this.riftId != null && this.field_145850_b instanceof WorldServer)
        {
            Entity entity = ((WorldServer) this.field_145850_b).func_175733_a(this.riftId);
            if (entity instanceof EntityFluxRift && !entity.field_70128_L)
                this.cachedRift = (EntityFluxRift) entity;
        }
        return this.cachedRift;
    }

    /**
     * Client lookup: keeps the cache only while it is alive, in this world and still carries
     * riftId, otherwise scans rifts within 24 blocks for that id; null when riftId is unset.
     */
    @Nullable
    private EntityFluxRift resolveClientRift()
    {
        if (this.field_145850_b == null || this.riftId == null) return null;
        if (this.cachedRift != null && !this.cachedRift.field_70128_L
                && this.cachedRift.field_70170_p == this.field_145850_b
                && this.cachedRift.func_110124_au().equals(this.riftId))
            return this.cachedRift;
        this.cachedRift = null;
        for (EntityFluxRift rift : this.field_145850_b.func_72872_a(EntityFluxRift.class,
                new AxisAlignedBB(this.field_174879_c).func_186662_g(24.0D)))
            if (rift.func_110124_au().equals(this.riftId))
            {
                this.cachedRift = rift;
                break;
            }
        return this.cachedRift;
    }

    /**
     * False for null; a rift matches only while riftId holds its id.
     */
    public boolean controlsRift(EntityFluxRift rift)
    {
        return rift != null && rift.func_110124_au().equals(this.riftId);
    }

    private Vec3d getRiftCentre()
    {
        return new Vec3d(field_174879_c.func_177958_n() + 0.5D, field_174879_c.func_177956_o() + RIFT_CENTER_Y_OFFSET, field_174879_c.func_177952_p() + 0.5D);
    }

    /**
     * Rejects a contaminated well, a null or duplicate source, and a full set of
     * MAX_INTERCEPTOR_STONES; a successful add is synced.
     */
    public boolean addMonolithLink(BlockPos source)
    {
        if (this.contaminated || source == null || this.linkedMonoliths.contains(source)
                || this.linkedMonoliths.size() >= MAX_INTERCEPTOR_STONES) return false;
        this.linkedMonoliths.add(source.func_185334_h());
        markDirtyAndSync();
        return true;
    }

    /**
     * Returns one linked stone item per monolith unless the well is contaminated; the links are
     * cleared either way, so a contaminated well yields nothing and loses its links.
     */
    public List<ItemStack> takeInstalledStones()
    {
        List<ItemStack> result = new ArrayList<>();
        if (!this.contaminated && this.field_145850_b != null)
            for (BlockPos source : this.linkedMonoliths)
                result.add(ItemInterceptorStone.createLinkedStack(this.field_145850_b, source));
        this.linkedMonoliths.clear();
        markDirtyAndSync();
        return result;
    }

    public int getInstalledStoneCount()
    {
        return this.linkedMonoliths.size();
    }

    /**
     * Without a world it reports the finished stage 5. Otherwise it recounts while below 5 and
     * keeps 5 once reached, so a column removed later is not seen until onLoad resets the cache.
     */
    public int getFormationStage()
    {
        if (this.field_145850_b == null) return 5;
        if (this.formationStage < 5) updateFormationStage();
        return this.formationStage;
    }

    /**
     * Stage is 1 plus the number of finished corner columns, so no columns gives 1 and all four
     * give 5.
     */
    private void updateFormationStage()
    {
        this.formationStage = 1;
        int[][] columns = {{-2, 2}, {-2, -2}, {2, 2}, {2, -2}};
        int completed = 0;
        for (int[] column : columns)
            if (isColumnFormationComplete(column[0], column[1])) completed++;
        this.formationStage = 1 + completed;
    }

    /**
     * The column at (dx, dz) is finished when the blocks 2, 3 and 4 above the well level are all
     * RIFT_WELL_PART.
     */
    private boolean isColumnFormationComplete(int dx, int dz)
    {
        for (int dy = 2; dy <= 4; dy++)
            if (this.field_145850_b.func_180495_p(this.field_174879_c.func_177982_a(dx, dy, dz)).func_177230_c() != TABlocks.RIFT_WELL_PART)
                return false;
        return true;
    }

    public int getRingCount()
    {
        return this.ringCount;
    }

    /**
     * Reads one bit of ringMask; indices outside 0..3 are never visible.
     */
    public boolean isRingVisible(int index)
    {
        return index >= 0 && index < 4 && (this.ringMask & (1 << index)) != 0;
    }

    public boolean canInstallRing()
    {
        return !this.contaminated && this.ringCount < 4;
    }

    /**
     * Fills a random empty slot: picks n below the number of empty slots and sets the n-th clear
     * bit. With mask 0101 and n = 1, slot 1 is passed over and slot 3 is set, giving 1101 and
     * three rings. Without a world n is 0, so the lowest empty slot is taken.
     */
    public boolean installRing()
    {
        if (!canInstallRing()) return false;
        int remaining = 4 - this.ringCount;
        int selected = this.field_145850_b == null ? 0 : this.field_145850_b.field_73012_v.nextInt(remaining);
        for (int index = 0; index < 4; index++)
        {
            if ((this.ringMask & (1 << index)) != 0) continue;
            if (selected-- == 0)
            {
                this.ringMask |= 1 << index;
                break;
            }
        }
        // Count is recomputed from the mask, and the reactor's logical size limit follows the new
        // ring count.
        this.ringCount = Integer.bitCount(this.ringMask & 0xF);
        this.reactor.sizeLimit = RiftReactor.logicalSizeLimit(this.ringCount);
        markDirtyAndSync();
        return true;
    }

    public boolean hasParticleFlow()
    {
        return !contaminated && particleFlowTicks > 0;
    }

    /**
     * Tension above 50 maps straight to percent: tension 80 gives 30, anything up to 50 gives 0.
     */
    public int getOverloadChancePercent()
    {
        return (int) Math.max(0.0D, this.reactor.tension - 50.0D);
    }

    public float getOverloadRadius()
    {
        return 0.0F;
    }

    public int getRiftSize()
    {
        return (int) Math.round(this.reactor.size);
    }

    public double getVisualRiftSize()
    {
        return RiftReactor.visualSize(this.reactor.size, this.ringCount);
    }

    public int getVisualRiftLimit()
    {
        return RiftReactor.visualSizeLimit(this.ringCount);
    }

    public int getLogicalRiftLimit()
    {
        return RiftReactor.logicalSizeLimit(this.ringCount);
    }

    public double getTension()
    {
        return this.reactor.tension;
    }

    public double getIntegrity()
    {
        return this.reactor.integrity;
    }

    public double getStrength()
    {
        return this.reactor.strength;
    }

    public double getBarrierDemand()
    {
        return this.reactor.demand;
    }

    public double getParadoxumShare()
    {
        return this.reactor.paradoxumShare;
    }

    public double getReactionExcitation()
    {
        return this.reactor.excitation;
    }

    public int getActiveDrainCount()
    {
        return this.activeDrainCount;
    }

    public double getEmissionPerSecond()
    {
        return this.reactor.emission;
    }

    public double getUnquenchedRatio()
    {
        return this.reactor.unrelieved;
    }

    public int getEmissionSerial()
    {
        return this.reactor.pulseSerial;
    }

    public double getLastPulseStrength()
    {
        return this.reactor.lastPulseStrength;
    }

    public int getLastArcCount()
    {
        return this.reactor.lastArcCount;
    }

    /**
     * Clamped to −1..1 for display.
     */
    public double getGrowthProgress()
    {
        return RiftReactor.clamp(this.reactor.growthBuffer, -1.0D, 1.0D);
    }

    public double getEquilibriumSize()
    {
        return this.reactor.targetSize;
    }

    public double getEmissionProgress()
    {
        return this.reactor.eventProgress();
    }

    public boolean isContaminated()
    {
        return this.contaminated;
    }

    public boolean isEmergencyCollapsing()
    {
        return this.contaminated && this.emergencyCollapse;
    }

    /**
     * 0 when not contaminated and 1 when contaminated without an active collapse. On the client
     * the synced tick count is extended by the world time since the last packet plus partialTicks:
     * 40 synced ticks, 20 ticks later and 0.5 partial give 60.5 / 160 ≈ 0.378.
     */
    public float getEmergencyBarrierCollapseProgress(float partialTicks)
    {
        if (!this.contaminated) return 0.0F;
        if (!this.emergencyCollapse) return 1.0F;
        double elapsed = this.emergencyBarrierCollapseTicks;
        if (this.field_145850_b != null && this.field_145850_b.field_72995_K && this.emergencyBarrierClientSyncTick != Long.MIN_VALUE)
            elapsed += Math.max(0L, this.field_145850_b.func_82737_E() - this.emergencyBarrierClientSyncTick)
                    + Math.max(0.0F, partialTicks);
        return (float) RiftReactor.clamp(elapsed / EMERGENCY_BARRIER_COLLAPSE_TICKS, 0.0D, 1.0D);
    }

    public boolean isCleansing()
    {
        return !this.cleansingPearl.func_190926_b();
    }

    public boolean isCleansingPaused()
    {
        return this.cleansingPaused;
    }

    public ItemStack getCleansingPearl()
    {
        return this.cleansingPearl;
    }

    /**
     * cleanupTicks over CLEANSE_TICKS, which stays within 0..1 given the clamps on cleanupTicks.
     */
    public float getCleansingProgress()
    {
        return this.cleanupTicks / (float) RiftReactor.CLEANSE_TICKS;
    }

    /**
     * Contaminated liquid starts at 0.85 darkness and fades along a smoothstep of cleansing
     * progress; progress 0.5 gives 0.425 at full charge. During an emergency collapse it is also
     * scaled by corruptedCharge over corruptedCharge plus rift size. Otherwise darkness is 0.75 ×
     * (tension/100)^1.3, so tension 50 gives about 0.30 and 100 gives 0.75.
     */
    public float getLiquidDarkness()
    {
        if (this.contaminated)
        {
            float p = getCleansingProgress();
            p = p * p * (3.0F - 2.0F * p);
            double total = this.corruptedCharge + (this.emergencyCollapse ? Math.max(0.0D, this.reactor.size) : 0.0D);
            float charged = this.emergencyCollapse && total > 0.0D
                    ? (float) (this.corruptedCharge / total)
                    : 1.0F;
            return 0.85F * charged * (1.0F - p);
        }
        return (float) (0.75D * Math.pow(this.reactor.tension / 100.0D, 1.30D));
    }

    /**
     * Uses the cached rift as it stands, without resolving, and returns a random rift point
     * shifted into coordinates relative to the well block, or null when no live rift with points
     * is cached.
     */
    @Nullable
    public Vec3d getRandomVisualTarget(Random random)
    {
        if (this.cachedRift == null || this.cachedRift.field_70128_L || this.cachedRift.points.isEmpty()) return null;
        Vec3d point = this.cachedRift.points.get(random.nextInt(this.cachedRift.points.size()));
        return point.func_72441_c(this.cachedRift.field_70165_t - field_174879_c.func_177958_n(),
                this.cachedRift.field_70163_u - field_174879_c.func_177956_o(), this.cachedRift.field_70161_v - field_174879_c.func_177952_p());
    }

    /**
     * Returns count consecutive rift points, relative to the well, whose last point lies between
     * 35% and 65% along the rift. For 20 points and wanted 5: minEnd is max(4, 7) = 7 and maxEnd
     * is 12, so the end falls in 7..12 and the start four before it. A one-point rift yields that
     * single point.
     */
    public List<Vec3d> getVisualRiftSection(Random random, int wanted)
    {
        List<Vec3d> result = new ArrayList<>();
        // On the client the cache is refreshed first; on the server the existing cache is used as
        // it is.
        if (this.field_145850_b != null && this.field_145850_b.field_72995_K) resolveClientRift();
        if (this.cachedRift == null || this.cachedRift.field_70128_L || this.cachedRift.points.isEmpty()) return result;
        int size = this.cachedRift.points.size();
        int count = Math.max(1, Math.min(wanted, size));
        int minEnd = Math.max(count - 1, (int) Math.ceil((size - 1) * 0.35D));
        int maxEnd = Math.max(minEnd, (int) Math.floor((size - 1) * 0.65D));
        maxEnd = Math.min(size - 1, maxEnd);
        int end = minEnd + (maxEnd == minEnd ? 0 : random.nextInt(maxEnd - minEnd + 1));
        int start = Math.max(0, end - count + 1);
        Vec3d offset = new Vec3d(this.cachedRift.field_70165_t - field_174879_c.func_177958_n(),
                this.cachedRift.field_70163_u - field_174879_c.func_177956_o(), this.cachedRift.field_70161_v - field_174879_c.func_177952_p());
        for (int i = 0; i < count; i++)
            result.add(this.cachedRift.points.get(start + i).func_178787_e(offset));
        return result;
    }

    /**
     * For a recorded arc index it returns the drain's top, 1.9375 above the drain block and
     * relative to the well; if the arc ended on the well itself, a random point on a 5.75 ring
     * around it, 0.8 to 7.95 high; and null if the drain's chunk is unloaded. Otherwise it picks a
     * random drainage node with a usable container that reports this well.
     */
    @Nullable
    public Vec3d getEmissionVisualTarget(int arcIndex, Random random)
    {
        if (this.field_145850_b == null) return null;
        if (arcIndex >= 0 && arcIndex < this.lastEmissionTargets.size())
        {
            BlockPos drain = this.lastEmissionTargets.get(arcIndex);
            if (drain.equals(this.field_174879_c))
            {
                double angle = random.nextDouble() * Math.PI * 2.0D;
                return new Vec3d(0.5D + Math.cos(angle) * 5.75D,
                        0.8D + random.nextDouble() * 7.15D, 0.5D + Math.sin(angle) * 5.75D);
            }
            if (!this.field_145850_b.func_175667_e(drain)) return null;
            return new Vec3d(drain.func_177958_n() - field_174879_c.func_177958_n() + 0.5D,
                    drain.func_177956_o() - field_174879_c.func_177956_o() + 1.9375D, drain.func_177952_p() - field_174879_c.func_177952_p() + 0.5D);
        }
        List<TileDrainageNode> candidates = new ArrayList<>();
        for (TileDrainageNode node : RiftWellArea.nearby(this.field_145850_b, this.field_174879_c,
                16, TileDrainageNode.class))
        {
            BlockPos well = node.getWellPosition();
            if (node.hasUsableContainer() && this.field_174879_c.equals(well))
                candidates.add(node);
        }
        if (candidates.isEmpty()) return null;
        BlockPos drain = candidates.get(random.nextInt(candidates.size())).func_174877_v();
        return new Vec3d(drain.func_177958_n() - field_174879_c.func_177958_n() + 0.5D,
                drain.func_177956_o() - field_174879_c.func_177956_o() + 1.9375D, drain.func_177952_p() - field_174879_c.func_177952_p() + 0.5D);
    }

    public Vec3d getRandomLiquidPoint(Random random)
    {
        return RiftWellLiquidSurface.randomPoint(random);
    }

    public double getFieldEnergy() { return this.fieldEnergy; }
    public double getFieldStrength() { return this.fieldEnergy / 1000.0D; }
    public double getFieldRadius() { return this.fieldRadius; }
    public double getLeyInput() { return this.leyInput; }
    public int getLinkedNeedles() { return this.linkedNeedles; }
    public int getActiveLinkedNeedles() { return this.activeLinkedNeedles; }
    public int getActiveLinkSectorMask() { return this.activeLinkSectorMask; }

    /**
     * Input 10 gives 1000 + 2 × 200 = 1400; any input up to 8 leaves 1000.
     */
    public static double fieldCapacity(double incomingPower)
    {
        return BASE_FIELD_CAPACITY + Math.max(0.0D, incomingPower - SAFE_NEEDLE_POWER) * OVERLOAD_CAPACITY_PER_POWER;
    }

    /**
     * Grows with energy^0.65: 1000 energy gives 48, 500 gives about 30.6, and about 1557 or more
     * hits the 64 cap; zero or negative energy gives 0.
     */
    public static double fieldRadiusForEnergy(double energy)
    {
        if (energy <= 0.0D) return 0.0D;
        return Math.min(MAX_FIELD_RADIUS, 48.0D * Math.pow(energy / 1000.0D, 0.65D));
    }

    /**
     * Takes the first matching state in order: contaminated variants, critical, awakening, zero
     * rift size, then efficiency and tension bands. Within contamination a held pearl means
     * cleansing or paused, otherwise a cached rift means shutdown. Efficiency 0.8 with tension 30
     * gives tense.
     */
    public String getWorkingModeKey()
    {
        String mode;
        if (this.contaminated)
            mode = isCleansing()
                    ? (this.cleansingPaused ? "cleansing_paused" : "cleansing")
                    : (this.cachedRift != null ? "shutdown" : "contaminated");
        else if (this.reactor.critical) mode = "critical";
        else if (this.awakeningRift) mode = "awakening";
        else if (getRiftSize() == 0) mode = "waiting";
        else if (this.reactor.efficiency < 0.70D || this.reactor.tension >= 50.0D) mode = "overloaded";
        else if (this.reactor.efficiency < 0.90D) mode = "tense";
        else mode = "running";
        return "thaumicattempts.rift_well.mode." + mode;
    }

    /**
     * Formats with Locale.ROOT so the decimal separator stays a dot; strength is shown as a
     * percentage, so 500 energy shows 50.
     */
    public TextComponentTranslation statusTextPrimary()
    {
        return new TextComponentTranslation("thaumicattempts.rift_well.field_status.1",
                String.format(Locale.ROOT, "%.1f", this.fieldEnergy),
                String.format(Locale.ROOT, "%.0f", getFieldStrength() * 100.0D),
                String.format(Locale.ROOT, "%.1f", this.fieldRadius));
    }

    public TextComponentTranslation statusTextSecondary()
    {
        return new TextComponentTranslation("thaumicattempts.rift_well.field_status.2",
                this.linkedNeedles, this.activeLinkedNeedles,
                String.format(Locale.ROOT, "%.2f", this.leyInput),
                this.activeDrainCount,
                String.format(Locale.ROOT, "%.2f", this.reactor.absorbed));
    }

    /**
     * Empty when diagnostics are off in TAConfig; otherwise the two status lines as formatted
     * text.
     */
    @Override
    public String[] getIGogglesText()
    {
        if (!TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS) return new String[0];
        return new String[]{statusTextPrimary().func_150254_d(), statusTextSecondary().func_150254_d()};
    }

    /**
     * Writes reactor version 8, the reactor gauges, ring and drain counters, emission targets,
     * contamination and cleansing state, the rift id, the monolith links and the ley field values;
     * the ring mask is limited to four bits and the sector mask to eight.
     */
    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag)
    {
        super.func_189515_b(tag);
        tag.func_74768_a("ReactorVersion", 8);
        tag.func_74780_a("ReactorSize", this.reactor.size);
        tag.func_74780_a("Tension", this.reactor.tension);
        tag.func_74780_a("Excitation", this.reactor.excitation);
        tag.func_74780_a("Wear", this.reactor.wear);
        tag.func_74780_a("CriticalSeconds", this.reactor.criticalSeconds);
        tag.func_74757_a("Critical", this.reactor.critical);
        tag.func_74780_a("Input", this.reactor.input);
        tag.func_74780_a("Emission", this.reactor.emission);
        tag.func_74780_a("Capacity", this.capacity);
        tag.func_74780_a("Absorbed", this.reactor.absorbed);
        tag.func_74780_a("GrowthBuffer", this.reactor.growthBuffer);
        tag.func_74780_a("PulseClock", this.reactor.pulseClock);
        tag.func_74780_a("DecayBuffer", this.reactor.decayBuffer);
        tag.func_74780_a("Unrelieved", this.reactor.unrelieved);
        tag.func_74780_a("LastPulseStrength", this.reactor.lastPulseStrength);
        tag.func_74768_a("LastArcCount", this.reactor.lastArcCount);
        tag.func_74768_a("PulseSerial", this.reactor.pulseSerial);
        tag.func_74780_a("TargetSize", this.reactor.targetSize);
        tag.func_74780_a("SizeLimit", this.reactor.sizeLimit);
        tag.func_74768_a("RawBurstCount", this.reactor.rawBurstCount);
        tag.func_74780_a("Load", this.reactor.load);
        tag.func_74780_a("Integrity", this.reactor.integrity);
        tag.func_74780_a("Strength", this.reactor.strength);
        tag.func_74780_a("Demand", this.reactor.demand);
        tag.func_74780_a("Coverage", this.reactor.coverage);
        tag.func_74780_a("Retention", this.reactor.retention);
        tag.func_74780_a("Efficiency", this.reactor.efficiency);
        tag.func_74780_a("ParadoxumShare", this.reactor.paradoxumShare);
        tag.func_74780_a("PotentialParadoxum", this.reactor.potentialParadoxum);
        tag.func_74780_a("RiftRepair", this.reactor.riftRepair);
        tag.func_74780_a("AveragedShortfall", this.reactor.averagedShortfall);
        tag.func_74768_a("Rings", ringCount);
        tag.func_74768_a("RingMask", this.ringMask & 0xF);
        tag.func_74768_a("ActiveDrains", activeDrainCount);
        tag.func_74768_a("Collectors", collectorCount);
        tag.func_74768_a("Dampers", damperCount);
        NBTTagList emissionTargets = new NBTTagList();
        for (BlockPos target : this.lastEmissionTargets)
        {
            NBTTagCompound entry = new NBTTagCompound();
            entry.func_74772_a("Position", target.func_177986_g());
            emissionTargets.func_74742_a(entry);
        }
        tag.func_74782_a("LastEmissionTargets", emissionTargets);
        tag.func_74768_a("LegacyEssentia", legacyEssentia);
        tag.func_74757_a("Contaminated", contaminated);
        tag.func_74757_a("EmergencyCollapse", this.emergencyCollapse);
        tag.func_74768_a("EmergencyBarrierTicks", this.emergencyBarrierCollapseTicks);
        tag.func_74780_a("CorruptedCharge", this.corruptedCharge);
        tag.func_74768_a("CleanupTicks", cleanupTicks);
        tag.func_74757_a("CleansingPaused", cleansingPaused);
        // The pearl is written only when present; reading treats a missing tag as empty.
        if (!cleansingPearl.func_190926_b())
            tag.func_74782_a("CleansingPearl", cleansingPearl.func_77955_b(new NBTTagCompound()));
        tag.func_74757_a("AwakeningRift", awakeningRift);
        tag.func_74768_a("AwakeningTicks", awakeningTicks);
        tag.func_74768_a("ParticleFlowTicks", particleFlowTicks);
        if (riftId != null) tag.func_186854_a("Rift", riftId);
        NBTTagList list = new NBTTagList();
        for (BlockPos source : linkedMonoliths)
        {
            NBTTagCompound e = new NBTTagCompound();
            e.func_74772_a("Position", source.func_177986_g());
            list.func_74742_a(e);
        }
        tag.func_74782_a("LinkedMonoliths", list);
        tag.func_74757_a("LeyMigrated", this.leyMigrated);
        tag.func_74780_a("LeyFieldEnergy", this.fieldEnergy);
        tag.func_74780_a("LeyFieldRadius", this.fieldRadius);
        tag.func_74780_a("LeyInput", this.leyInput);
        tag.func_74768_a("LinkedNeedles", this.linkedNeedles);
        tag.func_74768_a("ActiveLinkedNeedles", this.activeLinkedNeedles);
        tag.func_74768_a("ActiveLinkSectorMask", this.activeLinkSectorMask & 0xFF);
        return tag;
    }

    /**
     * Reads with version gates: values added in version 6 or 7 fall back to defaults for older
     * saves, and a missing version reads as 0. Most values are clamped on the way in, so a damaged
     * tag cannot push tension past 100 or the radius past 64.
     */
    @Override public void func_145839_a(NBTTagCompound tag)
    {
        super.func_145839_a(tag);
        int reactorVersion = tag.func_74762_e("ReactorVersion");
        this.reactor.size = RiftReactor.clamp(tag.func_74769_h("ReactorSize"), 0.0D,
                100000.0D);
        this.reactor.tension = RiftReactor.clamp(tag.func_74769_h("Tension"), 0.0D, 100.0D);
        this.reactor.excitation = reactorVersion >= 6
                ? RiftReactor.clamp(tag.func_74769_h("Excitation"), 0.0D, 1.0D) : 0.0D;
        this.reactor.wear = 0.0D;
        // Critical seconds are taken from tension here rather than from the CriticalSeconds entry.
        this.reactor.criticalSeconds = this.reactor.tension;
        this.reactor.critical = reactorVersion >= 6 && tag.func_74767_n("Critical");
        this.reactor.input = tag.func_74769_h("Input");
        this.reactor.emission = Math.max(0.0D, tag.func_74769_h("Emission"));
        this.reactor.absorbed = Math.max(0.0D, tag.func_74769_h("Absorbed"));
        this.reactor.growthBuffer = reactorVersion >= 6
                ? RiftReactor.clamp(tag.func_74769_h("GrowthBuffer"), -1.0D, 1.0D) : 0.0D;
        this.reactor.pulseClock = reactorVersion >= 6
                ? RiftReactor.clamp(tag.func_74769_h("PulseClock"), 0.0D, 20.0D) : 0.0D;
        // Decay buffer comes from a negative growth buffer: growth −0.4 gives decay 0.4, any
        // non-negative growth gives 0.
        this.reactor.decayBuffer = this.reactor.growthBuffer < 0.0D ? -this.reactor.growthBuffer : 0.0D;
        this.reactor.unrelieved = RiftReactor.clamp(tag.func_74769_h("Unrelieved"), 0.0D, 1.0D);
        this.reactor.lastPulseStrength = RiftReactor.clamp(tag.func_74769_h("LastPulseStrength"), 0.0D, 100.0D);
        this.reactor.lastArcCount = Math.max(0, Math.min(12, tag.func_74762_e("LastArcCount")));
        this.reactor.pulseSerial = Math.max(0, tag.func_74762_e("PulseSerial"));
        // Saves older than version 8 without a RingMask tag stored only a count, which becomes the
        // lowest bits, so 3 rings give mask 0111.
        if (reactorVersion < 8 && !tag.func_150297_b("RingMask", Constants.NBT.TAG_INT))
        {
            this.ringCount = RiftReactor.clampRings(tag.func_74762_e("Rings"));
            this.ringMask = this.ringCount <= 0 ? 0 : (1 << this.ringCount) - 1;
        }
        else
        {
            this.ringMask = tag.func_74762_e("RingMask") & 0xF;
            this.ringCount = Integer.bitCount(this.ringMask);
        }
        this.reactor.rings = this.ringCount;
        // Target size is clamped to the logical limit for the loaded rings; saves before version 7
        // use the current size.
        this.reactor.targetSize = reactorVersion >= 7
                ? RiftReactor.clamp(tag.func_74769_h("TargetSize"), 0.0D, RiftReactor.logicalSizeLimit(this.ringCount))
                : this.reactor.size;
        this.reactor.sizeLimit = RiftReactor.logicalSizeLimit(this.ringCount);
        this.reactor.rawBurstCount = reactorVersion >= 6
                ? Math.max(0, tag.func_74762_e("RawBurstCount")) : 0;
        this.reactor.load = reactorVersion >= 6 ? Math.max(0.0D, tag.func_74769_h("Load")) : 0.0D;
        this.reactor.integrity = reactorVersion >= 7 ? Math.max(0.0D, tag.func_74769_h("Integrity")) : 0.0D;
        this.reactor.strength = reactorVersion >= 7 ? Math.max(0.0D, tag.func_74769_h("Strength")) : 0.0D;
        this.reactor.demand = reactorVersion >= 7
                ? Math.max(0.0D, tag.func_74769_h("Demand"))
                : RiftReactor.barrierDemand(this.reactor.size, this.ringCount);
        this.reactor.coverage = RiftReactor.clamp(tag.func_74769_h("Coverage"), 0.0D, 1.0D);
        this.reactor.retention = RiftReactor.clamp(tag.func_74769_h("Retention"), 0.0D, 1.0D);
        this.reactor.efficiency = RiftReactor.clamp(tag.func_74769_h("Efficiency"), 0.0D, 1.0D);
        this.reactor.paradoxumShare = reactorVersion >= 7 ? RiftReactor.clamp(tag.func_74769_h("ParadoxumShare"), 0.15D, 0.85D)
                : 0.5D;
        this.reactor.potentialParadoxum = Math.max(0.0D, tag.func_74769_h("PotentialParadoxum"));
        this.reactor.riftRepair = Math.max(0.0D, tag.func_74769_h("RiftRepair"));
        this.reactor.averagedShortfall = RiftReactor.clamp(tag.func_74769_h("AveragedShortfall"), 0.0D, 1.0D);
        this.capacity = Math.max(0.0D, tag.func_74769_h("Capacity"));
        this.activeDrainCount = Math.max(0, Math.min(12, tag.func_74762_e("ActiveDrains")));
        this.collectorCount = tag.func_74762_e("Collectors");
        this.damperCount = tag.func_74762_e("Dampers");
        this.lastEmissionTargets.clear();
        NBTTagList targetList = tag.func_150295_c("LastEmissionTargets", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < targetList.func_74745_c() && i < 12; i++)
            this.lastEmissionTargets.add(BlockPos.func_177969_a(
                    targetList.func_150305_b(i).func_74763_f("Position")));
        // The single-target tag of older saves is read only when the list gave nothing.
        if (this.lastEmissionTargets.isEmpty() && tag.func_150297_b("LastEmissionTarget", Constants.NBT.TAG_LONG))
            this.lastEmissionTargets.add(BlockPos.func_177969_a(tag.func_74763_f("LastEmissionTarget")));
        // The essentia key depends on whether a version tag exists: saves with one use
        // LegacyEssentia, saves without use ParadoxumEssentia.
        this.legacyEssentia = Math.max(0, tag.func_74762_e(tag.func_74764_b("ReactorVersion")
                ? "LegacyEssentia" : "ParadoxumEssentia"));
        contaminated = tag.func_74767_n("Contaminated");
        this.emergencyCollapse = tag.func_74767_n("EmergencyCollapse");
        this.emergencyBarrierCollapseTicks = (int) RiftReactor.clamp(tag.func_74762_e("EmergencyBarrierTicks"),
                0.0D, EMERGENCY_BARRIER_COLLAPSE_TICKS);
        this.corruptedCharge = RiftReactor.clamp(tag.func_74769_h("CorruptedCharge"), 0.0D, 180.0D);
        cleanupTicks = (int) RiftReactor.clamp(tag.func_74762_e("CleanupTicks"), 0, RiftReactor.CLEANSE_TICKS);
        this.cleansingPaused = tag.func_74767_n("CleansingPaused");
        this.cleansingPearl = tag.func_150297_b("CleansingPearl", Constants.NBT.TAG_COMPOUND)
                ? new ItemStack(tag.func_74775_l("CleansingPearl")) : ItemStack.field_190927_a;
        if (!this.cleansingPearl.func_190926_b()) this.cleansingPearl.func_190920_e(1);
        this.awakeningRift = tag.func_74767_n("AwakeningRift");
        this.awakeningTicks = Math.max(0, tag.func_74762_e("AwakeningTicks"));
        this.particleFlowTicks = (int) RiftReactor.clamp(tag.func_74762_e("ParticleFlowTicks"), 0, 25);
        riftId = tag.func_186855_b("Rift") ? tag.func_186857_a("Rift") : null;
        // Drops a cached rift that is dead, in another world or no longer matching the loaded id,
        // which matters when a client packet replaces riftId.
        if (this.cachedRift != null && (this.cachedRift.field_70128_L || this.cachedRift.field_70170_p != this.field_145850_b
                || !this.cachedRift.func_110124_au().equals(this.riftId)))
            this.cachedRift = null;
        this.linkedMonoliths.clear();
        NBTTagList list = tag.func_150295_c("LinkedMonoliths", Constants.NBT.TAG_COMPOUND);
        // Loading keeps the first eight unique positions.
        for (int i = 0; i < list.func_74745_c() && linkedMonoliths.size() < MAX_INTERCEPTOR_STONES; i++)
        {
            BlockPos source = BlockPos.func_177969_a(list.func_150305_b(i).func_74763_f("Position"));
            if (!linkedMonoliths.contains(source)) linkedMonoliths.add(source);
        }
        this.leyMigrated = tag.func_74767_n("LeyMigrated");
        this.fieldEnergy = RiftReactor.clamp(tag.func_74769_h("LeyFieldEnergy"), 0.0D, 1_000_000.0D);
        this.fieldRadius = RiftReactor.clamp(tag.func_74769_h("LeyFieldRadius"), 0.0D, MAX_FIELD_RADIUS);
        this.leyInput = Math.max(0.0D, tag.func_74769_h("LeyInput"));
        this.linkedNeedles = Math.max(0, tag.func_74762_e("LinkedNeedles"));
        this.activeLinkedNeedles = Math.max(0, tag.func_74762_e("ActiveLinkedNeedles"));
        this.activeLinkSectorMask = tag.func_74762_e("ActiveLinkSectorMask") & 0xFF;
        // Migrated wells rebuild input, excitation and tension from the ley field as the ley
        // update does; others take input from the link count and excitation from count / 8, so 4
        // links give 0.5.
        if (this.leyMigrated)
        {
            this.reactor.input = this.leyInput;
            this.reactor.excitation = Math.min(1.0D, this.fieldEnergy / 1000.0D);
            this.reactor.tension = Math.min(100.0D, this.fieldEnergy / 10.0D);
        }
        else
        {
            this.reactor.input = this.linkedMonoliths.size();
            this.reactor.excitation = this.linkedMonoliths.size() / (double) MAX_INTERCEPTOR_STONES;
        }
        // Saves before version 6 get tension 100 if contaminated and 0 otherwise, overriding the
        // values read above, and a contaminated well with a rift id resumes its emergency
        // collapse.
        if (reactorVersion < 6)
        {
            this.reactor.tension = contaminated ? 100.0D : 0.0D;
            this.reactor.critical = false;
            this.reactor.criticalSeconds = this.reactor.tension;
            this.emergencyCollapse = contaminated && riftId != null;
        }
    }

    /**
     * The update tag and packet carry the full saved NBT, so clients receive the same state the
     * server stores.
     */
    @Override public NBTTagCompound func_189517_E_(){ return func_189515_b(new NBTTagCompound()); }
    @Nullable @Override public SPacketUpdateTileEntity func_189518_D_(){ return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_()); }
    /**
     * Applies the server state and records the arrival time, which
     * getEmergencyBarrierCollapseProgress uses to extrapolate between packets.
     */
    @Override public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet)
    {
        func_145839_a(packet.func_148857_g());
        if (this.field_145850_b != null)
            this.emergencyBarrierClientSyncTick = this.field_145850_b.func_82737_E();
    }

    /**
     * Marks the tile for saving and, with a world, sends a block update with flag 3 and an
     * unchanged state so the update packet goes out, then notifies the world with the block at
     * this position.
     */
    private void markDirtyAndSync()
    {
        func_70296_d();
        if (this.field_145850_b != null)
        {
            IBlockState state = this.field_145850_b.func_180495_p(this.field_174879_c);
            this.field_145850_b.func_184138_a(this.field_174879_c, state, state, 3);
            this.field_145850_b.func_175666_e(this.field_174879_c, state.func_177230_c());
        }
    }

    /**
     * One controller that loops the animation named animation indefinitely.
     */
    @Override public void registerControllers(AnimationData data)
    { data.addAnimationController(new AnimationController<>(this, "rift_well_controller", 0.0F, this::animationPredicate)); }
    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event)
    { event.getController().setAnimation(new AnimationBuilder().addAnimation("animation", true)); return PlayState.CONTINUE; }
    @Override public AnimationFactory getFactory(){ return factory; }
    /**
     * The render box reaches 16 blocks each way so the rift above the well is still drawn when the
     * block itself is off screen.
     */
    @Override public AxisAlignedBB getRenderBoundingBox(){ return new AxisAlignedBB(this.field_174879_c).func_186662_g(16.0D); }
    /**
     * 65536 is 256 squared.
     */
    @Override public double func_145833_n(){ return 65536.0D; }
}

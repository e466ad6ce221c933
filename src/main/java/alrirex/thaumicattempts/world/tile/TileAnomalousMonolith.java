/*
 * Runs a server-side particle economy for this block entity. Particles are scheduled at a rate set
 * by efficiency and arrive after a fixed flight time. On arrival each one counts as absorbed, or
 * as intercepted while an interceptor stone is installed. Every 40 absorbed particles queue each
 * eligible pedestal within 16 blocks. The queue is then served one accepted transfer at a time,
 * with a 20-tick pause and a stream packet to clients after each. Counters and both queues are
 * saved to NBT and sent whole to clients through the update tag and packet.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import alrirex.thaumicattempts.integration.rift.RiftWellWorldData;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;

public class TileAnomalousMonolith extends TileEntity implements IAnimatable, ITickable {
    public static final int MIN_PARTICLES_PER_SECOND = 2;
    public static final int MAX_PARTICLES_PER_SECOND = 10;
    public static final int MAX_EFFICIENCY = 3;
    public static final int MAX_INTERCEPTED_PARTICLES = 1000;

    /**
     * Ticks between scheduling a particle and counting it in finishArrivedParticles.
     */
    private static final int PARTICLE_FLIGHT_TICKS = 80;
    /**
     * Number of absorbed particles spent on each round of pedestal dispatch.
     */
    private static final int PARTICLES_PER_DISTRIBUTION = 40;
    private static final int DISTRIBUTION_DELAY_TICKS = 20;
    /**
     * Compared against squared block distances so no square root is taken; 256 means 16 blocks.
     */
    private static final double PEDESTAL_RANGE_SQ = 16.0D * 16.0D;

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * Arrival ticks stay in ascending order, because each is the current tick plus a constant and
     * ticks only increase; this lets finishArrivedParticles stop at the first future entry.
     */
    private final ArrayDeque<Long> pendingAbsorptions = new ArrayDeque<Long>();
    /**
     * Pedestal positions waiting for one unit each; a position appears more than once when several
     * rounds are queued before it is served.
     */
    private final ArrayDeque<BlockPos> pedestalDispatchQueue = new ArrayDeque<BlockPos>();

    private int efficiency;
    private double particleAccumulator;
    private int absorbedParticles;
    private long nextPedestalDispatchTick;
    private boolean interceptorStoneInstalled;
    private int interceptedParticles;

    @Override
    public void func_73660_a() {
        // Only the server advances this state; clients receive it through sync.
        if (field_145850_b == null || field_145850_b.field_72995_K) {
            return;
        }

        final long now = field_145850_b.func_82737_E();
        // Checked once per second. When consumeBurn returns true for this position, the stone is
        // removed and its intercepted particles are lost, as in burnInterceptorStone.
        if ((now % 20L) == 0L && RiftWellWorldData.get(field_145850_b).consumeBurn(field_174879_c)) {
            interceptorStoneInstalled = false;
            interceptedParticles = 0;
            markDirtyAndSync();
        }
        // Order matters: new particles are scheduled, due arrivals are counted, full batches of 40
        // become dispatch entries, and then at most one pedestal is served, all in the same tick.
        scheduleAbsorptionParticles(now);
        finishArrivedParticles(now);
        queueCompletedDistributions();
        dispatchNextPedestal(now);

        // Saves the accumulator and queues once per second without sending a client sync.
        if ((now % 20L) == 0L) {
            func_70296_d();
        }
    }

    // The accumulator gains the per-second rate every tick, so one particle is spawned per 20 accumulated.
    private void scheduleAbsorptionParticles(long now) {
        // With efficiency 1 the rate is 6, so after four ticks the accumulator reaches 24. One
        // particle is queued and 4 carries over, which averages 6 particles per 20 ticks.
        particleAccumulator += getParticlesPerSecond();
        while (particleAccumulator >= 20.0D) {
            particleAccumulator -= 20.0D;
            pendingAbsorptions.addLast(now + PARTICLE_FLIGHT_TICKS);
        }
    }

    private void finishArrivedParticles(long now) {
        // Every particle due at or before now is settled in one call.
        while (!pendingAbsorptions.isEmpty() && pendingAbsorptions.peekFirst() <= now) {
            pendingAbsorptions.removeFirst();
            if (interceptorStoneInstalled) {
                // The intercepted count saturates at 1000; arrivals past that cap are neither
                // stored nor absorbed.
                interceptedParticles = Math.min(MAX_INTERCEPTED_PARTICLES, interceptedParticles + 1);
            } else {
                ++absorbedParticles;
            }
        }
    }

    public boolean hasInterceptorStone() {
        return interceptorStoneInstalled;
    }

    public void installInterceptorStone() {
        if (interceptorStoneInstalled) {
            return;
        }
        interceptorStoneInstalled = true;
        markDirtyAndSync();
    }

    public boolean removeInterceptorStone() {
        if (!interceptorStoneInstalled) {
            return false;
        }
        interceptorStoneInstalled = false;
        // Taking the stone out hands its stored particles to the absorbed count, so they can still
        // feed distributions.
        absorbedParticles += interceptedParticles;
        interceptedParticles = 0;
        markDirtyAndSync();
        return true;
    }

    /**
     * Unlike removeInterceptorStone, the stored particles are discarded, and this runs even when
     * no stone is installed.
     */
    public void burnInterceptorStone() {
        interceptorStoneInstalled = false;
        interceptedParticles = 0;
        markDirtyAndSync();
    }

    /**
     * Returns how many were taken, from 0 up to maximum; for example, 7 requested with 5 stored
     * returns 5 and leaves 0.
     */
    public int drainInterceptedParticles(int maximum) {
        if (maximum <= 0 || interceptedParticles <= 0) {
            return 0;
        }
        final int drained = Math.min(maximum, interceptedParticles);
        interceptedParticles -= drained;
        // Saved but not synced to clients.
        func_70296_d();
        return drained;
    }

    private void queueCompletedDistributions() {
        // Pedestals are searched once per 40-particle batch, so 100 absorbed particles queue two
        // rounds and keep 20. With no eligible pedestal the batch is still spent.
        while (absorbedParticles >= PARTICLES_PER_DISTRIBUTION) {
            final List<BlockPos> pedestals = findPedestals();
            absorbedParticles -= PARTICLES_PER_DISTRIBUTION;
            if (!pedestals.isEmpty()) {
                pedestalDispatchQueue.addAll(pedestals);
            }
            func_70296_d();
        }
    }

    private List<BlockPos> findPedestals() {
        final List<BlockPos> result = new ArrayList<BlockPos>();
        // Scans every loaded tile entity in the world, then keeps pedestals within range that
        // accept paradoxum at this moment.
        for (TileEntity tile : field_145850_b.field_147482_g) {
            if (tile instanceof TileStrangePedestal
                    && !tile.func_145837_r()
                    && tile.func_174877_v().func_177951_i(field_174879_c) <= PEDESTAL_RANGE_SQ
                    && ((TileStrangePedestal) tile).canReceiveParadoxum()) {
                result.add(tile.func_174877_v().func_185334_h());
            }
        }
        // Sorted nearest first, so closer pedestals are served earlier in each round.
        result.sort(Comparator.comparingDouble(field_174879_c::func_177951_i));
        return result;
    }

    private void dispatchNextPedestal(long now) {
        // Waits out the delay set by the last successful transfer.
        if (pedestalDispatchQueue.isEmpty() || now < nextPedestalDispatchTick) {
            return;
        }
        // Entries whose pedestal is gone, out of range or refusing are dropped. The loop continues
        // until one pedestal accepts a unit or the queue empties, so rejected entries cost no
        // delay.
        while (!pedestalDispatchQueue.isEmpty()) {
            final BlockPos targetPos = pedestalDispatchQueue.removeFirst();
            final TileEntity target = field_145850_b.func_175625_s(targetPos);
            if (!(target instanceof TileStrangePedestal) || targetPos.func_177951_i(field_174879_c) > PEDESTAL_RANGE_SQ) {
                continue;
            }
            final int accepted = ((TileStrangePedestal) target).receiveParadoxumFromMonolith(this, 1);
            if (accepted > 0) {
                S2C_MonolithParadoxumStream.dispatch(field_145850_b, field_174879_c, targetPos);
                // Only an accepted transfer starts the 20-tick pause.
                nextPedestalDispatchTick = now + DISTRIBUTION_DELAY_TICKS;
                func_70296_d();
                return;
            }
        }
        func_70296_d();
    }

    public int getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(int efficiency) {
        // Out-of-range values are clamped, so 5 becomes 3 and -2 becomes 0; an unchanged value
        // skips the sync.
        final int clamped = Math.max(0, Math.min(MAX_EFFICIENCY, efficiency));
        if (this.efficiency == clamped) {
            return;
        }
        this.efficiency = clamped;
        markDirtyAndSync();
    }

    /**
     * Efficiency 0 gives 2. Higher levels give 4 plus twice the efficiency: 6, 8 and 10 for levels
     * 1 to 3, capped at 10.
     */
    public int getParticlesPerSecond() {
        if (efficiency <= 0) {
            return MIN_PARTICLES_PER_SECOND;
        }
        return Math.min(MAX_PARTICLES_PER_SECOND, 4 + efficiency * 2);
    }

    public int getAbsorbedParticles() {
        return absorbedParticles;
    }

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "monolith_controller", 0.0F, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("condensator", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // Loaded values are clamped to the ranges the setters and counters keep.
        efficiency = Math.max(0, Math.min(MAX_EFFICIENCY, compound.func_74762_e("Efficiency")));
        // Kept between 0 and just under 20, the range the scheduler leaves it in.
        particleAccumulator = Math.max(0.0D, Math.min(19.999D, compound.func_74769_h("ParticleAccumulator")));
        absorbedParticles = Math.max(0, compound.func_74762_e("AbsorbedParticles"));
        nextPedestalDispatchTick = compound.func_74763_f("NextPedestalDispatch");
        interceptorStoneInstalled = compound.func_74767_n("InterceptorStoneInstalled");
        interceptedParticles = Math.max(
                0,
                Math.min(MAX_INTERCEPTED_PARTICLES, compound.func_74762_e("InterceptedParticles")));
        pendingAbsorptions.clear();
        // At most 256 pending arrivals are read, whatever count was saved.
        final int pendingCount = Math.max(0, Math.min(256, compound.func_74762_e("PendingAbsorptionCount")));
        for (int index = 0; index < pendingCount; ++index) {
            pendingAbsorptions.addLast(compound.func_74763_f("PendingAbsorption" + index));
        }
        pedestalDispatchQueue.clear();
        // At most 4096 dispatch entries are read.
        final int dispatchCount = Math.max(0, Math.min(4096, compound.func_74762_e("PedestalDispatchCount")));
        for (int index = 0; index < dispatchCount; ++index) {
            // Positions are stored in packed long form, as written by func_189515_b.
            pedestalDispatchQueue.addLast(BlockPos.func_177969_a(compound.func_74763_f("PedestalDispatch" + index)));
        }
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a("Efficiency", efficiency);
        compound.func_74780_a("ParticleAccumulator", particleAccumulator);
        compound.func_74768_a("AbsorbedParticles", absorbedParticles);
        compound.func_74772_a("NextPedestalDispatch", nextPedestalDispatchTick);
        compound.func_74757_a("InterceptorStoneInstalled", interceptorStoneInstalled);
        compound.func_74768_a("InterceptedParticles", interceptedParticles);
        // Each queue is written as a count plus one indexed key per entry, in queue order, which
        // func_145839_a reads back.
        compound.func_74768_a("PendingAbsorptionCount", pendingAbsorptions.size());
        int index = 0;
        for (Long arrival : pendingAbsorptions) {
            compound.func_74772_a("PendingAbsorption" + index++, arrival);
        }
        compound.func_74768_a("PedestalDispatchCount", pedestalDispatchQueue.size());
        index = 0;
        for (BlockPos target : pedestalDispatchQueue) {
            compound.func_74772_a("PedestalDispatch" + index++, target.func_177986_g());
        }
        return compound;
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        // The update tag is the full saved state, so clients also receive both queues.
        return func_189515_b(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        // Clients load the packet through the same reader as saved data, clamps included.
        func_145839_a(packet.func_148857_g());
    }

    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            final IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            // Re-sends the unchanged block state with flag 3 so the update packet reaches clients.
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // The render box extends 3 blocks on x and z and 4 on y beyond the block.
        return new AxisAlignedBB(field_174879_c).func_72314_b(3.0D, 4.0D, 3.0D);
    }

    @Override
    public double func_145833_n() {
        // Squared render distance, giving 256 blocks.
        return 256.0D * 256.0D;
    }
}

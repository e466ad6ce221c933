/*
 * Draws short-lived vector effects that fly out of flux rifts captured by needle tiles within 128
 * blocks of the player. Once per new world tick, updateParticles scans the loaded tiles, expires
 * old flights, prunes per-rift state and emits at most one new flight per rift whose emission time
 * has come. On every frame, renderWorld draws all live flights relative to the interpolated
 * camera. All per-rift state sits in maps keyed by rift UUID. While the player is using a paradox
 * core bound to a needle, that needle's rift sends many of its flights to a point near the
 * player's hand instead of in random directions.
 */
package alrirex.thaumicattempts.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.client.render.RenderSafety;
import alrirex.thaumicattempts.client.render.VectorQuadrilateralEffectsRenderer;
import alrirex.thaumicattempts.world.item.ItemParadoxCore;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

public final class NeedleRiftVectorEffectsClient
{
    /**
     * Emission for a rift pauses while its flight list holds this many entries.
     */
    private static final int MAX_PARTICLES_PER_RIFT = 14;
    /**
     * Squared, so it compares directly with the squared player-to-rift distance without a square
     * root.
     */
    private static final double RENDER_DISTANCE_SQ = 128.0D * 128.0D;

    /**
     * flights holds the live effects of each rift, nextEmission holds the earliest tick at which a
     * rift may emit again, and sectorCycles holds the octant bag that spreads a rift's directions.
     */
    private final Map<UUID, List<Flight>> flights = new HashMap<>();
    private final Map<UUID, Long> nextEmission = new HashMap<>();
    private final Map<UUID, SectorCycle> sectorCycles = new HashMap<>();
    /**
     * Starting at Long.MIN_VALUE makes the first frame always run an update. After that, updates
     * run once per tick even though this handler fires every frame.
     */
    private long lastWorldTick = Long.MIN_VALUE;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void renderWorld(RenderWorldLastEvent event)
    {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Without a world or player, all rift state is dropped, so nothing carries over into the
        // next world.
        if (minecraft.field_71441_e == null || minecraft.field_71439_g == null) {
            clear();
            return;
        }
        Entity camera = minecraft.func_175606_aa();
        if (camera == null) return;

        long tick = minecraft.field_71441_e.func_82737_E();
        float partial = event.getPartialTicks();
        double time = tick + partial;
        if (tick != lastWorldTick) {
            updateParticles(minecraft, tick);
            lastWorldTick = tick;
        }
        if (flights.isEmpty()) return;

        // The camera position is interpolated between its previous and current positions by the
        // partial tick, so flights line up with what is drawn this frame.
        double cameraX = camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * partial;
        double cameraY = camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * partial;
        double cameraZ = camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * partial;
        // Lightmap and GL state are captured before drawing and restored in the finally block, so
        // an exception inside the renderer cannot leave them changed.
        float[] light = RenderSafety.captureLightmap();
        RenderSafety.GlStateSnapshot snapshot = RenderSafety.captureGlState();
        GlStateManager.func_179094_E();
        try {
            RenderSafety.setFullBrightLightmap();
            for (List<Flight> group : flights.values()) {
                for (Flight flight : group) {
                    // Progress is age over duration. For example, a flight born at tick 100 with
                    // duration 40, drawn at time 120.5, gets 20.5 / 40 = 0.5125.
                    float progress = (float) ((time - flight.bornAt) / flight.duration);
                    // Flight origins are in world coordinates; subtracting the camera position
                    // gives the camera-relative position the renderer is handed.
                    Vec3d localOrigin = flight.origin.func_178786_a(cameraX, cameraY, cameraZ);
                    VectorQuadrilateralEffectsRenderer.render(
                            VectorQuadrilateralEffectsRenderer.PARADOXUM,
                            localOrigin,
                            flight.vector,
                            progress,
                            flight.seed,
                            flight.maximumDiameter,
                            flight.opacity);
                }
            }
        } finally {
            GlStateManager.func_179132_a(true);
            GlStateManager.func_179098_w();
            GlStateManager.func_179121_F();
            RenderSafety.restoreLightmap(light);
            RenderSafety.restoreGlState(snapshot);
        }
    }

    /**
     * Runs once per tick and works in four steps: collect qualifying rifts, expire flights, prune
     * state for rifts that no longer qualify, then emit up to one flight per rift.
     */
    private void updateParticles(Minecraft minecraft, long tick)
    {
        Map<UUID, EntityFluxRift> controlled = new HashMap<>();
        UUID absorbingRift = null;
        // The binding needle is looked up only while the player is actively using a paradox core.
        // Otherwise it stays null and no rift is treated as absorbing.
        ItemStack activeStack = minecraft.field_71439_g.func_184607_cu();
        BlockPos bindingNeedle = minecraft.field_71439_g.func_184587_cr()
                && activeStack.func_77973_b() instanceof ItemParadoxCore
                ? ItemParadoxCore.getBindingNeedle(minecraft.field_71439_g, minecraft.field_71441_e)
                : null;
        for (TileEntity raw : minecraft.field_71441_e.field_147482_g) {
            // A rift qualifies only if its needle tile is live and the rift exists, is not dead,
            // is not collapsing, and is within 128 blocks of the player.
            if (!(raw instanceof TileOtherworldNeedle) || raw.func_145837_r()) continue;
            TileOtherworldNeedle needle = (TileOtherworldNeedle) raw;
            EntityFluxRift rift = needle.getCapturedRift();
            if (rift == null || rift.field_70128_L) continue;
            if (rift.getCollapse()) continue;
            double distanceSq = minecraft.field_71439_g.func_70068_e(rift);
            if (distanceSq > RENDER_DISTANCE_SQ) continue;
            controlled.put(rift.func_110124_au(), rift);
            if (bindingNeedle != null && bindingNeedle.equals(needle.func_174877_v()))
                absorbingRift = rift.func_110124_au();
        }

        Iterator<Map.Entry<UUID, List<Flight>>> iterator = flights.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, List<Flight>> entry = iterator.next();
            List<Flight> particles = entry.getValue();
            // A flight expires once the tick reaches bornAt + duration.
            particles.removeIf(flight -> tick >= flight.bornAt + flight.duration);
            // Entries for rifts that no longer qualify stay until their last flight expires, so
            // effects already in flight can finish.
            if (!controlled.containsKey(entry.getKey()) && particles.isEmpty())
                iterator.remove();
        }
        // Timers and octant bags are kept only for qualifying rifts, so a rift that returns starts
        // afresh and emits at once.
        nextEmission.keySet().retainAll(controlled.keySet());
        sectorCycles.keySet().retainAll(controlled.keySet());

        for (Map.Entry<UUID, EntityFluxRift> entry : controlled.entrySet()) {
            UUID id = entry.getKey();
            EntityFluxRift rift = entry.getValue();
            List<Flight> particles = flights.computeIfAbsent(id, ignored -> new ArrayList<>());
            // Defaulting to the current tick lets a newly seen rift emit on its first update.
            long next = nextEmission.getOrDefault(id, tick);
            if (tick < next || particles.size() >= MAX_PARTICLES_PER_RIFT) continue;

            // The seed mixes both halves of the UUID with the tick, so the same rift on the same
            // tick always yields the same random sequence.
            Random random = new Random(id.getMostSignificantBits() ^ id.getLeastSignificantBits()
                    ^ tick * 0x9E3779B97F4A7C15L);
            // The sector is drawn before the branch, so the octant bag advances even when an
            // absorption flight is emitted.
            int sector = sectorCycles.computeIfAbsent(id, ignored -> new SectorCycle()).next(random);
            if (id.equals(absorbingRift) && random.nextFloat() < 0.58F) {
                particles.add(createAbsorptionFlight(rift, minecraft, tick, random));
            } else {
                particles.add(createFlight(rift, tick, random, sector));
            }
            // The next emission comes 1 or 2 ticks later.
            nextEmission.put(id, tick + 1L + random.nextInt(2));
        }
    }

    /**
     * Builds a flight from a random point on the rift outward into the given octant. Distance
     * ranges over 1.7 to 3.9 blocks, duration over 28 to 48 ticks, diameter over 0.36 to 0.86, and
     * opacity over 0.68 to 0.95.
     */
    private Flight createFlight(EntityFluxRift rift, long tick, Random random, int sector)
    {
        Vec3d direction = randomDirectionInSector(random, sector);
        Vec3d local = selectOriginAlongWholeRift(rift, random);
        Vec3d origin = new Vec3d(rift.field_70165_t, rift.field_70163_u, rift.field_70161_v).func_178787_e(local);
        double distance = 1.7D + random.nextDouble() * 2.2D;
        Vec3d vector = direction.func_186678_a(distance);
        int duration = 28 + random.nextInt(21);
        float maximumDiameter = 0.36F + random.nextFloat() * 0.50F;
        float opacity = 0.68F + random.nextFloat() * 0.27F;
        return new Flight(origin, vector, tick, duration, random.nextLong(),
                maximumDiameter, opacity);
    }

    /**
     * The vector runs from a random point on the rift to the estimated held-core position, so the
     * flight ends near the player's hand.
     */
    private Flight createAbsorptionFlight(EntityFluxRift rift, Minecraft minecraft,
                                          long tick, Random random)
    {
        Vec3d target = heldCorePosition(minecraft);
        Vec3d riftCenter = new Vec3d(rift.field_70165_t, rift.field_70163_u, rift.field_70161_v);
        Vec3d local = selectOriginAlongWholeRift(rift, random);
        Vec3d origin = riftCenter.func_178787_e(local);
        Vec3d vector = target.func_178788_d(origin);
        // Duration is 20 ticks plus 4.5 per block of length, clamped to 24..58. A length of 5
        // gives 20 + round(22.5) = 43. A length of 10 gives 65, which is clamped to 58.
        int duration = Math.max(24, Math.min(58, 20 + (int) Math.round(Math.sqrt(vector.func_189985_c()) * 4.5D)));
        return new Flight(origin, vector, tick, duration,
                random.nextLong(), 0.18F + random.nextFloat() * 0.07F,
                0.78F + random.nextFloat() * 0.20F);
    }

    /**
     * Offsets the eye position 0.38 forward along the look vector, 0.30 sideways and 0.32 down.
     */
    private static Vec3d heldCorePosition(Minecraft minecraft)
    {
        Vec3d eyes = minecraft.field_71439_g.func_174824_e(1.0F);
        Vec3d look = minecraft.field_71439_g.func_70040_Z().func_72432_b();
        Vec3d side = look.func_72431_c(new Vec3d(0.0D, 1.0D, 0.0D));
        // When looking straight up or down, the cross product with the up axis is near zero. The x
        // axis is used instead, so a zero vector is never normalized.
        if (side.func_189985_c() < 1.0E-6D) side = new Vec3d(1.0D, 0.0D, 0.0D);
        else side = side.func_72432_b();
        // The sign of the sideways offset depends on which hand is active.
        double handSide = minecraft.field_71439_g.func_184600_cs() == EnumHand.OFF_HAND ? 0.30D : -0.30D;
        return eyes.func_178787_e(look.func_186678_a(0.38D))
                .func_178787_e(side.func_186678_a(handSide))
                .func_178787_e(new Vec3d(0.0D, -0.32D, 0.0D));
    }

    /**
     * Returns a point, relative to the rift's position, chosen along the polyline through the
     * rift's points.
     */
    private static Vec3d selectOriginAlongWholeRift(EntityFluxRift rift, Random random)
    {
        // No points gives a zero offset, which is the rift position itself; a single point is
        // returned as is.
        if (rift.points.isEmpty()) return Vec3d.field_186680_a;
        if (rift.points.size() == 1) return rift.points.get(0);
        // With 3 points, a cursor of 1.4 picks segment 1 and lands 40% of the way from point 1 to
        // point 2. The min keeps index + 1 in bounds.
        double cursor = random.nextDouble() * (rift.points.size() - 1);
        int index = Math.min(rift.points.size() - 2, (int) Math.floor(cursor));
        Vec3d start = rift.points.get(index);
        Vec3d end = rift.points.get(index + 1);
        return start.func_178787_e(end.func_178788_d(start).func_186678_a(cursor - index));
    }

    /**
     * A uniform y in [-1, 1] and a uniform angle give a uniformly spread unit vector. Taking
     * absolute values folds it into the all-positive octant, then sector bits 1, 2 and 4 negate x,
     * y and z. For example, sector 5 gives negative x, positive y and negative z.
     */
    static Vec3d randomDirectionInSector(Random random, int sector)
    {
        double y = random.nextDouble() * 2.0D - 1.0D;
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        double x = Math.abs(Math.cos(angle) * horizontal);
        double absoluteY = Math.abs(y);
        double z = Math.abs(Math.sin(angle) * horizontal);
        return new Vec3d((sector & 1) == 0 ? x : -x,
                (sector & 2) == 0 ? absoluteY : -absoluteY,
                (sector & 4) == 0 ? z : -z);
    }

    private void clear()
    {
        flights.clear();
        nextEmission.clear();
        sectorCycles.clear();
        lastWorldTick = Long.MIN_VALUE;
    }

    /**
     * One effect, fixed at creation: a world-space origin, the displacement it covers over its
     * life, its birth tick, its duration in ticks, and the seed, size and opacity passed to the
     * renderer.
     */
    private static final class Flight
    {
        final Vec3d origin;
        final Vec3d vector;
        final long bornAt;
        final int duration;
        final long seed;
        final float maximumDiameter;
        final float opacity;

        Flight(Vec3d origin, Vec3d vector, long bornAt, int duration, long seed,
               float maximumDiameter, float opacity)
        {
            this.origin = origin;
            this.vector = vector;
            this.bornAt = bornAt;
            this.duration = duration;
            this.seed = seed;
            this.maximumDiameter = maximumDiameter;
            this.opacity = opacity;
        }
    }

    /** Builds a shuffled-bag cycle over all eight octants. */
    static final class SectorCycle
    {
        private final int[] order = new int[8];
        /**
         * The cursor starts past the end, so the first call shuffles.
         */
        private int cursor = order.length;

        int next(Random random)
        {
            // A Fisher-Yates shuffle of 0..7. Each run of eight calls returns every octant exactly
            // once before reshuffling.
            if (cursor >= order.length) {
                for (int i = 0; i < order.length; i++) order[i] = i;
                for (int i = order.length - 1; i > 0; i--) {
                    int swap = random.nextInt(i + 1);
                    int value = order[i];
                    order[i] = order[swap];
                    order[swap] = value;
                }
                cursor = 0;
            }
            return order[cursor++];
        }
    }
}

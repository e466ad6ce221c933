/*
 * Draws client-side rift effects around rift wells that have positive ley input and around
 * otherworld needles, all within 128 blocks of the player. Each frame, renderWorld calls update at
 * most once per world tick. update rescans the loaded tile entities, refreshes the visible wells
 * and needles, drops expired flights and spawns new rising columns on per-well timers. renderWorld
 * then draws those columns, plus motes, splashes and drain markers that are computed without
 * stored state. Their positions come from seeded randoms and the interpolated time. All drawing is
 * camera-relative and runs between a capture and a restore of the GL state and lightmap.
 */
package alrirex.thaumicattempts.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import alrirex.thaumicattempts.client.render.AspectVisualEffectsRenderer;
import alrirex.thaumicattempts.client.render.RenderSafety;
import alrirex.thaumicattempts.client.render.VectorQuadrilateralEffectsRenderer;
import alrirex.thaumicattempts.world.block.RiftWellLiquidSurface;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

public final class WellNeedleFlowEffectsClient {
    /**
     * Squared distance limit, so wells and needles within 128 blocks of the player are tracked.
     */
    private static final double RENDER_DISTANCE_SQ = 16384.0d;
    /**
     * Cap on live columns per well; both emission loops in update stop adding once a group reaches
     * it.
     */
    private static final int MAX_FLIGHTS_PER_WELL = 80;
    private static final int LIQUID_RIFT_CHANNELS = 5;
    /**
     * Twelve column offsets in a ring about eight blocks from the anchor block, used both for well
     * drain markers and for needle markers.
     */
    private static final int[][] DRAIN_MARKER_OFFSETS = {
            {8, 0}, {7, 4}, {4, 7}, {0, 8},
            {-4, 7}, {-7, 4}, {-8, 0}, {-7, -4},
            {-4, -7}, {0, -8}, {4, -7}, {7, -4}
    };
    private static final ResourceLocation PARADOXUM = new ResourceLocation("thaumicattempts",
            "textures/asspects/paradoxs.png");
    private static final AspectVisualEffectsRenderer.Style PARADOXUM_STYLE =
            AspectVisualEffectsRenderer.custom(
                    PARADOXUM, new float[]{0.18f, 0.28f, 1.0f}, new float[]{0.58f, 0.68f, 1.0f});

    /**
     * Live columns keyed by the well's BlockPos.toLong(); a group can outlive its well's activity
     * until its last column expires.
     */
    private final Map<Long, List<Flight>> flights = new HashMap<>();
    /**
     * Per-well next-emission ticks: LIQUID_RIFT_CHANNELS liquid slots followed by one slot per
     * drain marker. A freshly created array is all zero, so every slot fires on the first update
     * that sees the well.
     */
    private final Map<Long, long[]> nextEmission = new HashMap<>();
    private final Map<Long, TileRiftWell> visibleWells = new HashMap<>();
    private final List<BlockPos> visibleNeedles = new ArrayList<>();
    private World currentWorld;
    /**
     * Long.MIN_VALUE never equals a real world tick, so the first frame after construction or
     * clear() always runs update.
     */
    private long lastWorldTick = Long.MIN_VALUE;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void renderWorld(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.world == null || mc.player == null) {
            clear();
            return;
        }
        // A world change discards all cached wells, needles and flights, because their positions
        // belong to the old world.
        if (currentWorld != mc.world) {
            clear();
            currentWorld = mc.world;
        }
        Entity camera = mc.getRenderViewEntity();
        if (camera == null) return;
        long tick = mc.world.getTotalWorldTime();
        // Several frames can share one world tick; this keeps emission and pruning tied to ticks
        // rather than frame rate.
        if (tick != lastWorldTick) {
            update(mc, tick);
            lastWorldTick = tick;
        }
        // Skips the GL state capture and restore when there is nothing to draw.
        if (flights.isEmpty() && visibleWells.isEmpty() && visibleNeedles.isEmpty()) return;

        float partial = event.getPartialTicks();
        double time = tick + partial;
        // Camera position interpolated by the partial tick; it is subtracted from every world
        // position below, so drawing happens relative to the viewer.
        double cx = camera.lastTickPosX + (camera.posX - camera.lastTickPosX) * partial;
        double cy = camera.lastTickPosY + (camera.posY - camera.lastTickPosY) * partial;
        double cz = camera.lastTickPosZ + (camera.posZ - camera.lastTickPosZ) * partial;
        float[] lightmap = RenderSafety.captureLightmap();
        RenderSafety.GlStateSnapshot glState = RenderSafety.captureGlState();
        GlStateManager.pushMatrix();
        try {
            RenderSafety.setFullBrightLightmap();
            for (List<Flight> group : flights.values()) {
                for (Flight flight : group) {
                    // Fraction of the column's lifetime elapsed. update removes a column once tick
                    // reaches bornAt + duration, so this stays below about 1 when it is drawn.
                    float progress = (float) ((time - flight.bornAt) / flight.duration);
                    VectorQuadrilateralEffectsRenderer.render(VectorQuadrilateralEffectsRenderer.PARADOXUM,
                            flight.origin.subtract(cx, cy, cz), flight.vector, progress,
                            flight.seed, flight.maximumDiameter, flight.opacity);
                }
            }

            GlStateManager.enableTexture2D();
            renderWellSurfaceEffects(time, cx, cy, cz);
            renderDrainMarkers(time, cx, cy, cz);
            renderNeedleMarkers(mc.world, time, cx, cy, cz);
        } finally {
            // Restores depth writes and texturing explicitly, since renderLiquidSplashes leaves
            // depthMask false, before the captured state is put back.
            GlStateManager.depthMask(true);
            GlStateManager.enableTexture2D();
            GlStateManager.popMatrix();
            RenderSafety.restoreLightmap(lightmap);
            RenderSafety.restoreGlState(glState);
        }
    }

    /**
     * Rebuilds the visible sets from scratch each tick, then prunes and emits flights. A needle
     * counts regardless of its state, but a well needs getLeyInput() > 0 as well as the distance
     * check.
     */
    private void update(Minecraft mc, long tick) {
        Map<Long, TileRiftWell> activeWells = new HashMap<>();
        visibleNeedles.clear();
        for (TileEntity raw : mc.world.loadedTileEntityList) {
            if (raw.isInvalid()) continue;
            if (raw instanceof TileOtherworldNeedle
                    && mc.player.getDistanceSq(raw.getPos()) <= RENDER_DISTANCE_SQ) {
                visibleNeedles.add(raw.getPos());
            }
            if (!(raw instanceof TileRiftWell)) continue;
            TileRiftWell well = (TileRiftWell) raw;
            if (well.getLeyInput() <= 0.0d
                    || mc.player.getDistanceSq(well.getPos()) > RENDER_DISTANCE_SQ) {
                continue;
            }
            activeWells.put(well.getPos().toLong(), well);
        }
        visibleWells.clear();
        visibleWells.putAll(activeWells);

        Iterator<Map.Entry<Long, List<Flight>>> iterator = flights.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<Flight>> entry = iterator.next();
            // Drops columns whose lifetime has ended, for active and inactive wells alike.
            entry.getValue().removeIf(flight -> tick >= flight.bornAt + flight.duration);
            // A well that stops being active keeps its group until the remaining columns finish,
            // so they fade out instead of vanishing.
            if (!activeWells.containsKey(entry.getKey()) && entry.getValue().isEmpty()) {
                iterator.remove();
            }
        }
        // Forgets timers of inactive wells; if a well becomes active again it gets a fresh zeroed
        // array and emits at once.
        nextEmission.keySet().retainAll(activeWells.keySet());

        for (Map.Entry<Long, TileRiftWell> entry : activeWells.entrySet()) {
            long key = entry.getKey();
            TileRiftWell well = entry.getValue();
            List<Flight> group = flights.computeIfAbsent(key, k -> new ArrayList<>());
            // Timers: first the liquid channels, then one per drain marker.
            long[] timers = nextEmission.computeIfAbsent(
                    key, k -> new long[LIQUID_RIFT_CHANNELS + DRAIN_MARKER_OFFSETS.length]);
            double activity = effectActivity(well.getLeyInput());
            // One liquid channel, plus one more per full 2 units of ley input, capped at five. For
            // example, ley 3 gives 1 + 1 = 2 channels and ley 8 or more gives 5.
            int channels = Math.min(LIQUID_RIFT_CHANNELS,
                    1 + (int) Math.floor(Math.max(0.0d, well.getLeyInput()) / 2.0d));
            for (int channel = 0; channel < channels && group.size() < MAX_FLIGHTS_PER_WELL; channel++) {
                if (tick >= timers[channel]) {
                    // The seed mixes well key, tick and channel, so the same well and tick always
                    // produce the same column.
                    Random random = new Random(key ^ tick * 0x9E3779B97F4A7C15L
                            ^ channel * 0x632BE59BD9B4E019L);
                    group.add(createWellFlight(well, tick, random));
                    // Activity lies in [0, 1), so the base delay falls from 64 toward 44 ticks as
                    // input grows. Ley 2 gives activity 0.5, a base of 54, and a next emission 54
                    // to 74 ticks later.
                    long baseDelay = 64L - Math.round(activity * 20.0d);
                    timers[channel] = tick + baseDelay + random.nextInt(21);
                }
            }

            for (int marker = 0; marker < DRAIN_MARKER_OFFSETS.length
                    && group.size() < MAX_FLIGHTS_PER_WELL; marker++) {
                int timerIndex = LIQUID_RIFT_CHANNELS + marker;
                if (tick < timers[timerIndex]) continue;
                Random random = new Random(key ^ marker * 0xD6E8FEB86659FD93L
                        ^ tick * 0x94D049BB133111EBL);
                group.add(createMarkerFlight(well, marker, tick, random));
                // Marker columns fire independently of ley input, every 38 to 66 ticks per marker.
                timers[timerIndex] = tick + 38L + random.nextInt(29);
            }
        }
    }

    /**
     * Column rising from a random point on the liquid, lifted 0.02 above it. It is 3.2 to 5.8
     * blocks tall, lives 38 to 54 ticks, has a diameter of 0.18 to 0.25 and an opacity of 0.68 to
     * 0.93.
     */
    private static Flight createWellFlight(TileRiftWell well, long tick, Random random) {
        BlockPos pos = well.getPos();
        Vec3d liquidPoint = well.getRandomLiquidPoint(random);
        Vec3d origin = new Vec3d(
                pos.getX() + liquidPoint.x,
                pos.getY() + liquidPoint.y + 0.02d,
                pos.getZ() + liquidPoint.z);
        double height = 3.2d + random.nextDouble() * 2.6d;
        int duration = 38 + random.nextInt(17);
        return new Flight(origin, verticalVector(height), tick, duration,
                random.nextLong(), 0.18f + random.nextFloat() * 0.07f,
                0.68f + random.nextFloat() * 0.25f);
    }

    /**
     * Shorter column at a drain marker's block centre: 1.15 to 1.9 tall, living 28 to 40 ticks,
     * with a diameter of 0.15 to 0.23 and an opacity of 0.58 to 0.86.
     */
    private static Flight createMarkerFlight(TileRiftWell well, int marker, long tick, Random random) {
        BlockPos pos = well.getPos();
        int[] offset = drainMarkerOffset(marker);
        Vec3d origin = new Vec3d(pos.getX() + offset[0] + 0.5d, pos.getY() + 0.08d,
                pos.getZ() + offset[1] + 0.5d);
        return new Flight(origin, verticalVector(1.15d + random.nextDouble() * 0.75d), tick,
                28 + random.nextInt(13), random.nextLong(),
                0.15f + random.nextFloat() * 0.08f,
                0.58f + random.nextFloat() * 0.28f);
    }

    private void renderWellSurfaceEffects(double time, double cx, double cy, double cz) {
        for (Map.Entry<Long, TileRiftWell> entry : visibleWells.entrySet()) {
            TileRiftWell well = entry.getValue();
            double activity = effectActivity(well.getLeyInput());
            renderLiquidAspectParticles(well, entry.getKey(), time, activity, cx, cy, cz);
            renderLiquidSplashes(well, entry.getKey(), time, activity, cx, cy, cz);
        }
    }

    /**
     * The motes keep no state. Each one is reseeded every frame from the well key and its index,
     * so its liquid point, lifetime and drift stay fixed while time moves its phase. Between 10
     * and 30 motes are drawn, depending on activity.
     */
    private static void renderLiquidAspectParticles(TileRiftWell well, long seed, double time,
                                                    double activity,
                                                    double cx, double cy, double cz) {
        BlockPos pos = well.getPos();
        int count = 10 + (int) Math.round(activity * 20.0d);

        for (int mote = 0; mote < count; mote++) {
            Random random = new Random(seed ^ (mote + 1L) * 0x9E3779B97F4A7C15L);
            Vec3d liquid = well.getRandomLiquidPoint(random);
            int lifetime = 34 + random.nextInt(35);
            // A random start offset, taken modulo the lifetime, staggers the motes. Higher
            // activity speeds the cycle by up to 35 percent.
            double phase = ((time * (0.65d + activity * 0.35d) + random.nextInt(lifetime))
                    % lifetime) / lifetime;
            double angle = random.nextDouble() * Math.PI * 2.0d + phase * 0.65d;
            double drift = 0.05d + random.nextDouble() * 0.14d;
            // Zero at the start and end of each cycle and 1 halfway, so each mote fades in while
            // rising and fades out again.
            double fade = Math.sin(Math.PI * phase);

            double x = pos.getX() + liquid.x + Math.cos(angle) * drift - cx;
            double y = pos.getY() + liquid.y + 0.03d
                    + phase * (0.45d + activity * 0.55d) - cy;
            double z = pos.getZ() + liquid.z + Math.sin(angle) * drift - cz;
            AspectVisualEffectsRenderer.renderParticle(PARADOXUM_STYLE, x, y, z,
                    (float) (0.52d + 0.34d * fade),
                    (float) ((0.28d + 0.55d * fade) * (0.55d + 0.45d * activity)));
        }
    }

    /**
     * Two staggered splash channels. Each repeats on a cycle of 72 - 24·activity + 7·channel ticks
     * and is drawn only during the first 21 + 5·activity ticks. For example, activity 0.5 gives
     * channel 0 a 60-tick cycle that shows a splash for 23.5 ticks.
     */
    private static void renderLiquidSplashes(TileRiftWell well, long seed, double time,
                                             double activity,
                                             double cx, double cy, double cz) {
        BlockPos pos = well.getPos();
        for (int channel = 0; channel < 2; channel++) {
            double cycleLength = 72.0d - activity * 24.0d + channel * 7.0d;
            // A per-well shift of 0 to 52 ticks, so neighbouring wells do not splash in step.
            double shifted = time + Math.floorMod(seed + channel * 37L, 53L);
            long cycleIndex = (long) Math.floor(shifted / cycleLength);
            double cycle = shifted - cycleIndex * cycleLength;
            double activeLength = 21.0d + activity * 5.0d;
            if (cycle >= activeLength) continue;

            // Seeding by cycle index gives a new path each cycle that stays the same for every
            // frame within it.
            Random random = new Random(seed ^ cycleIndex * 0xD6E8FEB86659FD93L
                    ^ (channel + 1L) * 0x94D049BB133111EBL);
            List<Vec3d> path = createLiquidSplashPath(well, random);
            GlStateManager.disableTexture2D();
            GlStateManager.disableAlpha();
            GlStateManager.disableCull();
            GlStateManager.depthMask(false);
            try {
                AspectVisualEffectsRenderer.renderSplash(PARADOXUM_STYLE,
                        pos.getX() - cx, pos.getY() - cy, pos.getZ() - cz,
                        path, (float) (cycle / activeLength),
                        (float) (0.34d + activity * 0.4d), (float) (3.5d + activity * 5.5d));
            } finally {
                GlStateManager.enableCull();
                GlStateManager.enableAlpha();
                GlStateManager.enableTexture2D();
            }
        }
    }

    /**
     * Builds seven points along a random line through a random liquid point, spaced 0.24 apart
     * from -0.72 to +0.72, each jittered sideways by up to ±0.17. Coordinates are in the same
     * local frame as getRandomLiquidPoint.
     */
    private static List<Vec3d> createLiquidSplashPath(TileRiftWell well, Random random) {
        List<Vec3d> path = new ArrayList<>();
        Vec3d center = well.getRandomLiquidPoint(random);
        double angle = random.nextDouble() * Math.PI * 2.0d;
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        double sx = -dz;
        double sz = dx;
        for (int i = 0; i < 7; i++) {
            double along = (i - 3.0d) * 0.24d;
            double side = (random.nextDouble() - 0.5d) * 0.34d;
            double x = center.x + dx * along + sx * side;
            double z = center.z + dz * along + sz * side;
            // Pull points that fall outside the liquid back towards the centre.
            for (int retry = 0; retry < 4 && !RiftWellLiquidSurface.contains(x, z); retry++) {
                // Each retry shrinks the point's offsets to 62 percent. After four tries the last
                // shrunk point is used even if it is still outside the liquid.
                along *= 0.62d;
                side *= 0.62d;
                x = center.x + dx * along + sx * side;
                z = center.z + dz * along + sz * side;
            }
            path.add(new Vec3d(x, center.y + 0.01d, z));
        }
        return path;
    }

    /**
     * Maps ley input to a value in [0, 1) that approaches 1 with diminishing returns: 0 gives 0, 2
     * gives 0.5 and 6 gives 0.75. Negative input counts as 0.
     */
    static double effectActivity(double needlePower) {
        double power = Math.max(0.0d, needlePower);
        return power / (power + 2.0d);
    }

    /**
     * Every visible well shows motes at all twelve markers continuously, at the well's own height
     * plus 0.10.
     */
    private void renderDrainMarkers(double time, double cx, double cy, double cz) {
        for (Map.Entry<Long, TileRiftWell> entry : visibleWells.entrySet()) {
            TileRiftWell well = entry.getValue();
            BlockPos pos = well.getPos();
            long wellSeed = entry.getKey();

            for (int marker = 0; marker < DRAIN_MARKER_OFFSETS.length; marker++) {
                int[] offset = drainMarkerOffset(marker);
                long seed = wellSeed ^ marker * 0x9E3779B97F4A7C15L;
                double x = pos.getX() + offset[0] + 0.5d - cx;
                double y = pos.getY() + 0.10d - cy;
                double z = pos.getZ() + offset[1] + 0.5d - cz;
                renderMarkerMotes(time, seed, x, y, z);
            }
        }
    }

    private void renderNeedleMarkers(World world, double time, double cx, double cy, double cz) {
        for (BlockPos needle : visibleNeedles) {
            long seed = needle.toLong();
            // Each needle shows its markers for 35 of every 100 ticks, with its window shifted by
            // position so that needles flash out of step.
            double phase = time + Math.floorMod(seed, 100L);
            if (phase % 100.0d >= 35.0d) continue;

            for (int marker = 0; marker < DRAIN_MARKER_OFFSETS.length; marker++) {
                int[] offset = DRAIN_MARKER_OFFSETS[marker];
                BlockPos column = needle.add(offset[0], 0, offset[1]);
                if (!world.isBlockLoaded(column)) continue;
                // Markers sit on the terrain top of each column; unloaded columns and a height of
                // 0 or below are skipped.
                BlockPos surface = world.getHeight(column);
                if (surface.getY() <= 0) continue;
                renderMarkerMotes(time, seed ^ marker * 0x9E3779B97F4A7C15L,
                        column.getX() + 0.5d - cx,
                        surface.getY() + 0.10d - cy,
                        column.getZ() + 0.5d - cz);
            }
        }
    }

    /**
     * Two motes per marker, each rising 1.25 blocks per cycle while circling at a radius of 0.10
     * to 0.32. A speed of 0.018 to 0.026 cycles per tick gives a period of roughly 38 to 56 ticks.
     */
    private static void renderMarkerMotes(double time, long seed,
                                          double baseX, double baseY, double baseZ) {
        for (int mote = 0; mote < 2; mote++) {
            Random random = new Random(seed ^ mote * 0x632BE59BD9B4E019L);
            double speed = 0.018d + random.nextDouble() * 0.008d;
            double phase = time * speed + random.nextDouble();
            phase -= Math.floor(phase);
            double angle = random.nextDouble() * Math.PI * 2.0d + phase * Math.PI * 0.75d;
            double radius = 0.10d + random.nextDouble() * 0.22d;
            float envelope = (float) Math.sin(Math.PI * phase);
            AspectVisualEffectsRenderer.renderParticle(PARADOXUM_STYLE,
                    baseX + Math.cos(angle) * radius,
                    baseY + phase * 1.25d,
                    baseZ + Math.sin(angle) * radius,
                    0.58f + 0.30f * envelope,
                    0.30f + 0.55f * envelope);
        }
    }

    /**
     * Wraps any index into the table, so -1 maps to the last offset. It returns a copy, so callers
     * cannot alter the shared table.
     */
    static int[] drainMarkerOffset(int marker) {
        int index = Math.floorMod(marker, DRAIN_MARKER_OFFSETS.length);
        return DRAIN_MARKER_OFFSETS[index].clone();
    }

    static int drainMarkerCount() {
        return DRAIN_MARKER_OFFSETS.length;
    }

    /**
     * Upward direction vector for a column; a negative height is clamped to a zero-length vector.
     */
    static Vec3d verticalVector(double height) {
        return new Vec3d(0.0d, Math.max(0.0d, height), 0.0d);
    }

    /**
     * Also resets the world and tick markers, so the next frame with a world starts a full update.
     */
    private void clear() {
        flights.clear();
        nextEmission.clear();
        visibleWells.clear();
        visibleNeedles.clear();
        currentWorld = null;
        lastWorldTick = Long.MIN_VALUE;
    }

    /**
     * One rising column: world-space origin, direction and length vector, birth world tick,
     * lifetime in ticks, render seed, peak diameter and opacity.
     */
    private static final class Flight {
        final Vec3d origin;
        final Vec3d vector;
        final long bornAt;
        final int duration;
        final long seed;
        final float maximumDiameter;
        final float opacity;

        Flight(Vec3d origin, Vec3d vector, long bornAt, int duration,
               long seed, float maximumDiameter, float opacity) {
            this.origin = origin;
            this.vector = vector;
            this.bornAt = bornAt;
            this.duration = duration;
            this.seed = seed;
            this.maximumDiameter = maximumDiameter;
            this.opacity = opacity;
        }
    }
}

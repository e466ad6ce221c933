/*
 * Draws flux-anomaly particle effects on the client after the world has rendered, but only while
 * the player has a revealing item. Each frame, renderWorld gathers live anomaly entities within a
 * horizontal radius of the player. It sets additive, full-bright GL state with depth writes off
 * and passes each anomaly to renderAnomaly, which looks up marker points and draws rising motes
 * plus a periodic surge at each one. Marker points are cached per entity UUID in markerCache,
 * recomputed when the anchor moves or after 100 ticks, and pruned when unseen for over 200 ticks.
 * All randomness is reseeded from a per-anomaly salt, so a given time value always yields the same
 * particle layout.
 */
package alrirex.thaumicattempts.client;

import baubles.api.BaublesApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.items.IRevealer;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.client.render.AspectVisualEffectsRenderer;
import alrirex.thaumicattempts.client.render.RenderSafety;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;

/**
 * Shows flux anomaly particles only while the player has a vis-reveal source
 * active: a revealing helmet, goggles worn as a bauble, or a thaumometer in either hand.
 */
public final class LeyNodeVisionClient {

    /**
     * Open bursts are drawn in the flux aspect's style; closed anomalies use the custom paradoxum
     * style below.
     */
    private static final Aspect VITIUM_ASPECT = Aspect.FLUX;
    private static final AspectVisualEffectsRenderer.Style VITIUM_STYLE =
            AspectVisualEffectsRenderer.forAspect(VITIUM_ASPECT);
    private static final ResourceLocation PARADOXUM =
            new ResourceLocation("thaumicattempts", "textures/asspects/paradoxs.png");
    private static final AspectVisualEffectsRenderer.Style PARADOXUM_STYLE =
            AspectVisualEffectsRenderer.custom(PARADOXUM,
                    new float[]{0.18f, 0.28f, 1.0f},
                    new float[]{0.58f, 0.68f, 1.0f});
    /**
     * Checked only against horizontal X/Z distance from the player, so height difference never
     * excludes an anomaly.
     */
    private static final double VISION_RADIUS = 128.0;
    /**
     * Divides mote orbit distance in radialInfluence; orbits range from 0.2 to 3.0, so the
     * normalized value reaches at most 1.
     */
    private static final double MOTE_RADIUS = 3.0;
    /**
     * Age in ticks after which a cached marker entry is recomputed even if its anchor has not
     * moved.
     */
    private static final int MARKER_REFRESH_TICKS = 100;

    /**
     * Keyed by anomaly entity UUID; each entry keeps its anchor so a moved anomaly is detected and
     * recomputed.
     */
    private final Map<UUID, CachedMarkers> markerCache = new HashMap<UUID, CachedMarkers>();

    /**
     * LOWEST priority makes this handler run after other subscribers to the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void renderWorld(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.getMinecraft();
        if (mc.world == null || mc.player == null) return;
        if (!canReveal(mc.player)) return;

        Entity viewer = mc.getRenderViewEntity();
        if (viewer == null) return;

        final float pt = event.getPartialTicks();
        // Interpolates the camera between its last and current tick positions by partial ticks;
        // particle positions are later drawn relative to this point, so they stay steady between
        // ticks.
        final double vx = viewer.lastTickPosX + (viewer.posX - viewer.lastTickPosX) * pt;
        final double vy = viewer.lastTickPosY + (viewer.posY - viewer.lastTickPosY) * pt;
        final double vz = viewer.lastTickPosZ + (viewer.posZ - viewer.lastTickPosZ) * pt;
        // time carries the fractional tick for smooth animation, while tick stays whole for cache
        // ages and pruning.
        final double time = mc.world.getTotalWorldTime() + pt;
        final long tick = mc.world.getTotalWorldTime();
        final List<Entity> nearbyAnomalies = new ArrayList<Entity>();
        final double searchRadiusSq = VISION_RADIUS * VISION_RADIUS;
        for (Entity entity : mc.world.loadedEntityList) {
            if (entity.isDead) continue;
            if (!(entity instanceof EntityFluxAnomalyBurst)
                    && !(entity instanceof EntityClosedAnomaly)) continue;
            double dx = entity.posX - mc.player.posX;
            double dz = entity.posZ - mc.player.posZ;
            if (dx * dx + dz * dz <= searchRadiusSq) nearbyAnomalies.add(entity);
        }
        // Returning here skips both the GL changes and the cache pruning below, so pruning runs
        // only on frames that have at least one anomaly in range.
        if (nearbyAnomalies.isEmpty()) return;

        // Lightmap and GL state are saved before any change and restored in the finally block,
        // even if a render call throws. The ONE destination factor makes overlapping particles add
        // brightness. Depth writes are off so translucent particles do not hide each other.
        final float[] savedLightmap = RenderSafety.captureLightmap();
        final RenderSafety.GlStateSnapshot glState = RenderSafety.captureGlState();
        GlStateManager.pushMatrix();
        try {
            RenderSafety.setFullBrightLightmap();
            GlStateManager.disableLighting();
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            GlStateManager.depthMask(false);
            for (Entity anomaly : nearbyAnomalies) {
                renderAnomaly(mc.world, anomaly, vx, vy, vz, time, tick);
            }
        } finally {
            GlStateManager.depthMask(true);
            GlStateManager.popMatrix();
            RenderSafety.restoreLightmap(savedLightmap);
            GlStateManager.enableTexture2D();
            RenderSafety.restoreGlState(glState);
        }

        // Every 200th tick, drops entries whose anomaly has not been resolved for more than 200
        // ticks.
        if (tick % 200 == 0) {
            Iterator<CachedMarkers> iterator = markerCache.values().iterator();
            while (iterator.hasNext()) {
                if (tick - iterator.next().lastSeenTick > 200) iterator.remove();
            }
        }
    }

    private void renderAnomaly(World world, Entity anomaly,
                               double vx, double vy, double vz,
                               double time, long tick) {
        final boolean closed = anomaly instanceof EntityClosedAnomaly;
        // Closed anomalies anchor at their own block; bursts supply a separate visual anchor.
        // Unloaded anchors are skipped because the terrain scan would read that column.
        final BlockPos anchor = closed
                ? anomaly.getPosition()
                : ((EntityFluxAnomalyBurst) anomaly).getVisualAnchor();
        if (!world.isBlockLoaded(anchor)) return;

        CachedMarkers markers = resolveMarkers(world, anomaly.getUniqueID(), anchor, tick);
        FluxAnomalyTier tier = closed
                ? ((EntityClosedAnomaly) anomaly).getTier()
                : ((EntityFluxAnomalyBurst) anomaly).getVisualTier();
        float intensity = intensityFor(tier);
        long salt = seedFor(anomaly.getUniqueID(), anchor);
        AspectVisualEffectsRenderer.Style style = closed ? PARADOXUM_STYLE : VITIUM_STYLE;

        renderNode(markers.surface, vx, vy, vz, time, intensity, salt, style);
        if (markers.anomalyPoint != null) {
            // XORing a fixed constant gives the second marker a different particle pattern from
            // the surface marker.
            renderNode(markers.anomalyPoint, vx, vy, vz, time,
                    intensity, salt ^ 0xD6E8FEB86659FD93L, style);
        }
    }

    private void renderNode(VisualPoint point,
                            double vx, double vy, double vz,
                            double time,
                            float intensity, long salt,
                            AspectVisualEffectsRenderer.Style style) {
        renderAscendingMotes(point.x, point.y, point.z,
                vx, vy, vz, time, intensity, salt, style);
        renderJunctionSurge(point.x, point.y, point.z,
                vx, vy, vz, time, intensity, salt, style);
    }

    private void renderAscendingMotes(double nodeX, double nodeY, double nodeZ,
                                      double vx, double vy, double vz,
                                      double time,
                                      float intensity, long salt,
                                      AspectVisualEffectsRenderer.Style style) {
        // Example: intensity 0.55 gives 10 + round(12.1) = 22 motes at speed 1.039, while
        // intensity 1.0 gives 32 motes at speed 1.30.
        int moteCount = 10 + Math.round(intensity * 22.0f);
        double speed = 0.72 + intensity * 0.58;
        float brightness = 0.38f + intensity * 0.62f;

        for (int i = 0; i < moteCount; i++) {
            // A fresh Random seeded from the salt and the index returns the same draws every
            // frame, so only time moves a mote. Multiplication binds before XOR, so each index is
            // scaled before mixing.
            Random random = new Random(salt ^ (i + 1) * 0x9E3779B97F4A7C15L);
            double angle = random.nextDouble() * Math.PI * 2.0;
            double orbit = 0.2 + random.nextDouble() * 2.8;
            // Motes near the center live longer and climb higher. Example: orbit 0.2 gives
            // influence about 0.968, so lifeTicks is 32 + 105 + 0..23. Orbit 3.0 gives 0, so
            // lifeTicks is 32..55.
            double coreInfluence = radialInfluence(orbit);
            int lifeTicks = 32 + (int) Math.round(coreInfluence * 108.0)
                    + random.nextInt(24);
            // Gives a life fraction in [0, 1). The random start offset staggers motes so they do
            // not all restart together. Example: lifeTicks 50, time * speed 130, offset 7
            // gives 137 % 50 = 37, so life is 0.74.
            double life = ((time * speed + random.nextInt(lifeTicks))
                    % lifeTicks) / lifeTicks;
            // The spiral twist grows with life by a per-mote factor between 0.28 and 0.76 radians,
            // so each mote curls as it rises.
            double spiral = angle + life * (0.28 + random.nextDouble() * 0.48);

            double targetHeight = 0.7 + coreInfluence * 8.6
                    + random.nextDouble() * (0.65 + coreInfluence * 1.8);
            double x = nodeX + Math.cos(spiral) * orbit;
            double z = nodeZ + Math.sin(spiral) * orbit;
            // Height rises linearly with life up to targetHeight, plus a 0.1-block wobble
            // completing two cycles over the life.
            double y = nodeY + life * targetHeight
                    + Math.sin(life * Math.PI * 4.0 + angle) * 0.1;
            // Alpha stays 1 until life 0.7, then eases to 0 at life 1. Life 0.85 gives alpha 0.5.
            // The scale uses sqrt(alpha), so motes shrink as they fade.
            double alpha = 1.0 - smoothStep(0.70, 1.0, life);
            float shrinkingScale = (float) ((0.72 + intensity * 0.30)
                    * (1.0 - life * 0.45)
                    * Math.sqrt(alpha));
            AspectVisualEffectsRenderer.renderParticle(
                    style, x - vx, y - vy, z - vz, shrinkingScale, (float) alpha * brightness);
        }
    }

    private void renderJunctionSurge(double nodeX, double nodeY, double nodeZ,
                                     double vx, double vy, double vz,
                                     double time,
                                     float intensity, long salt,
                                     AspectVisualEffectsRenderer.Style style) {
        // A surge plays during the first 26 ticks of each 72-tick cycle. The low six bits of the
        // salt shift the cycle by 0..63 ticks per anomaly. Example: time 1000 with offset 20 gives
        // local 1020, phase 12, progress 0.46, in cycle 14.
        double cycle = 72.0;
        double active = 26.0;
        double offset = (salt & 63L);
        double local = time + offset;
        double phase = local % cycle;
        if (phase > active) return;

        float progress = (float) (phase / active);
        // cycleSalt changes with the cycle index, so each surge gets a new path that stays fixed
        // for its whole active window.
        long cycleSalt = salt ^ (((long) Math.floor(local / cycle)) * 0x9E3779B97F4A7C15L);
        List<Vec3d> path = createAuroraPath(new Random(cycleSalt));
        // The splash is drawn untextured, without alpha test and double-sided. The finally block
        // turns these back on, and the caller's restoreGlState later returns the saved state.
        GlStateManager.disableTexture2D();
        GlStateManager.disableAlpha();
        GlStateManager.disableCull();
        GlStateManager.depthMask(false);
        try {
            AspectVisualEffectsRenderer.renderSplash(style,
                    nodeX - vx, nodeY - vy, nodeZ - vz,
                    path, progress, 0.36f + intensity * 0.60f, 5.0f + intensity * 13.0f);
        } finally {
            GlStateManager.enableCull();
            GlStateManager.enableAlpha();
            GlStateManager.enableTexture2D();
        }
    }

    /**
     * Builds 6 to 9 points along a random horizontal direction, centered on the node. Forward
     * spacing is 0.38, so 6 points span -0.95 to 0.95. Sideways jitter is up to ±0.275, and height
     * climbs 0.13 per point from 0.28 with ±0.15 jitter.
     */
    private List<Vec3d> createAuroraPath(Random random) {
        List<Vec3d> points = new ArrayList<Vec3d>();
        double direction = random.nextDouble() * Math.PI * 2.0;
        double forwardX = Math.cos(direction);
        double forwardZ = Math.sin(direction);
        double sideX = -forwardZ;
        double sideZ = forwardX;
        int segments = 6 + random.nextInt(4);
        for (int i = 0; i < segments; i++) {
            double forward = (i - (segments - 1) * 0.5) * 0.38;
            double side = (random.nextDouble() - 0.5) * 0.55;
            double height = 0.28 + i * 0.13 + (random.nextDouble() - 0.5) * 0.30;
            points.add(new Vec3d(
                    forwardX * forward + sideX * side,
                    height,
                    forwardZ * forward + sideZ * side));
        }
        return points;
    }

    /**
     * A cache hit needs the same anchor and an entry less than 100 ticks old, and it only updates
     * lastSeenTick. A null id is recomputed on every call and never stored.
     */
    private CachedMarkers resolveMarkers(World world, UUID id, BlockPos anchor, long tick) {
        CachedMarkers cached = id == null ? null : markerCache.get(id);
        if (cached != null && cached.anchor.equals(anchor)
                && tick - cached.refreshedAt < MARKER_REFRESH_TICKS) {
            cached.lastSeenTick = tick;
            return cached;
        }
        VisualPoint surface = findTerrainSurface(world, anchor);
        VisualPoint anchored = new VisualPoint(
                anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5);
        // The anchor gets its own marker only when it is more than 2 blocks from the surface
        // marker. Example: anchor center y 40.5 against surface y 65.18 draws effects at both
        // points.
        VisualPoint anomaly = Math.abs(surface.y - anchored.y) > 2.0 ? anchored : null;
        CachedMarkers markers = new CachedMarkers(anchor.toImmutable(), surface, anomaly, tick, tick);
        if (id != null) markerCache.put(id, markers);
        return markers;
    }

    /**
     * Scans the column downward from its height-map top, capped below the world's actual height.
     * Leaves and wood are passed over, so under trees the marker lands on the ground beneath them.
     */
    private VisualPoint findTerrainSurface(World world, BlockPos anchor) {
        BlockPos top = new BlockPos(anchor.getX(), 0, anchor.getZ());
        int firstY = Math.min(world.getActualHeight() - 1,
                world.getHeight(top).getY());
        for (int y = firstY; y >= 0; y--) {
            BlockPos pos = new BlockPos(anchor.getX(), y, anchor.getZ());
            IBlockState state = world.getBlockState(pos);
            Block block = state.getBlock();
            if (block.isLeaves(state, world, pos) || block.isWood(world, pos)) continue;
            // Liquid gets a marker 1.18 above the block's base, which is 0.18 above a full block.
            if (state.getMaterial().isLiquid()) {
                return new VisualPoint(anchor.getX() + 0.5, y + 1.18, anchor.getZ() + 0.5);
            }
            // Blocks with no collision box, such as air, are passed over. A solid block places the
            // marker 0.18 above the top of its box.
            AxisAlignedBB box = state.getCollisionBoundingBox(world, pos);
            if (box != null && box != Block.NULL_AABB) {
                return new VisualPoint(anchor.getX() + 0.5, y + box.maxY + 0.18, anchor.getZ() + 0.5);
            }
        }
        // Used when the scan reaches y 0 without finding a liquid or collidable block.
        return new VisualPoint(anchor.getX() + 0.5, 0.18, anchor.getZ() + 0.5);
    }

    /**
     * Immutable world-space position of one effect center, at the block's horizontal middle.
     */
    private static final class VisualPoint {
        final double x;
        final double y;
        final double z;

        VisualPoint(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * refreshedAt is fixed at creation and decides expiry. lastSeenTick is updated on each cache
     * hit and read by the pruning in renderWorld.
     */
    private static final class CachedMarkers {
        final BlockPos anchor;
        final VisualPoint surface;
        final VisualPoint anomalyPoint;
        final long refreshedAt;
        long lastSeenTick;

        CachedMarkers(BlockPos anchor, VisualPoint surface, VisualPoint anomalyPoint,
                      long refreshedAt, long lastSeenTick) {
            this.anchor = anchor;
            this.surface = surface;
            this.anomalyPoint = anomalyPoint;
            this.refreshedAt = refreshedAt;
            this.lastSeenTick = lastSeenTick;
        }
    }

    /**
     * Any tier not listed, including null, gets full intensity 1.0.
     */
    private static float intensityFor(FluxAnomalyTier tier) {
        if (tier == FluxAnomalyTier.SURFACE) return 0.55f;
        if (tier == FluxAnomalyTier.SHALLOW) return 0.75f;
        if (tier == FluxAnomalyTier.DEEP) return 0.95f;
        return 1.0f;
    }

    /** Stable per-anomaly random seed so layers do not jump every render frame. */
    private static long seedFor(UUID anomalyId, BlockPos anchor) {
        // Only X and Z enter this part of the seed, so anchors in the same column share it until
        // the id bits are mixed in.
        long xz = ((long) anchor.getX() * 341873128712L)
                ^ ((long) anchor.getZ() * 132897987541L);
        if (anomalyId == null) return xz;
        // XOR anomaly id MSB and LSB so two anomalies in the same column
        // do not share the same formation.
        return xz ^ anomalyId.getMostSignificantBits() ^ anomalyId.getLeastSignificantBits();
    }

    /**
     * Checks three sources in turn. A head item counts only if it implements IRevealer and its
     * showNodes returns true. Goggles count in any bauble slot, since Baubles returns -1 when none
     * is equipped. A thaumometer counts in either hand.
     */
    private static boolean canReveal(EntityPlayer player) {
        ItemStack helmet = player.getItemStackFromSlot(EntityEquipmentSlot.HEAD);
        if (!helmet.isEmpty() && helmet.getItem() instanceof IRevealer
                && ((IRevealer) helmet.getItem()).showNodes(helmet, player)) {
            return true;
        }
        if (BaublesApi.isBaubleEquipped(player, ItemsTC.goggles) >= 0) {
            return true;
        }
        for (EnumHand hand : EnumHand.values()) {
            ItemStack stack = player.getHeldItem(hand);
            if (!stack.isEmpty() && stack.getItem() == ItemsTC.thaumometer) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls off as 1/(1 + 6.5·n²), then rescales so n = 0 gives 1 and n = 1 gives 0. Example:
     * orbit 1.5 gives n 0.5, raw 0.381 and result 0.286.
     */
    private static double radialInfluence(double orbit) {
        double normalized = Math.max(0.0, Math.min(1.0, orbit / MOTE_RADIUS));
        double lowerLimit = 1.0 / (1.0 + 6.5);
        double rawInfluence = 1.0 / (1.0 + 6.5 * normalized * normalized);
        double shiftedInfluence = (rawInfluence - lowerLimit) / (1.0 - lowerLimit);
        return Math.max(0.0, Math.min(1.0, shiftedInfluence));
    }

    /**
     * Hermite ease between the two edges, clamped to [0, 1]. Example: edges 0.7 and 1.0 with value
     * 0.85 give t 0.5 and return 0.5.
     */
    private static double smoothStep(double edge0, double edge1, double value) {
        double t = Math.max(0.0, Math.min(1.0, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0 - 2.0 * t);
    }
}

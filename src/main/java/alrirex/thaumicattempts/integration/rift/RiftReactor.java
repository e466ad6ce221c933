/*
 * Simulates a rift reactor whose size grows from its links and whose tension rises whenever a
 * discharge is not fully absorbed or the barrier falls short. The static methods are the formulas,
 * and the public fields hold the latest results for callers to read. step advances time: it clamps
 * its inputs and refreshes the barrier figures, then freezes, shrinks, or grows and fires
 * discharges. Each discharge goes through emitCycle, which calls the handler's beginCycle once and
 * collect once per arc. Once tension reaches INSTABILITY_LIMIT the reactor is critical, and only
 * reset clears that state.
 */
package alrirex.thaumicattempts.integration.rift;

public final class RiftReactor {
    public static final int MAX_DRAINS = 12;
    public static final int MAX_LINKS = 8;
    public static final int MAX_RINGS = 4;
    public static final int MAX_PARTICLE_GROWN_SIZE = 180;
    public static final int MIN_SUSTAINED_SIZE = 5;
    public static final int CLEANSE_TICKS = 600;

    /**
     * Indexed by clamped ring count. More rings raise the logical cap from 80 to 180 while the
     * visual cap falls from 80 to 60.
     */
    private static final int[] LOGICAL_LIMITS = {80, 120, 140, 160, 180};
    private static final int[] VISUAL_LIMITS = {80, 75, 70, 65, 60};

    public static final double COLLECTOR_PULSE_CAPACITY = 6D;
    public static final double INSTABILITY_LIMIT = 100D;
    public static final double PASSIVE_TENSION_RELIEF = 0.35D;
    public static final double PARADOXUM_OUTPUT_SCALE = 0.40D;
    public static final double INTEGRITY_GROWTH_BONUS = 0.50D;
    public static final double SIZE_COST_PER_STRENGTH = 0.20D;
    public static final double TENSION_PER_SHORTFALL = 18D;

    public interface CycleHandler {
        void beginCycle(int arcCount, double pulseStrength);

        double collect(double pulseStrength, int arcIndex, int totalArcs);
    }

    public double size;
    public double tension;
    public double excitation, wear, criticalSeconds;
    public boolean critical;

    public double input, emission, absorbed, load, growthBuffer;
    public double pulseClock, decayBuffer;
    public double collectorRelief, unrelieved, lastPulseStrength;
    public double damped, targetSize, sizeLimit;
    public int rawBurstCount, pulseSerial, pulses, lastArcCount;
    public double integrity, strength, demand, coverage, retention, efficiency;
    public double paradoxumShare, potentialParadoxum;
    public double riftRepair, averagedShortfall;
    public int rings;

    /**
     * One pearl gives 0.55 and eight or more give 1.0. For example, four pearls give 0.55 + 0.45 ×
     * 3/7 ≈ 0.743.
     */
    public static double pearlEfficiency(int equippedPearls) {
        return equippedPearls <= 0
                ? 0D
                : 0.55D + 0.45D * (Math.min(8, equippedPearls) - 1) / 7D;
    }

    public static int clampRings(int rings) {
        return Math.max(0, Math.min(MAX_RINGS, rings));
    }

    public static int logicalSizeLimit(int rings) {
        return LOGICAL_LIMITS[clampRings(rings)];
    }

    public static int visualSizeLimit(int rings) {
        return VISUAL_LIMITS[clampRings(rings)];
    }

    public static double visualSize(double logicalSize, int rings) {
        return Math.min(Math.max(0D, logicalSize), visualSizeLimit(rings));
    }

    /** Rises linearly with size, and more steeply once size passes the ring's visual limit. */
    public static double barrierDemand(double size, int rings) {
        double logical = Math.max(0D, size);
        double visual = Math.max(1D, visualSizeLimit(rings));
        // For example, size 120 with one ring (visual limit 75) gives 2 + 1.2 + 0.5 × (1.6 − 1) =
        // 3.5.
        return 2D + logical / 100D + 0.50D * Math.max(0D, logical / visual - 1D);
    }

    public static double coverage(double integrity, double demand) {
        return demand <= 0D ? 1D : clamp(integrity / demand, 0D, 1D);
    }

    public static double retention(double strength, double demand) {
        return demand <= 0D ? 1D : clamp(strength / demand, 0D, 1D);
    }

    public static double efficiency(double integrity, double strength, double demand) {
        return coverage(integrity, demand) * retention(strength, demand);
    }

    /**
     * Equal integrity and strength give 0.5, and each point of extra strength adds 0.1, within the
     * range 0.15 to 0.85.
     */
    public static double paradoxumShare(double integrity, double strength) {
        return clamp(0.5D + 0.1D * (strength - integrity), 0.15D, 0.85D);
    }

    /**
     * With no links there are no bursts at any size. Otherwise, for example, 4 links at size 40
     * give 4 + ceil(40/18) = 7.
     */
    public static int rawBurstCount(int links, double size) {
        int activeLinks = Math.max(0, Math.min(MAX_LINKS, links));
        return activeLinks == 0 ? 0 : activeLinks
                + (int) Math.ceil(Math.max(0D, size) / 18D);
    }

    /**
     * For example, 7 bursts at size 40 give 7 × (1.5 + 0.4) = 13.3.
     */
    public static double cycleEnergy(int links, double size) {
        return rawBurstCount(links, size) * (1.5D + Math.max(0D, size) / 100D);
    }

    public static double paradoxumOutput(int links, double size, double integrity,
                                         double strength, int rings) {
        double demand = barrierDemand(size, rings);
        return cycleEnergy(links, size) * efficiency(integrity, strength, demand)
                * paradoxumShare(integrity, strength) * PARADOXUM_OUTPUT_SCALE;
    }

    /**
     * 8 links give 1/3 of a size unit per second, and full coverage raises this by half to 0.5 in
     * growthRate.
     */
    public static double linkGrowthRate(int links) {
        return Math.max(0, Math.min(MAX_LINKS, links)) / 24D;
    }

    public static double growthRate(int links, double integrity, double demand) {
        return linkGrowthRate(links)
                * (1D + INTEGRITY_GROWTH_BONUS * coverage(integrity, demand));
    }

    /**
     * For example, size 100 with strength 4 costs 1 + 1 + 0.8 = 2.8 size per discharge.
     */
    public static double dischargeSizeCost(double size, double strength) {
        return 1D + Math.max(0D, size) / 100D
                + SIZE_COST_PER_STRENGTH * Math.max(0D, strength);
    }

    /** More links shorten the interval, down to eight seconds. */
    public static double eventInterval(int links) {
        // 0 links give 20 seconds. The eight-second floor is reached at 8 links, which is also the
        // link cap.
        return Math.max(8D, 20D - 1.5D * Math.max(0, Math.min(MAX_LINKS, links)));
    }

    /**
     * Tension 0 gives full coherence of 1, and tension 100 gives 0.25.
     */
    public double coherence() {
        return Math.max(0.25D, 1D - 0.75D * clamp(tension, 0D, 100D) / 100D);
    }

    public void step(int links, int ringCount, double integrityValue,
                     double strengthValue, int openDrainSlots, double seconds,
                     boolean cleansing, CycleHandler handler) {
        // Every input is clamped first, so the stored fields always hold values inside their
        // ranges.
        links = Math.max(0, Math.min(MAX_LINKS, links));
        rings = clampRings(ringCount);
        integrity = Math.max(0D, integrityValue);
        strength = Math.max(0D, strengthValue);
        int availableDrains = Math.max(0, Math.min(MAX_DRAINS, openDrainSlots));
        seconds = Math.max(0D, seconds);

        input = links;
        excitation = links / (double) MAX_LINKS;
        sizeLimit = logicalSizeLimit(rings);
        // A smaller ring count can lower the cap below the current size, so the size is cut down
        // to it right away.
        if (size > sizeLimit) size = sizeLimit;
        demand = barrierDemand(size, rings);
        coverage = coverage(integrity, demand);
        retention = retention(strength, demand);
        efficiency = coverage * retention;
        paradoxumShare = paradoxumShare(integrity, strength);
        // Normalized stress estimate.
        load = Math.max(demand / Math.max(0.001D, integrity),
                demand / Math.max(0.001D, strength));
        double growthAtTarget = growthRate(links, integrity, demand);
        double dischargeCost = dischargeSizeCost(size, strength);
        // Grow toward the ring limit only when growth between discharges covers their size cost.
        targetSize = growthAtTarget * eventInterval(links) >= dischargeCost
                ? sizeLimit
                : MIN_SUSTAINED_SIZE;

        riftRepair = potentialParadoxum = collectorRelief = absorbed = emission = 0D;
        unrelieved = 0D;
        pulses = 0;
        double structuralShortfall = 1D - efficiency;
        // Exponential smoothing: the average rises toward a worse shortfall over about 10 seconds
        // and falls back over about 5.
        double averageTime = structuralShortfall > averagedShortfall ? 10D : 5D;
        double averageBlend = averageTime <= 0D ? 1D : Math.min(1D, seconds / averageTime);
        averagedShortfall += (structuralShortfall - averagedShortfall) * averageBlend;
        if (!critical && tension > 0D) {
            tension = Math.max(0D, tension - PASSIVE_TENSION_RELIEF * seconds);
        }

        // Cleansing or a critical state halts growth and discharges. pulseClock resets, so the
        // next interval starts from zero.
        if (cleansing || critical) {
            pulseClock = 0D;
            criticalSeconds = tension;
            return;
        }

        // With no links the rift shrinks by 0.04 size per second, down to MIN_SUSTAINED_SIZE.
        if (links == 0) {
            pulseClock = 0D;
            applySizeDelta(-0.04D * seconds);
            criticalSeconds = tension;
            return;
        }

        riftRepair = growthAtTarget;
        applySizeDelta(growthAtTarget * seconds);
        pulseClock += seconds;
        double interval = eventInterval(links);
        // A long step can owe several discharges, but at most 8 fire per call and any remainder
        // stays in pulseClock. The 1e-9 slack keeps rounding from delaying a discharge that is
        // due.
        for (int completed = 0; completed < 8 && pulseClock + 1.0E-9D >= interval; completed++) {
            pulseClock -= interval;
            emitCycle(links, availableDrains, handler);
            if (critical) break;
        }
        criticalSeconds = tension;
    }

    private void emitCycle(int links, int availableDrains, CycleHandler handler) {
        // Recompute the barrier figures for the current size before discharging.
        demand = barrierDemand(size, rings);
        coverage = coverage(integrity, demand);
        retention = retention(strength, demand);
        efficiency = coverage * retention;
        paradoxumShare = paradoxumShare(integrity, strength);
        rawBurstCount = rawBurstCount(links, size);
        emission = cycleEnergy(links, size);
        potentialParadoxum = emission * efficiency * paradoxumShare * PARADOXUM_OUTPUT_SCALE;
        riftRepair = growthRate(links, integrity, demand);
        // The arcs needed are the potential output divided by the 6-unit arc capacity, rounded up,
        // with at least one whenever there is any output. For example, 14 needs 3 arcs.
        int requiredArcs = potentialParadoxum <= 1.0E-9D
                ? 0
                : Math.max(1, (int) Math.ceil(potentialParadoxum / COLLECTOR_PULSE_CAPACITY));
        // The arc count is also limited by the open drain slots and by MAX_DRAINS.
        int arcCount = Math.min(availableDrains, Math.min(MAX_DRAINS, requiredArcs));
        lastArcCount = arcCount;
        // With no arcs the whole potential output is reported as the pulse strength, which avoids
        // dividing by zero.
        lastPulseStrength = arcCount <= 0 ? potentialParadoxum : potentialParadoxum / arcCount;
        pulseSerial++;
        pulses++;
        handler.beginCycle(arcCount, lastPulseStrength);
        // Only this discharge's collection counts toward its storage shortfall.
        absorbed = 0D;
        for (int arc = 0; arc < arcCount; arc++) {
            // Each arc's collection is clamped so a handler cannot report negative or
            // more-than-offered absorption.
            absorbed += clamp(handler.collect(lastPulseStrength, arc, arcCount),
                    0D, lastPulseStrength);
        }
        collectorRelief = absorbed;

        // With no drains nothing is absorbed, so the storage shortfall is 1 and tension rises by
        // the full 18. Starting from zero and ignoring passive relief, the sixth such discharge
        // reaches 100.
        double storageShortfall = potentialParadoxum <= 1.0E-9D
                ? 0D
                : clamp(1D - absorbed / potentialParadoxum, 0D, 1D);
        double structuralShortfall = 1D - efficiency;
        unrelieved = Math.max(structuralShortfall, storageShortfall);
        damped = 1D - unrelieved;
        // Tension uses the worse of the smoothed structural shortfall and this discharge's storage
        // shortfall.
        tension += TENSION_PER_SHORTFALL * Math.max(averagedShortfall, storageShortfall);
        tension = clamp(tension, 0D, INSTABILITY_LIMIT);

        // Every discharge costs size whether or not it was absorbed.
        applySizeDelta(-dischargeSizeCost(size, strength));

        demand = barrierDemand(size, rings);
        load = Math.max(demand / Math.max(0.001D, integrity),
                demand / Math.max(0.001D, strength));
        double growthAtTarget = growthRate(links, integrity, demand);
        double dischargeCost = dischargeSizeCost(size, strength);
        targetSize = growthAtTarget * eventInterval(links) >= dischargeCost
                ? sizeLimit
                : MIN_SUSTAINED_SIZE;
        // Checked after the size and target update. step stops its discharge loop once this is
        // set.
        if (tension >= INSTABILITY_LIMIT) critical = true;
    }

    /** Accumulates fractional size changes and applies them in whole steps within the size bounds. */
    private void applySizeDelta(double logicalDelta) {
        // Positive deltas grow the size and negative ones shrink it. Fractions build up in
        // growthBuffer until they make a whole unit.
        if (logicalDelta == 0D) return;
        growthBuffer += logicalDelta;
        for (int steps = 0; steps < MAX_PARTICLE_GROWN_SIZE && Math.abs(growthBuffer) >= 1D; steps++) {
            double direction = growthBuffer > 0D ? 1D : -1D;
            double previous = size;
            // Each whole step is clamped between MIN_SUSTAINED_SIZE and sizeLimit. Hitting a bound
            // discards the rest of the buffer so it cannot pile up against the bound.
            size = clamp(size + direction, MIN_SUSTAINED_SIZE, sizeLimit);
            if (size == previous) {
                growthBuffer = 0D;
                break;
            }
            growthBuffer -= direction;
        }
        // decayBuffer exposes how much shrinking is still pending. It is zero while the buffer
        // leans toward growth.
        decayBuffer = growthBuffer < 0D ? -growthBuffer : 0D;
    }

    public double eventProgress() {
        // input holds the clamped link count from the last step, so this fraction uses the same
        // interval that step used.
        int links = (int) Math.round(input);
        return links <= 0 ? 0D : clamp(pulseClock / eventInterval(links), 0D, 1D);
    }

    public boolean breached() {
        return critical;
    }

    public void reset() {
        size = tension = emission = absorbed = load = input = criticalSeconds = wear = 0D;
        excitation = pulseClock = decayBuffer = growthBuffer = collectorRelief = unrelieved = 0D;
        lastPulseStrength = damped = targetSize = sizeLimit = averagedShortfall = 0D;
        riftRepair = potentialParadoxum = paradoxumShare = efficiency = 0D;
        retention = coverage = demand = strength = integrity = 0D;
        lastArcCount = pulses = pulseSerial = rawBurstCount = rings = 0;
        critical = false;
    }

    public static double clamp(double value, double minimum, double maximum) {
        // NaN and either infinity map to minimum.
        return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : minimum;
    }
}

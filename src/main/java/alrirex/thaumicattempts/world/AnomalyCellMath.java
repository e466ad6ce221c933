package alrirex.thaumicattempts.world;

/**
 * Flux-driven anomaly-cell progression math.
 */
public final class AnomalyCellMath {
    /**
     * Accrued instability at which a cell counts as full; passiveForTicks pays exactly this much
     * over one passive cycle.
     */
    public static final double INSTABILITY_THRESHOLD = 1_000D;
    public static final double VIS_INSTABILITY_PER_POINT = 0.02D;
    public static final double FLUX_INSTABILITY_PER_POINT = 0.5D;
    public static final double VIS_BONUS_LIMIT_PER_MINUTE = 8D;
    public static final double FLUX_BONUS_LIMIT_PER_MINUTE = 12D;

    public static final double DIAGONAL_WEIGHT = 0.7071067811865476D;

    private AnomalyCellMath() {}

    public static double infectionProgress(double totalFlux) {
        // Zero at or below 10,000 flux, rising linearly to one at 50,000; for example, 30,000 flux
        // gives 0.5.
        return clamp((totalFlux - 10_000D) / 40_000D, 0D, 1D);
    }

    public static double passiveCycleMinutes(double totalFlux, double cellJitter) {
        // Ranges from 20 to 30 minutes: low flux with jitter 0 gives 28, full infection with
        // jitter 1 gives 22.
        return 20D
                + 2D * clamp(cellJitter, 0D, 1D)
                + 8D * (1D - infectionProgress(totalFlux));
    }

    /**
     * Accrual for elapsed server ticks:
     * {@code ticks * 1000 / (minutes * 60 * 20)}.
     */
    public static double passiveForTicks(double totalFlux, double cellJitter, long ticks) {
        // Zero or negative elapsed time accrues nothing rather than subtracting.
        if (ticks <= 0L) return 0D;
        // Never zero, because the cycle is at least 20 minutes; 28 minutes is 33,600 ticks.
        final double durationTicks = passiveCycleMinutes(totalFlux, cellJitter) * 60D * 20D;
        // One minute (1,200 ticks) of a 28-minute cycle yields about 35.7.
        return INSTABILITY_THRESHOLD * ticks / durationTicks;
    }

    /** Share of one cardinal neighbour; four cardinal and four diagonal shares sum to one. */
    public static double cardinalShare() {
        // Equals 1 / (4 + 4 * DIAGONAL_WEIGHT), about 1 / 6.83, and must be recomputed if that
        // weight changes.
        return 0.14644660940672624D;
    }

    /** Share of one diagonal neighbour, the cardinal share scaled by {@link #DIAGONAL_WEIGHT}. */
    public static double diagonalShare() {
        // Equals cardinalShare() * DIAGONAL_WEIGHT, written out as a literal, so the two must be
        // kept in step.
        return 0.10355339059327377D;
    }

    /**
     * A NaN value fails both comparisons and is returned unchanged.
     */
    private static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }
}

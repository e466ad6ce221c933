package alrirex.thaumicattempts.integration.ley;

/** Dependency-free formula for the needle-to-well transmission rate. */
public final class NeedleWellLinkMath {

    private NeedleWellLinkMath() {}

    /**
     * A needle extracts only part of a rift's nominal per-second Vis budget. The efficiency
     * grows from 10% with no stones to 100% at eight stones; more stones do not count.
     */
    public static double transmissionRate(double riftSize, int interceptorStones) {
        // Four stones give 0.1 + 0.9 * 16 / 64 = 0.325, so rift size 200 yields 0.65.
        double stones = Math.max(0, Math.min(8, interceptorStones));
        double efficiency = 0.10D + 0.90D * stones * stones / 64.0D;
        return Math.max(0.0D, riftSize) / 100.0D * efficiency;
    }
}

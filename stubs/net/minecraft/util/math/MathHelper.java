// Stand-in for Minecraft's MathHelper: the few numeric helpers the mod and stand-ins use.
package net.minecraft.util.math;

public final class MathHelper {
    private MathHelper() {}

    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    /**
     * Computes sin and cos exactly through Math, while the game reads them from a lookup table, so
     * results can differ slightly.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float cos(float v) { return (float) Math.cos(v); }
    public static float func_76131_a(float v, float min, float max) { return v < min ? min : v > max ? max : v; }
    public static float clamp(float v, float min, float max) { return func_76131_a(v, min, max); }
    public static double func_151237_a(double v, double min, double max) { return v < min ? min : v > max ? max : v; }
    public static double clamp(double v, double min, double max) { return func_151237_a(v, min, max); }
    public static int clamp(int v, int min, int max) { return v < min ? min : v > max ? max : v; }
}

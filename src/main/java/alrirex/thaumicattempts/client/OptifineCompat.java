package alrirex.thaumicattempts.client;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import alrirex.thaumicattempts.ThaumicAttempts;

/**
 * OptiFine's fast render breaks the GL state the mod's tile renderers rely on, so it is turned
 * off when OptiFine is present. OptiFine is not a dependency; everything goes through reflection.
 */
@SideOnly(Side.CLIENT)
public final class OptifineCompat {
    /** A class every OptiFine build for 1.12 ships. */
    private static final String OPTIFINE_CLASS = "optifine.OptiFineClassTransformer";
    private static final String FAST_RENDER_FIELD = "ofFastRender";

    private OptifineCompat() {
    }

    public static void ensureSafeSettings() {
        try {
            Class.forName(OPTIFINE_CLASS, false, OptifineCompat.class.getClassLoader());
        } catch (ClassNotFoundException absent) {
            return;
        }
        Object settings = Minecraft.func_71410_x().field_71474_y;
        if (settings == null) return;
        try {
            Field fastRender = settings.getClass().getField(FAST_RENDER_FIELD);
            if (fastRender.getBoolean(settings)) {
                fastRender.setBoolean(settings, false);
                ThaumicAttempts.LOGGER.info("OptiFine fast render turned off: it breaks tile renderers' GL state.");
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            ThaumicAttempts.LOGGER.warn("OptiFine found but its fast render option could not be turned off.", e);
        }
    }
}

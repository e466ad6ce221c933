package alrirex.thaumicattempts.data.research;

import net.minecraft.util.ResourceLocation;

import thaumcraft.api.aspects.Aspect;

/** The mod's own Thaumcraft aspect. init() runs in pre-init, before any item or recipe names it. */
public final class TAAspects {
    /** Null until init() has run; callers check for that. */
    public static Aspect PARADOXUM;

    private TAAspects() {
    }

    /** Safe to call again; the aspect is created only once. */
    public static void init() {
        if (PARADOXUM != null) return;
        // 0x020A3A is the colour ClientProxy falls back to while the aspect is missing.
        PARADOXUM = new Aspect("paradoxum", 0x020A3A, new Aspect[]{Aspect.FLUX, Aspect.ELDRITCH},
                new ResourceLocation("thaumicattempts", "textures/asspects/paradoxs.png"), 1);
    }
}

// Stand-in for Thaumcraft's Aspect (thaumcraft.api.aspects.Aspect): a named essentia type with a colour, the two aspects it is made of (none for a primal) and an icon; every new aspect registers itself in Aspect.aspects by tag.
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;

import net.minecraft.util.ResourceLocation;

public class Aspect {
    public static final LinkedHashMap<String, Aspect> aspects = new LinkedHashMap<>();

    // The standard Thaumcraft 6 aspects the mod names, with the ones they are made of.
    public static final Aspect AIR = new Aspect("aer", 0xFFFF7E, null);
    public static final Aspect EARTH = new Aspect("terra", 0x56C000, null);
    public static final Aspect FIRE = new Aspect("ignis", 0xFF5A01, null);
    public static final Aspect WATER = new Aspect("aqua", 0x3CD4FC, null);
    public static final Aspect ORDER = new Aspect("ordo", 0xD5D4EC, null);
    public static final Aspect ENTROPY = new Aspect("perditio", 0x404040, null);
    public static final Aspect VOID = new Aspect("vacuos", 0x888888, new Aspect[]{AIR, ENTROPY});
    public static final Aspect LIGHT = new Aspect("lux", 0xFFFFC0, new Aspect[]{AIR, FIRE});
    public static final Aspect ENERGY = new Aspect("potentia", 0xC0FFFF, new Aspect[]{ORDER, FIRE});
    public static final Aspect CRYSTAL = new Aspect("vitreus", 0x80FFFF, new Aspect[]{EARTH, AIR});
    public static final Aspect MAGIC = new Aspect("praecantatio", 0xCF00FF, new Aspect[]{ENERGY, AIR});
    public static final Aspect AURA = new Aspect("auram", 0xFFC0FF, new Aspect[]{MAGIC, AIR});
    public static final Aspect FLUX = new Aspect("vitium", 0x800080, new Aspect[]{ENTROPY, MAGIC});
    public static final Aspect DARKNESS = new Aspect("tenebrae", 0x222222, new Aspect[]{VOID, LIGHT});
    public static final Aspect ELDRITCH = new Aspect("alienis", 0x805080, new Aspect[]{VOID, DARKNESS});

    private final String tag;
    private final int color;
    private final Aspect[] components;
    private final ResourceLocation image;

    /** blend (how the icon is drawn) plays no part here. */
    public Aspect(String tag, int color, Aspect[] components, ResourceLocation image, int blend) {
        if (aspects.containsKey(tag)) throw new IllegalArgumentException(tag + " already registered!");
        this.tag = tag;
        this.color = color;
        this.components = components;
        this.image = image;
        aspects.put(tag, this);
    }

    /** Icon defaults to thaumcraft:textures/aspects/<tag>.png. */
    public Aspect(String tag, int color, Aspect[] components) {
        this(tag, color, components, new ResourceLocation("thaumcraft", "textures/aspects/" + tag.toLowerCase() + ".png"), 1);
    }

    public String getTag() {
        return tag;
    }

    public int getColor() {
        return color;
    }

    public ResourceLocation getImage() {
        return image;
    }

    public static Aspect getAspect(String tag) {
        return aspects.get(tag);
    }

    @Override
    public String toString() {
        return tag;
    }
}

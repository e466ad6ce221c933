// Stand-in for Minecraft's DimensionType: the vanilla dimensions by id and name.
package net.minecraft.world;

public enum DimensionType {
    OVERWORLD(0, "overworld"), NETHER(-1, "the_nether"), THE_END(1, "the_end");

    private final int id;
    private final String name;

    DimensionType(int id, String name) { this.id = id; this.name = name; }
    public int getId() { return id; }
    public String func_186065_b() { return name; }
    public static DimensionType getById(int id) {
        for (DimensionType t : values()) if (t.id == id) return t;
        return OVERWORLD;
    }
}

// Stand-in for Minecraft's WorldProvider: a world's dimension id and type (unknown ids count as overworld-like).
package net.minecraft.world;

public class WorldProvider {
    private final int dimension;

    public WorldProvider(int dimension) { this.dimension = dimension; }
    public int getDimension() { return dimension; }
    public DimensionType func_186058_p() { return DimensionType.getById(dimension); }
}

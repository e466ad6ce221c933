// Stand-in for Minecraft's Chunk: a 16x16 column view of a world, here only its tile entities.
package net.minecraft.world.chunk;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

import java.util.Map;

public class Chunk {
    public final int x, z;
    private final Map<BlockPos, TileEntity> tiles;

    public Chunk(int x, int z, Map<BlockPos, TileEntity> tiles) { this.x = x; this.z = z; this.tiles = tiles; }
    public Map<BlockPos, TileEntity> func_177434_r() { return tiles; }
}

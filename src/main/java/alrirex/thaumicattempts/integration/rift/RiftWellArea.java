/*
 * Lists the tile entities of a given type within a radius of a block, sorted nearest first. It
 * walks every chunk column in the square covering the radius and skips columns whose corner block
 * at the centre's height fails the world check. Each tile must be of the requested type, pass the
 * tile check and lie within the squared radius. Equal distances are ordered by a long derived from
 * position, so the order is repeatable.
 */
package alrirex.thaumicattempts.integration.rift;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Collects loaded tile entities of one type within a radius, sorted by distance and then position. */
public final class RiftWellArea {
    private RiftWellArea() {
    }

    public static <T extends TileEntity> List<T> nearby(World world, BlockPos center,
                                                        int radius, Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        // Arithmetic shift by 4 gives the chunk index and rounds toward negative infinity, so
        // negative coordinates map correctly.
        int minX = (center.func_177958_n() - radius) >> 4;
        int maxX = (center.func_177958_n() + radius) >> 4;
        int minZ = (center.func_177952_p() - radius) >> 4;
        int maxZ = (center.func_177952_p() + radius) >> 4;
        int radiusSq = radius * radius;
        for (int chunkX = minX; chunkX <= maxX; chunkX++) {
            for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
                if (!world.func_175667_e(new BlockPos(chunkX << 4, center.func_177956_o(), chunkZ << 4))) {
                    continue;
                }
                for (TileEntity tile : world.func_72964_e(chunkX, chunkZ).func_177434_r().values()) {
                    if (type.isInstance(tile) && !tile.func_145837_r()
                            && tile.func_174877_v().func_177951_i(center) <= radiusSq) {
                        found.add(type.cast(tile));
                    }
                }
            }
        }
        // Sorting by distance, then by position key, gives equally distant tiles a fixed order
        // regardless of map iteration order.
        found.sort(Comparator
                .comparingDouble((T tile) -> tile.func_174877_v().func_177951_i(center))
                .thenComparingLong(tile -> tile.func_174877_v().func_177986_g()));
        return found;
    }
}

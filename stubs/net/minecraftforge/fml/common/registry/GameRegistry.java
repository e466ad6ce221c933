// Stand-in for Forge's GameRegistry (net.minecraftforge.fml.common.registry.GameRegistry): registerTileEntity keeps a
// name <-> class map, so a tile's NBT "id" can be written (getTileEntityId) and a tile built back from it
// (createTileEntity, a new instance through the no-arg constructor; the caller reads the NBT into it).
package net.minecraftforge.fml.common.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

public class GameRegistry {
    public static final Map<ResourceLocation, Class<? extends TileEntity>> TILE_ENTITIES = new LinkedHashMap<ResourceLocation, Class<? extends TileEntity>>();
    private static final Map<Class<? extends TileEntity>, ResourceLocation> TILE_IDS = new LinkedHashMap<Class<? extends TileEntity>, ResourceLocation>();

    public static void registerTileEntity(Class<? extends TileEntity> type, ResourceLocation key) {
        Class<? extends TileEntity> old = TILE_ENTITIES.get(key);
        if (old != null && old != type) throw new IllegalArgumentException("Tile entity id " + key + " is already registered to " + old.getName());
        TILE_ENTITIES.put(key, type);
        TILE_IDS.put(type, key);
    }

    public static ResourceLocation getTileEntityId(Class<? extends TileEntity> type) {
        return TILE_IDS.get(type);
    }

    /** Null when the id is unknown. */
    public static TileEntity createTileEntity(String id) {
        Class<? extends TileEntity> type = TILE_ENTITIES.get(new ResourceLocation(id));
        if (type == null) return null;
        try {
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create tile entity " + id, e);
        }
    }
}

// Stand-in for FML's ClientRegistry (net.minecraftforge.fml.client.registry.ClientRegistry): keeps the tile
// entity class -> special renderer bindings.
package net.minecraftforge.fml.client.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

public class ClientRegistry {
    public static final Map<Class<? extends TileEntity>, TileEntitySpecialRenderer<?>> TILE_RENDERERS = new HashMap<>();

    public static <T extends TileEntity> void bindTileEntitySpecialRenderer(Class<T> tileClass,
                                                                            TileEntitySpecialRenderer<? super T> renderer) {
        // Only records the binding; Forge also installs it in the renderer dispatcher.
        TILE_RENDERERS.put(tileClass, renderer);
    }
}

// Stand-in for FML's RenderingRegistry (net.minecraftforge.fml.client.registry.RenderingRegistry): keeps the
// entity class -> renderer factory registrations.
package net.minecraftforge.fml.client.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;

/**
 * Registering a class again replaces its earlier factory in the map.
 */
public class RenderingRegistry {
    public static final Map<Class<? extends Entity>, IRenderFactory<?>> ENTITY_RENDERERS = new HashMap<>();

    public static <T extends Entity> void registerEntityRenderingHandler(Class<T> entityClass,
                                                                         IRenderFactory<? super T> factory) {
        ENTITY_RENDERERS.put(entityClass, factory);
    }
}

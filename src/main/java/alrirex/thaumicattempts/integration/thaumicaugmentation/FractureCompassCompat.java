/*
 * Wraps the one direct reference to Thaumic Augmentation's dimensional fracture entity type in a
 * static instanceof check that other code can call.
 */
package alrirex.thaumicattempts.integration.thaumicaugmentation;

import net.minecraft.entity.Entity;

import thecodex6824.thaumicaugmentation.common.entity.EntityDimensionalFracture;

public final class FractureCompassCompat {
    private FractureCompassCompat() {}

    public static boolean isFracture(Entity entity) {
        return entity instanceof EntityDimensionalFracture;
    }
}

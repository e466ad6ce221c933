package alrirex.thaumicattempts.integration.rift;

import net.minecraft.util.math.BlockPos;

import thaumcraft.common.entities.EntityFluxRift;

/**
 * Common state contract for blocks that own one vanilla Thaumcraft flux rift.
 */
public interface ManagedRiftAnchor {
    BlockPos getManagedRiftAnchorPos();

    double getManagedRiftCenterYOffset();

    /** Visual size of the managed rift. */
    double getManagedVisualRiftSize();

    /** Radius of the rift's own collision sphere. */
    double getManagedRiftGeometryRadius();

    /**
     * Implementations that do not override this report a fixed stability of 40.
     */
    default float getManagedRiftStability() {
        return 40F;
    }

    default boolean isManagedRiftVertical() {
        return false;
    }

    /**
     * True only for the one rift this anchor owns.
     */
    boolean controlsRift(EntityFluxRift rift);
}

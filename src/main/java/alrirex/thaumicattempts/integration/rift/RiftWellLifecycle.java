/*
 * Tags a flux rift in its entity data as managed by the tile entity at an owner position, and
 * drives it each update through beforeUpdate. manage and release set and clear the tags. shutdown
 * puts the rift into a shrinking state that beforeUpdate carries out on the server until the rift
 * is removed. beforeUpdate returns false when the rift is unmanaged, collapsing or just released.
 */
package alrirex.thaumicattempts.integration.rift;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

import thaumcraft.common.entities.EntityFluxRift;

/**
 * Attaches a Thaumcraft flux rift to one reactor-owned rift well through
 * lifecycle tags in the entity data.
 */
public final class RiftWellLifecycle {
    public static final String MANAGED = "TAReactorManaged";
    public static final String OWNER = "TAReactorOwner";
    public static final String RUNAWAY = "TAReactorRunaway";
    public static final String SHUTDOWN = "TAReactorShutdown";

    private RiftWellLifecycle() {
    }

    public static void manage(final EntityFluxRift rift, final BlockPos owner) {
        final NBTTagCompound data = rift.getEntityData();
        data.func_74757_a(MANAGED, true);
        // The owner position is stored in the form that beforeUpdate turns back into a BlockPos.
        data.func_74772_a(OWNER, owner.func_177986_g());
    }

    /**
     * Once these tags are removed, beforeUpdate returns false for this rift.
     */
    public static void release(final EntityFluxRift rift) {
        final NBTTagCompound data = rift.getEntityData();
        data.func_82580_o(MANAGED);
        data.func_82580_o(OWNER);
        data.func_82580_o(RUNAWAY);
        data.func_82580_o(SHUTDOWN);
    }

    public static void shutdown(final EntityFluxRift rift, final BlockPos owner) {
        // Managing first lets a rift that was never managed be shut down; clearing RUNAWAY stops
        // beforeUpdate from calling shutdown again.
        manage(rift, owner);
        final NBTTagCompound data = rift.getEntityData();
        data.func_74757_a(SHUTDOWN, true);
        data.func_74757_a(RUNAWAY, false);
        rift.setRiftStability(40.0F);
    }

    public static void shutdownIfNeeded(final EntityFluxRift rift, final BlockPos owner) {
        // Rifts that are already shut down are skipped, so their stability is not reset to 40 on
        // every call.
        if (!rift.getEntityData().func_74767_n(SHUTDOWN)) shutdown(rift, owner);
    }

    public static void breach(final EntityFluxRift rift, final BlockPos owner) {
        shutdown(rift, owner);
    }

    public static void breachIfNeeded(final EntityFluxRift rift, final BlockPos owner) {
        shutdownIfNeeded(rift, owner);
    }

    public static boolean beforeUpdate(final EntityFluxRift rift) {
        final NBTTagCompound data = rift.getEntityData();
        if (!data.func_74767_n(MANAGED) || rift.getCollapse()) return false;

        final BlockPos owner = BlockPos.func_177969_a(data.func_74763_f(OWNER));
        ManagedRiftAnchor anchor = null;
        // The tile entity is inspected only when this check passes; otherwise the rift keeps its
        // tags and updates without an anchor.
        if (rift.field_70170_p.func_175667_e(owner)) {
            final TileEntity candidate = rift.field_70170_p.func_175625_s(owner);
            if (candidate instanceof ManagedRiftAnchor
                    && ((ManagedRiftAnchor) candidate).controlsRift(rift)) {
                anchor = (ManagedRiftAnchor) candidate;
            } else if (!rift.field_70170_p.field_72995_K) {
                // An owner that no longer controls this rift releases it back
                // to Thaumcraft's own rift handling.
                release(rift);
                return false;
            }
        }
        rift.func_70030_z();
        if (anchor != null) {
            rift.setRiftStability(anchor.getManagedRiftStability());
            RiftWellShapeHooks.bind(anchor, rift);
        }
        // The tag checks, seeding and shrinking below run only on the server.
        if (rift.field_70170_p.field_72995_K) return true;

        if (data.func_74767_n(RUNAWAY)) shutdown(rift, owner);
        if (rift.getRiftSeed() == 0) rift.setRiftSeed(rift.field_70170_p.field_73012_v.nextInt());
        if (data.func_74767_n(SHUTDOWN)) {
            // While shut down, the size drops by one whenever field_70173_aa is a multiple of 10,
            // and func_70106_y is called when it would reach zero; size 3 ends on the third step.
            if (rift.field_70173_aa % 10 == 0) {
                final int nextSize = rift.getRiftSize() - 1;
                if (nextSize <= 0) rift.func_70106_y();
                else rift.setRiftSize(nextSize);
            }
            return true;
        }
        if (rift.points.isEmpty()) rift.setRiftSize(rift.getRiftSize());
        return true;
    }
}

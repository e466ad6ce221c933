/*
 * A small entity that keeps a FluxAnomalyTier as its ordinal in synced entity data and saves it
 * under the NBT key "tier". The block-position constructor centers the entity in that block.
 */
package alrirex.thaumicattempts.world;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.api.FluxAnomalyTier;

public final class EntityClosedAnomaly extends Entity {
    /**
     * Integer synced parameter holding the tier ordinal; SURFACE is its default.
     */
    private static final DataParameter<Integer> TIER = EntityDataManager.func_187226_a(EntityClosedAnomaly.class, DataSerializers.field_187192_b);

    public EntityClosedAnomaly(World world) {
        super(world);
        this.field_70145_X = true;
        this.func_70105_a(0.1F, 0.1F);
    }

    public EntityClosedAnomaly(World world, BlockPos pos, FluxAnomalyTier tier) {
        this(world);
        // Adds 0.5 on each axis to center the entity in the block; for example, block (10, 64, -3)
        // gives (10.5, 64.5, -2.5).
        func_70107_b(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D);
        field_70180_af.func_187227_b(TIER, tier.ordinal());
    }

    @Override protected void func_70088_a() { field_70180_af.func_187214_a(TIER, FluxAnomalyTier.SURFACE.ordinal()); }

    public FluxAnomalyTier getTier() {
        // Indexes the enum by the stored ordinal, so that ordinal must stay within range.
        return FluxAnomalyTier.values()[field_70180_af.func_187225_a(TIER)];
    }

    @Override protected void func_70037_a(NBTTagCompound compound) {
        int tier = compound.func_74762_e("tier");
        // A negative or too-large stored value is ignored and the current tier kept, so getTier
        // cannot index out of bounds.
        if (tier >= 0 && tier < FluxAnomalyTier.values().length) field_70180_af.func_187227_b(TIER, tier);
    }

    @Override protected void func_70014_b(NBTTagCompound compound) {
        // Saves the raw ordinal, so reordering FluxAnomalyTier constants changes which tier saved
        // entities load with.
        compound.func_74768_a("tier", field_70180_af.func_187225_a(TIER));
    }
}

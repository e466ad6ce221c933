package alrirex.thaumicattempts.world;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.api.FluxAnomalyTier;

/**
 * A live flux anomaly. Its block position and tier travel through the data manager, so clients
 * read the same values the server holds. A needle closes it into an EntityClosedAnomaly.
 */
public final class EntityFluxAnomalyBurst extends Entity {
    private static final DataParameter<BlockPos> ANCHOR = EntityDataManager.func_187226_a(EntityFluxAnomalyBurst.class, DataSerializers.field_187200_j);
    private static final DataParameter<Integer> TIER = EntityDataManager.func_187226_a(EntityFluxAnomalyBurst.class, DataSerializers.field_187192_b);

    public EntityFluxAnomalyBurst(World world) {
        super(world);
        this.field_70145_X = true;
        this.func_70105_a(0.1F, 0.1F);
    }

    public EntityFluxAnomalyBurst(World world, BlockPos pos, FluxAnomalyTier tier) {
        this(world);
        func_70107_b(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D);
        field_70180_af.func_187227_b(ANCHOR, pos.func_185334_h());
        field_70180_af.func_187227_b(TIER, tier.ordinal());
    }

    @Override protected void func_70088_a() {
        field_70180_af.func_187214_a(ANCHOR, BlockPos.field_177992_a);
        field_70180_af.func_187214_a(TIER, FluxAnomalyTier.SURFACE.ordinal());
    }

    /** The anomaly is identified by the entity's own unique id. */
    public UUID getAnomalyId() {
        return func_110124_au();
    }

    public BlockPos getAnomalyPosition() {
        return field_70180_af.func_187225_a(ANCHOR);
    }

    public FluxAnomalyTier getTier() {
        return FluxAnomalyTier.values()[field_70180_af.func_187225_a(TIER)];
    }

    public BlockPos getVisualAnchor() {
        return getAnomalyPosition();
    }

    public FluxAnomalyTier getVisualTier() {
        return getTier();
    }

    /**
     * Replaces this anomaly with a closed one at the same block and tier. Only the server closes,
     * and only a live anomaly; otherwise false.
     */
    public boolean closeByNeedle(BlockPos needlePos) {
        if (field_70170_p.field_72995_K || field_70128_L) return false;
        field_70170_p.func_72838_d(new EntityClosedAnomaly(field_70170_p, getAnomalyPosition(), getTier()));
        func_70106_y();
        return true;
    }

    @Override protected void func_70037_a(NBTTagCompound compound) {
        field_70180_af.func_187227_b(ANCHOR, BlockPos.func_177969_a(compound.func_74763_f("anchor")));
        // Out-of-range values leave the current tier unchanged, as in EntityClosedAnomaly.
        int tier = compound.func_74762_e("tier");
        if (tier >= 0 && tier < FluxAnomalyTier.values().length) field_70180_af.func_187227_b(TIER, tier);
    }

    @Override protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74772_a("anchor", getAnomalyPosition().func_177986_g());
        compound.func_74768_a("tier", field_70180_af.func_187225_a(TIER));
    }
}

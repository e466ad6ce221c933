/*
 * Stores paradox poisoning as pending damage in each living entity's persistent NBT data and pays
 * it out over time. addExposure adds capped damage from a paradox level and arms the poison once
 * the total reaches the activation threshold. The per-entity update runs once every 20 ticks.
 * While armed it deals up to 1 absolute damage per check; while unarmed it lets the damage fade
 * once exposure stops. Removing the compound clears both the stored damage and the armed flag.
 */
package alrirex.thaumicattempts.events;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public final class ParadoxPoisoningHandler {
    private static final String ROOT = "ta_paradox_poisoning";
    private static final String STORED_DAMAGE = "StoredDamage";
    private static final String ARMED = "Armed";
    private static final String LAST_EXPOSURE = "LastExposure";

    /**
     * Stored damage at which the poison arms, and the cap on stored damage; a full 40 takes 40
     * one-second checks to drain.
     */
    public static final float ACTIVATION_DAMAGE = 4.0F;
    public static final float MAX_STORED_DAMAGE = 40.0F;
    private static final float DAMAGE_PER_SECOND = 1.0F;
    private static final float UNARMED_RECOVERY_PER_SECOND = 0.25F;

    public static final DamageSource PARADOX_POISONING =
            new DamageSource("thaumicattempts.paradox_poisoning").setDamageIsAbsolute();

    public static void addExposure(EntityLivingBase living, double paradoxLevel) {
        // Client worlds, dead entities and null input add nothing.
        if (living == null || living.world == null || living.world.isRemote || !living.isEntityAlive()) return;

        float exposure = exposureGain(paradoxLevel);
        if (exposure <= 0.0F) return;

        NBTTagCompound data = state(living, true);
        // The result is capped at 40. Example: 38 stored plus 6 gives 40, not 44.
        float damage = Math.min(MAX_STORED_DAMAGE, Math.max(0.0F, data.getFloat(STORED_DAMAGE)) + exposure);
        data.setFloat(STORED_DAMAGE, damage);
        data.setLong(LAST_EXPOSURE, living.world.getTotalWorldTime());
        // Once set, ARMED stays true until the compound is removed after the damage is used up.
        if (damage >= ACTIVATION_DAMAGE) data.setBoolean(ARMED, true);
    }

    /**
     * Gives 1.5 per paradox level, with negative levels counted as 0, capped at 6. Example: level
     * 2 gives 3; level 5 gives 7.5, capped to 6.
     */
    public static float exposureGain(double paradoxLevel) {
        return (float) Math.min(6.0D, Math.max(0.0D, paradoxLevel) * 1.5D);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase living = event.getEntityLiving();
        // Gating on ticksExisted runs each entity once per second at an offset set by its own age.
        if (living.world.isRemote || living.ticksExisted % 20 != 0) return;

        NBTTagCompound data = state(living, false);
        if (data == null) return;
        float damage = Math.max(0.0F, data.getFloat(STORED_DAMAGE));
        // Values up to 0.001 count as empty, which absorbs float residue, and the whole compound
        // is dropped.
        if (damage <= 0.001F) {
            living.getEntityData().removeTag(ROOT);
            return;
        }
        if (data.getBoolean(ARMED)) {
            // Example: 2.5 stored deals 1, then 1, then 0.5, and the last check removes the
            // compound.
            float dealt = Math.min(DAMAGE_PER_SECOND, damage);
            living.attackEntityFrom(PARADOX_POISONING, dealt);
            damage -= dealt;
            if (damage <= 0.001F) living.getEntityData().removeTag(ROOT);
            else data.setFloat(STORED_DAMAGE, damage);
            return;
        }

        // Not yet armed: stored damage fades once exposure has stopped
        long sinceExposure = living.world.getTotalWorldTime() - data.getLong(LAST_EXPOSURE);
        // Recovery waits until more than 20 ticks have passed since the last exposure, then
        // removes 0.25 per check. Example: 3 unarmed damage with no new exposure clears in 12
        // checks.
        if (sinceExposure > 20L) {
            damage = Math.max(0.0F, damage - UNARMED_RECOVERY_PER_SECOND);
            if (damage <= 0.001F) living.getEntityData().removeTag(ROOT);
            else data.setFloat(STORED_DAMAGE, damage);
        }
    }

    /**
     * Returns the poisoning compound, or null when it is absent and create is false.
     */
    private static NBTTagCompound state(EntityLivingBase living, boolean create) {
        NBTTagCompound root = living.getEntityData();
        // With create set, any other tag under ROOT than a compound is replaced.
        if (!root.hasKey(ROOT, Constants.NBT.TAG_COMPOUND)) {
            if (!create) return null;
            root.setTag(ROOT, new NBTTagCompound());
        }
        return root.getCompoundTag(ROOT);
    }
}

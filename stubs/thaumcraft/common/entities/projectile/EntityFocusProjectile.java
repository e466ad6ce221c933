// Stand-in for Thaumcraft's EntityFocusProjectile (thaumcraft.common.entities.projectile.EntityFocusProjectile): a focus bolt carrying its package; it flies straight along its trajectory at its speed and is gone after 200 ticks.
package thaumcraft.common.entities.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

import thaumcraft.api.casters.FocusPackage;
import thaumcraft.api.casters.Trajectory;

/**
 * Moves without any collision check, so this bolt never hits a block or entity and never runs its
 * focus package, unlike Thaumcraft's projectile, which applies its package when it strikes
 * something.
 */
public class EntityFocusProjectile extends Entity {
    private static final int LIFETIME = 200;
    private FocusPackage focusPackage;
    private int special;

    public EntityFocusProjectile(World world) {
        super(world);
        func_70105_a(0.15F, 0.15F);
    }

    public EntityFocusProjectile(FocusPackage focusPackage, float speed, Trajectory trajectory, int special) {
        this(focusPackage.world);
        this.focusPackage = focusPackage;
        this.special = special;
        setPosition(trajectory.source.x, trajectory.source.y, trajectory.source.z);
        Vec3d motion = trajectory.direction.normalize().scale(speed);
        motionX = motion.x;
        motionY = motion.y;
        motionZ = motion.z;
    }

    public FocusPackage getFocusPackage() {
        return focusPackage;
    }

    /** The mode the caster chose (the guiding firefly passes 2 for hostile targets, 3 for friendly ones). */
    public int getSpecial() {
        return special;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        setPosition(posX + motionX, posY + motionY, posZ + motionZ);
        if (ticksExisted > LIFETIME) setDead();
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        special = compound.getInteger("special");
        if (compound.hasKey("package")) {
            focusPackage = new FocusPackage();
            focusPackage.deserialize(compound.getCompoundTag("package"));
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.setInteger("special", special);
        if (focusPackage != null) compound.setTag("package", focusPackage.serialize());
    }
}

// Stand-in for Thaumic Augmentation's EntityDimensionalFracture (thecodex6824.thaumicaugmentation.common.entity.EntityDimensionalFracture): a fracture between dimensions, a plain entity here.
package thecodex6824.thaumicaugmentation.common.entity;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityDimensionalFracture extends Entity {
    public EntityDimensionalFracture(World world) {
        super(world);
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
    }
}

// Stand-in for Thaumcraft's EntityTaintSeed (thaumcraft.common.entities.monster.tainted.EntityTaintSeed): the taint seed mob, a plain living entity here.
package thaumcraft.common.entities.monster.tainted;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityTaintSeed extends EntityLiving {
    public EntityTaintSeed(World world) {
        super(world);
    }
}

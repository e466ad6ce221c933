// Stand-in for Minecraft's EntityLiving: a mob with AI/persistence flags (no AI runs here).
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    private boolean noAI, persistent;

    public EntityLiving(World world) { super(world); }

    public void func_94061_f(boolean v) { noAI = v; }
    public void func_110163_bv() { persistent = true; }
    protected boolean func_70692_ba() { return true; }
    @Override protected void func_70088_a() {}
    /**
     * Only these two flags are written here, while Minecraft also saves equipment, loot settings
     * and the living base's health.
     */
    @Override protected void func_70014_b(NBTTagCompound tag) { tag.setBoolean("PersistenceRequired", persistent); tag.setBoolean("NoAI", noAI); }
    @Override protected void func_70037_a(NBTTagCompound tag) { persistent = tag.getBoolean("PersistenceRequired"); noAI = tag.getBoolean("NoAI"); }
}

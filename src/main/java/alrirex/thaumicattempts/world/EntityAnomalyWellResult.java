/*
 * A Thaumcraft special item entity that does not age out and stays pinned to an anchor point. Each
 * tick it lets the parent update run, then puts position, motion and related fields back to the
 * anchor. The anchor comes from the constructor, from the entity's position on its first tick, or
 * from saved NBT.
 */
package alrirex.thaumicattempts.world;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

import thaumcraft.common.entities.EntitySpecialItem;

public class EntityAnomalyWellResult extends EntitySpecialItem {
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    private boolean anchorInitialized;

    /**
     * Leaves the anchor unset; the first tick then anchors the entity wherever it is.
     */
    public EntityAnomalyWellResult(World world) {
        super(world);
        // Maximum int lifespan keeps the item from expiring; reading from NBT applies it again.
        this.lifespan = Integer.MAX_VALUE;
    }

    public EntityAnomalyWellResult(World world, double x, double y, double z, ItemStack stack) {
        super(world, x, y, z, stack);
        this.lifespan = Integer.MAX_VALUE;
        setAnchor(x, y, z);
    }

    @Override
    public void func_70071_h_() {
        if (!anchorInitialized) setAnchor(field_70165_t, field_70163_u, field_70161_v);
        super.func_70071_h_();
        // If the parent update flagged the entity through field_70128_L, it is not pinned.
        if (field_70128_L) return;
        // Keep item physics/lifecycle, but keep the crafted result centered over its well.
        func_70107_b(anchorX, anchorY, anchorZ);
        // Both sets of stored coordinates are overwritten and the motion values zeroed, so nothing
        // the parent computed moves it off the anchor on the next tick.
        field_70169_q = anchorX;
        field_70167_r = anchorY;
        field_70166_s = anchorZ;
        field_70142_S = anchorX;
        field_70137_T = anchorY;
        field_70136_U = anchorZ;
        field_70159_w = 0D;
        field_70181_x = 0D;
        field_70179_y = 0D;
        field_70143_R = 0F;
        field_70145_X = true;
    }

    private void setAnchor(double x, double y, double z) {
        anchorX = x;
        anchorY = y;
        anchorZ = z;
        anchorInitialized = true;
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // Written after super so these values replace whatever the parent stored under the same
        // keys.
        compound.func_74777_a("Age", (short) 0);
        compound.func_74768_a("Lifespan", Integer.MAX_VALUE);
        // The three anchor doubles read back on load.
        compound.func_74780_a("WellAnchorX", anchorX);
        compound.func_74780_a("WellAnchorY", anchorY);
        compound.func_74780_a("WellAnchorZ", anchorZ);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // Applied after super, which may have restored a smaller lifespan from NBT.
        this.lifespan = Integer.MAX_VALUE;
        // Saves without all three anchors fall back to the loaded position.
        if (compound.func_150297_b("WellAnchorX", Constants.NBT.TAG_DOUBLE)
                && compound.func_150297_b("WellAnchorY", Constants.NBT.TAG_DOUBLE)
                && compound.func_150297_b("WellAnchorZ", Constants.NBT.TAG_DOUBLE)) {
            setAnchor(
                    compound.func_74769_h("WellAnchorX"),
                    compound.func_74769_h("WellAnchorY"),
                    compound.func_74769_h("WellAnchorZ"));
        } else {
            setAnchor(field_70165_t, field_70163_u, field_70161_v);
        }
    }
}

/*
 * Acts as an essentia output that only gives essentia, and only through its top face, by
 * forwarding amount, type and withdrawal calls to a distillator tile. It never accepts essentia
 * and reports no suction. The distillator is the stored controller position if one is set,
 * otherwise the block directly below. When that block is unloaded or is not a distillator, every
 * forwarding method reports zero or null.
 */
package alrirex.thaumicattempts.world.tile;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.util.Constants;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

public class TileParadoxDistillatorPort extends TileEntity implements IEssentiaTransport {
    private BlockPos controllerPos;

    /**
     * Ignores null and unchanged positions, so the tile is marked dirty only on a real change. An
     * immutable copy is stored so a mutable position passed in cannot change it afterwards.
     */
    public void setControllerPos(BlockPos pos) {
        if (pos != null && !pos.equals(this.controllerPos)) {
            this.controllerPos = pos.func_185334_h();
            func_70296_d();
        }
    }

    @Nullable
    private TileParadoxDistillator getController() {
        if (field_145850_b == null) return null;
        BlockPos target = controllerPos != null ? controllerPos : field_174879_c.func_177977_b();
        // Returns null instead of loading the chunk when the target is not loaded.
        if (!field_145850_b.func_175667_e(target)) return null;
        TileEntity te = field_145850_b.func_175625_s(target);
        return te instanceof TileParadoxDistillator ? (TileParadoxDistillator) te : null;
    }

    @Override
    public boolean isConnectable(EnumFacing face) {
        return face == EnumFacing.UP;
    }

    @Override
    public boolean canInputFrom(EnumFacing face) {
        return false;
    }

    @Override
    public boolean canOutputTo(EnumFacing face) {
        return face == EnumFacing.UP;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    public Aspect getSuctionType(EnumFacing face) {
        return null;
    }

    @Override
    public int getSuctionAmount(EnumFacing face) {
        return 0;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, EnumFacing face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, EnumFacing face) {
        TileParadoxDistillator controller = getController();
        // Withdrawals from any face other than UP return 0 without reaching the distillator.
        return face == EnumFacing.UP && controller != null ? controller.takeEssentia(aspect, amount) : 0;
    }

    @Override
    public Aspect getEssentiaType(EnumFacing face) {
        TileParadoxDistillator controller = getController();
        return face == EnumFacing.UP && controller != null ? controller.getEssentiaType() : null;
    }

    @Override
    public int getEssentiaAmount(EnumFacing face) {
        TileParadoxDistillator controller = getController();
        return face == EnumFacing.UP && controller != null ? controller.getEssentiaAmount() : 0;
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        // Stored as a packed long and left out when unset.
        if (controllerPos != null) compound.func_74772_a("Controller", controllerPos.func_177986_g());
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // Without a stored controller the port falls back to the block below.
        controllerPos = compound.func_150297_b("Controller", Constants.NBT.TAG_LONG) ? BlockPos.func_177969_a(compound.func_74763_f("Controller")) : null;
    }
}

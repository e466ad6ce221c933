/*
 * Records, for one collision block of the well, the position of the block that controls it.
 * setControllerPos stores a new value, marks the tile for saving and sends a block update; null or
 * unchanged values are ignored. The position travels as a packed long under "Controller" both in
 * saves and in the update packet.
 */
package alrirex.thaumicattempts.world.tile;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

public class TileAnomalyWellCollision extends TileEntity {

    /**
     * Null until it is set, or when the loaded tag has no "Controller" key.
     */
    private BlockPos controllerPos;

    @Nullable
    public BlockPos getControllerPos() {
        return controllerPos;
    }

    public void setControllerPos(BlockPos controllerPos) {
        // An unchanged position returns early, so repeated calls cause no save or block update.
        if (controllerPos == null || controllerPos.equals(this.controllerPos)) {
            return;
        }

        this.controllerPos = controllerPos.func_185334_h();
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        if (controllerPos != null) {
            compound.func_74772_a("Controller", controllerPos.func_177986_g());
        }
        return compound;
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        // A missing key gives null, which matches the @Nullable getter.
        controllerPos = compound.func_74764_b("Controller")
                ? BlockPos.func_177969_a(compound.func_74763_f("Controller"))
                : null;
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {
        // Reading the whole tag means that a packet without "Controller" resets the position to
        // null.
        func_145839_a(packet.func_148857_g());
    }
}

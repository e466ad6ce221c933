// Stand-in for Minecraft's SPacketUpdateTileEntity: a tile's position, type and update tag.
package net.minecraft.network.play.server;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;

public class SPacketUpdateTileEntity {
    private final BlockPos pos;
    /**
     * Kept but never handed back, while vanilla exposes it through getTileEntityType.
     */
    private final int type;
    private final NBTTagCompound tag;

    public SPacketUpdateTileEntity(BlockPos pos, int type, NBTTagCompound tag) { this.pos = pos; this.type = type; this.tag = tag; }
    public BlockPos getPos() { return pos; }
    public NBTTagCompound func_148857_g() { return tag; }
    public NBTTagCompound getNbtCompound() { return func_148857_g(); }
}

// Stand-in for Minecraft's TileEntity with Forge's additions: world and pos (both names kept in step), NBT with
// id/x/y/z, update tag/packet hooks, invalidation, render box and onLoad.
package net.minecraft.tileentity;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.GameRegistry;

public abstract class TileEntity {
    protected World field_145850_b, world;
    protected BlockPos field_174879_c = BlockPos.field_177992_a, pos = BlockPos.field_177992_a;
    protected boolean tileEntityInvalid;

    public World func_145831_w() { return world; }
    public World getWorld() { return func_145831_w(); }
    public void setWorld(World world) { this.field_145850_b = this.world = world; }
    public BlockPos func_174877_v() { return pos; }
    public BlockPos getPos() { return func_174877_v(); }
    public void func_174878_a(BlockPos pos) { this.field_174879_c = this.pos = pos.toImmutable(); }

    public void func_145839_a(NBTTagCompound tag) { func_174878_a(new BlockPos(tag.getInteger("x"), tag.getInteger("y"), tag.getInteger("z"))); }
    public void readFromNBT(NBTTagCompound tag) { func_145839_a(tag); }
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        ResourceLocation id = GameRegistry.getTileEntityId(getClass());
        if (id == null) throw new RuntimeException(getClass() + " is missing a mapping! This is a bug!");
        tag.setString("id", id.toString());
        tag.setInteger("x", pos.getX());
        tag.setInteger("y", pos.getY());
        tag.setInteger("z", pos.getZ());
        return tag;
    }
    public NBTTagCompound writeToNBT(NBTTagCompound tag) { return func_189515_b(tag); }

    public NBTTagCompound func_189517_E_() { return writeToNBT(new NBTTagCompound()); }
    public NBTTagCompound getUpdateTag() { return func_189517_E_(); }
    public void handleUpdateTag(NBTTagCompound tag) { readFromNBT(tag); }
    public SPacketUpdateTileEntity func_189518_D_() { return null; }
    public SPacketUpdateTileEntity getUpdatePacket() { return func_189518_D_(); }
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) {}

    /**
     * Only marks the chunk, while vanilla also refreshes the cached block state and updates
     * comparators next to the block.
     */
    public void func_70296_d() { if (world != null) world.markChunkDirty(pos, this); }
    public void markDirty() { func_70296_d(); }
    public boolean func_145837_r() { return tileEntityInvalid; }
    public boolean isInvalid() { return func_145837_r(); }
    public void invalidate() { tileEntityInvalid = true; }
    public void validate() { tileEntityInvalid = false; }
    public void onLoad() {}
    /**
     * Refreshes only when the block changes, while Forge does so for classes outside net.minecraft
     * whenever the state differs at all.
     */
    public boolean shouldRefresh(World world, BlockPos pos, IBlockState oldState, IBlockState newState) { return oldState.getBlock() != newState.getBlock(); }
    public double func_145833_n() { return 4096.0D; }
    public double getMaxRenderDistanceSquared() { return func_145833_n(); }
    public AxisAlignedBB getRenderBoundingBox() { return new AxisAlignedBB(pos, pos.add(1, 1, 1)); }
}

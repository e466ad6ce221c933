// Stand-in for Thaumcraft's TileInfusionMatrix (thaumcraft.common.tiles.crafting.TileInfusionMatrix): the runic matrix: a caster click activates it; while checkSurroundings is set, its next tick re-scans the pedestals around it. Its recipe essentia is shown as an aspect container that takes nothing in.
package thaumcraft.common.tiles.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ITickable;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.GameRegistry;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.casters.IInteractWithCaster;

public class TileInfusionMatrix extends TileEntity implements ITickable, IInteractWithCaster, IAspectContainer {
    static {
        // Thaumcraft registers its tiles itself; done on first use so saving works without a registry event.
        GameRegistry.registerTileEntity(TileInfusionMatrix.class, new ResourceLocation("thaumcraft", "infusion_matrix"));
    }

    private static final int PEDESTAL_RANGE = 8;

    public boolean active;
    public boolean checkSurroundings = true;
    public AspectList recipeEssentia = new AspectList();
    public final List<BlockPos> pedestals = new ArrayList<>();

    /**
     * Ticking only rescans pedestals; no infusion crafting, essentia draw or instability ever
     * happens here, unlike Thaumcraft's matrix, which runs a craft over many ticks once started.
     */
    @Override
    public void func_73660_a() {
        if (world == null || world.isRemote || !checkSurroundings) return;
        checkSurroundings = false;
        pedestals.clear();
        for (BlockPos at : BlockPos.getAllInBox(pos.add(-PEDESTAL_RANGE, -3, -PEDESTAL_RANGE), pos.add(PEDESTAL_RANGE, 0, PEDESTAL_RANGE))) {
            if (world.getTileEntity(at) instanceof TilePedestal) pedestals.add(at.toImmutable());
        }
    }

    /** The first click activates the matrix and makes it look around; later clicks do nothing. */
    @Override
    public boolean onCasterRightClick(World world, ItemStack caster, EntityPlayer player, BlockPos pos, EnumFacing side, EnumHand hand) {
        // Activates without checking the stones and pillars around it, and a click on an active
        // matrix starts nothing, unlike Thaumcraft, which requires that structure and begins
        // crafting on such a click.
        if (active) return false;
        active = true;
        checkSurroundings = true;
        markDirty();
        return true;
    }

    @Override
    public AspectList getAspects() {
        return recipeEssentia;
    }

    @Override
    public void setAspects(AspectList aspects) {
        recipeEssentia = aspects == null ? new AspectList() : aspects.copy();
    }

    @Override
    public boolean doesContainerAccept(Aspect tag) {
        return false;
    }

    @Override
    public int addToContainer(Aspect tag, int amount) {
        return amount;
    }

    @Override
    public boolean takeFromContainer(Aspect tag, int amount) {
        return false;
    }

    @Override
    public boolean takeFromContainer(AspectList aspects) {
        return false;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect tag, int amount) {
        return recipeEssentia.getAmount(tag) >= amount;
    }

    @Override
    public boolean doesContainerContain(AspectList aspects) {
        for (Aspect aspect : aspects.getAspects()) if (!doesContainerContainAmount(aspect, aspects.getAmount(aspect))) return false;
        return true;
    }

    @Override
    public int containerContains(Aspect tag) {
        return recipeEssentia.getAmount(tag);
    }

    @Override
    public void func_145839_a(NBTTagCompound compound) {
        super.func_145839_a(compound);
        active = compound.getBoolean("active");
        checkSurroundings = compound.getBoolean("checkSurroundings");
        recipeEssentia.readFromNBT(compound);
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.setBoolean("active", active);
        compound.setBoolean("checkSurroundings", checkSurroundings);
        recipeEssentia.writeToNBT(compound);
        return compound;
    }
}

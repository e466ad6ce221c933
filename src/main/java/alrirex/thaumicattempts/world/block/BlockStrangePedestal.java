/*
 * A pedestal block whose tile entity holds at most one paradoxum container. A right click with an
 * empty pedestal inserts the held container, and an empty-handed click takes it back out. Breaking
 * the pedestal drops whatever it holds. Inventory and world changes happen only on the server,
 * while the client only reports the click as used.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileStrangePedestal;

/** Pedestal that holds one paradoxum container for a nearby anomalous monolith to fill. */
public class BlockStrangePedestal extends Block {

    public BlockStrangePedestal() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "strange_pedestal");
        func_149663_c("thaumicattempts.strange_pedestal");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(4.0F);
        func_149752_b(20.0F);
        func_149672_a(SoundType.field_185851_d);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }

    @Nullable
    @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileStrangePedestal(); }

    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    /**
     * Like the other model-drawn blocks here, the pedestal is invisible, not opaque and not a full
     * cube, and its tile entity renders it.
     */
    @Override public boolean func_149686_d(IBlockState state) { return false; }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        TileEntity raw = world.func_175625_s(pos);
        // Without the pedestal's tile entity the click is not handled at all.
        if (!(raw instanceof TileStrangePedestal)) return false;
        TileStrangePedestal tile = (TileStrangePedestal) raw;
        ItemStack held = player.func_184586_b(hand);
        // An empty pedestal takes one container; creative players keep theirs.
        if (tile.getHeldItem().func_190926_b()) {
            // Anything that is not a container, an empty hand included, leaves an empty pedestal
            // alone.
            if (!ParadoxumContainer.isContainer(held)) return false;
            // The held stack shrinks only when the server accepts the insert, so a failed insert
            // costs nothing.
            if (!world.field_72995_K && tile.insertContainer(held) && !player.field_71075_bZ.field_75098_d) held.func_190918_g(1);
            return true;
        }
        // A full pedestal ignores a click made with a non-empty hand, so it never swaps
        // containers.
        if (!held.func_190926_b()) return false;
        // Keeps an empty off hand from taking the container on the click the main hand passed on.
        if (hand == EnumHand.OFF_HAND && !player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) return true;
        if (!world.field_72995_K) {
            // An empty result means nothing was removed, and then nothing is given.
            ItemStack removed = tile.removeContainer();
            // If the player's inventory cannot take the container, it is dropped into the world
            // from the player instead.
            if (!removed.func_190926_b() && !player.field_71071_by.func_70441_a(removed)) player.func_71019_a(removed, false);
        }
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // The tile entity is read before super.func_180663_b runs, because that call removes it
        // and would leave nothing to drop.
        TileEntity raw = world.func_175625_s(pos);
        if (!world.field_72995_K && raw instanceof TileStrangePedestal) {
            ItemStack held = ((TileStrangePedestal) raw).getHeldItem();
            // The stack is copied before it is spilled, so the dropped items do not share one
            // stack with the tile.
            if (!held.func_190926_b()) InventoryHelper.func_180173_a(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), held.func_77946_l());
        }
        super.func_180663_b(world, pos, state);
    }
}

// Stand-in for Minecraft's PlayerInteractionManager: how a player's clicks reach the world, in Forge's order.
// Right click on a block: RightClickBlock event, then Block.onBlockActivated, then the held item's onItemUse.
// Right click in the air: RightClickItem event, then Item.onItemRightClick (hold use then runs as the player ticks;
// releaseUseItem stops it early). Left click to break: removedByPlayer (breakBlock) first, then harvestBlock (drops);
// outside creative mode an unbreakable block (hardness below zero) stays.
package net.minecraft.server.management;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class PlayerInteractionManager {
    public final World world;
    public final EntityPlayer player;

    public PlayerInteractionManager(World world, EntityPlayer player) { this.world = world; this.player = player; }

    public EnumActionResult processRightClickBlock(EntityPlayer player, World world, ItemStack stack, EnumHand hand, BlockPos pos, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, facing))) return EnumActionResult.PASS;
        IBlockState state = world.getBlockState(pos);
        boolean handsEmpty = player.func_184614_ca().isEmpty() && player.getHeldItem(EnumHand.OFF_HAND).isEmpty();
        if ((!player.isSneaking() || handsEmpty) && state.getBlock().onBlockActivated(world, pos, state, player, hand, facing, hitX, hitY, hitZ)) return EnumActionResult.SUCCESS;
        if (stack.isEmpty()) return EnumActionResult.PASS;
        int meta = stack.getMetadata(), count = stack.getCount();
        EnumActionResult result = stack.getItem().func_180614_a(player, world, pos, hand, facing, hitX, hitY, hitZ);
        if (player.capabilities.isCreativeMode) { stack.func_77964_b(meta); stack.setCount(count); }
        return result;
    }

    public EnumActionResult processRightClick(EntityPlayer player, World world, ItemStack stack, EnumHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) return EnumActionResult.PASS;
        int count = stack.getCount(), meta = stack.getMetadata();
        ActionResult<ItemStack> result = stack.getItem().func_77659_a(world, player, hand);
        ItemStack after = result.getResult();
        if (after == stack && after.getCount() == count && after.getMetadata() == meta) return result.getType();
        if (player.capabilities.isCreativeMode && !player.isHandActive()) { after.setCount(count); after.func_77964_b(meta); }
        player.func_184611_a(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        return result.getType();
    }

    /** Letting go of the use button while an item is held in use. */
    public void releaseUseItem() { player.stopActiveHand(); }

    public boolean tryHarvestBlock(BlockPos pos) {
        IBlockState state = world.getBlockState(pos);
        if (state.getBlock().isAir(state, world, pos)) return false;
        boolean harvest = !player.capabilities.isCreativeMode;
        if (harvest && state.getBlock().func_176195_g(state, world, pos) < 0.0F) return false;
        TileEntity te = world.getTileEntity(pos);
        world.func_175718_b(2001, pos, net.minecraft.block.Block.func_176210_f(state));
        ItemStack tool = player.func_184614_ca().copy();
        boolean removed = state.getBlock().removedByPlayer(state, world, pos, player, harvest);
        if (removed && harvest) state.getBlock().harvestBlock(world, player, pos, state, te, tool);
        return removed;
    }

    /** Throws one item (or the whole stack) from the main hand. */
    public EntityItem dropHeldItem(boolean wholeStack) {
        ItemStack held = player.func_184614_ca();
        if (held.isEmpty()) return null;
        return player.dropItem(held.splitStack(wholeStack ? held.getCount() : 1), false);
    }
}

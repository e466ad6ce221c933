// Stand-in for Thaumcraft's caster gauntlet (thaumcraft.common.items.casters.ItemCaster): used on a block, hands the click to the block, or else its tile, if it interacts with casters.
package thaumcraft.common.items;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import thaumcraft.api.casters.ICaster;
import thaumcraft.api.casters.IInteractWithCaster;

public class ItemCaster extends ItemTC implements ICaster {
    public ItemCaster() {
        super("caster_basic");
    }

    /**
     * Only block clicks are handled, and there is no right-click-in-air override, so using this
     * gauntlet never casts a focus, unlike Thaumcraft's caster.
     */
    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        Block block = world.getBlockState(pos).getBlock();
        TileEntity tile = world.getTileEntity(pos);
        IInteractWithCaster target = block instanceof IInteractWithCaster ? (IInteractWithCaster) block
                : tile instanceof IInteractWithCaster ? (IInteractWithCaster) tile : null;
        return target != null && target.onCasterRightClick(world, player.getHeldItem(hand), player, pos, facing, hand)
                ? EnumActionResult.SUCCESS : EnumActionResult.PASS;
    }
}

// Stand-in for Thaumcraft's IInteractWithCaster (thaumcraft.api.casters.IInteractWithCaster): a block or tile that reacts to a right click with a caster.
package thaumcraft.api.casters;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IInteractWithCaster {
    boolean onCasterRightClick(World world, ItemStack caster, EntityPlayer player, BlockPos pos, EnumFacing side, EnumHand hand);
}

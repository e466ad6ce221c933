// Stand-in for Thaumcraft's salis mundus (thaumcraft.common.items.consumables.ItemSalisMundus): used on a block, the first registered dust trigger that applies there runs (on the server) and one dust is used up outside creative mode.
package thaumcraft.common.items;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import thaumcraft.api.crafting.IDustTrigger;

public class ItemSalisMundus extends ItemTC {
    public ItemSalisMundus() {
        super("salis_mundus");
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        for (IDustTrigger trigger : IDustTrigger.triggers) {
            IDustTrigger.Placement placement = trigger.getValidFace(world, player, pos, facing);
            if (placement == null) continue;
            if (!world.isRemote) {
                trigger.execute(world, player, pos, placement, facing);
                if (!player.field_71075_bZ.field_75098_d) player.getHeldItem(hand).shrink(1);
            }
            return EnumActionResult.SUCCESS;
        }
        return EnumActionResult.PASS;
    }
}

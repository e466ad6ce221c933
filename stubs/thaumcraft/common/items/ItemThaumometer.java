// Stand-in for Thaumcraft's thaumometer (thaumcraft.common.items.tools.ItemThaumometer): used (right click), the server
// scans what the player looks at within 16 blocks: the nearest entity the look ray meets before any block, else the
// block hit, else a MISS result at the ray's end.
package thaumcraft.common.items;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

import thaumcraft.api.research.ScanningManager;

public class ItemThaumometer extends ItemTC {
    private static final double RANGE = 16.0D;

    public ItemThaumometer() {
        super("thaumometer");
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        if (!world.isRemote) ScanningManager.scanTheThing(player, lookedAt(world, player));
        return new ActionResult<>(EnumActionResult.SUCCESS, player.getHeldItem(hand));
    }

    private static Object lookedAt(World world, EntityPlayer player) {
        Vec3d eye = player.getPositionEyes(1.0F), end = eye.add(player.getLookVec().scale(RANGE));
        RayTraceResult block = world.rayTraceBlocks(eye, end, false, false, true);
        double nearest = block != null && block.hitVec != null ? eye.squareDistanceTo(block.hitVec) : RANGE * RANGE;
        Entity seen = null;
        for (Entity e : world.func_72872_a(Entity.class, new AxisAlignedBB(eye.x, eye.y, eye.z, eye.x, eye.y, eye.z).grow(RANGE))) {
            RayTraceResult hit = e == player ? null : e.func_174813_aQ().calculateIntercept(eye, end);
            if (hit == null || eye.squareDistanceTo(hit.hitVec) >= nearest) continue;
            nearest = eye.squareDistanceTo(hit.hitVec);
            seen = e;
        }
        if (seen != null) return seen;
        return block != null ? block : new RayTraceResult(RayTraceResult.Type.MISS, end, EnumFacing.UP, new BlockPos(end));
    }
}

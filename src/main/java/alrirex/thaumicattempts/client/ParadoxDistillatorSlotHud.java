/*
 * While the player wears goggles, finds the paradox distillator input slot whose bobbing item lies
 * closest to the look ray. Only slots within reach and within 0.42 blocks of the ray count. Unless
 * some other block sits in front of that slot, the stored paradoxum amount is drawn as a
 * Thaumcraft aspect tag beside the item. The loop keeps the best Candidate seen across all
 * distillator tiles and all of their slots.
 */
package alrirex.thaumicattempts.client;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.DrawBlockHighlightEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.client.lib.events.RenderEventHandler;
import thaumcraft.common.lib.utils.EntityUtils;

import alrirex.thaumicattempts.client.render.DistillatorSlotVisualState;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;

public final class ParadoxDistillatorSlotHud
{
    private static final double PICK_RADIUS_SQ = 0.42D * 0.42D;

    @SubscribeEvent
    public void onBlockHighlight(DrawBlockHighlightEvent event)
    {
        EntityPlayer player = event.getPlayer();
        Minecraft mc = Minecraft.func_71410_x();
        if (player == null || player.field_70170_p == null || TAAspects.PARADOXUM == null
                || mc.field_71442_b == null
                || !EntityUtils.hasGoggles(player)) return;

        float partialTicks = event.getPartialTicks();
        // Pick range is the controller's reach distance plus half a block.
        double reach = mc.field_71442_b.func_78757_d() + 0.5D;
        Vec3d eye = player.func_174824_e(partialTicks);
        Vec3d look = player.func_70676_i(partialTicks).func_72432_b();
        Candidate best = null;

        for (TileEntity raw : player.field_70170_p.field_147482_g) {
            if (!(raw instanceof TileParadoxDistillator) || raw.func_145837_r()) continue;
            TileParadoxDistillator tile = (TileParadoxDistillator) raw;
            // Tiles more than reach + 4 blocks from the player are skipped, using squared
            // distances.
            if (tile.func_174877_v().func_177951_i(player.func_180425_c()) > (reach + 4.0D) * (reach + 4.0D)) continue;
            for (int slot = 0; slot < TileParadoxDistillator.SLOT_COUNT; slot++) {
                ItemStack stack = tile.getInput(slot);
                if (!ParadoxumContainer.isContainer(stack)) continue;

                // The bob offset is in pixels, so dividing by 16 converts it to blocks.
                Vec3d point = tile.getAutomationSlotPosition(slot)
                        .func_178787_e(new Vec3d(0.0D,
                                DistillatorSlotVisualState.getBobPixels(tile, slot, partialTicks) / 16.0D, 0.0D));
                Vec3d delta = point.func_178788_d(eye);
                // Because look is normalized, the dot product gives the distance along the ray.
                // Points behind the eye or beyond reach are skipped.
                double along = delta.func_72430_b(look);
                if (along < 0.0D || along > reach) continue;
                // Squared distance from the slot point to the ray. For example, a point 2 along
                // the ray and 0.3 off it gives 0.09, which is within the 0.1764 limit.
                double distanceSq = delta.func_178788_d(look.func_186678_a(along)).func_189985_c();
                if (distanceSq > PICK_RADIUS_SQ) continue;
                // The smallest perpendicular distance wins; on a tie, the slot nearer the eye
                // wins.
                if (best == null || distanceSq < best.distanceSq
                        || (distanceSq == best.distanceSq && along < best.along))
                    best = new Candidate(tile, slot, point, along, distanceSq);
            }
        }

        if (best == null || isHiddenByOtherBlock(player, event.getTarget(), eye, best.along)) return;
        ItemStack stack = best.tile.getInput(best.slot);
        // The stack is re-read from the tile after the visibility check and only shown if it is
        // still a container.
        if (!ParadoxumContainer.isContainer(stack)) return;
        AspectList shown = new AspectList().add(TAAspects.PARADOXUM,
                ParadoxumContainer.getStored(stack));
        // Each frame moves the tag scale toward 0.31. Starting from 0 it becomes 0.031, then about
        // 0.0589.
        if (RenderEventHandler.tagscale < 0.5F)
            RenderEventHandler.tagscale += 0.031F - RenderEventHandler.tagscale / 10.0F;
        RenderEventHandler.drawTagsOnContainer(
                best.point.field_72450_a, best.point.field_72448_b - 0.2D, best.point.field_72449_c,
                shown, 220, null, partialTicks);
    }

    /**
     * Returns true only when the targeted block hit is at least 0.1 blocks nearer than the slot
     * point and is not one of the distillator's own blocks, so the distillator never hides its own
     * slots.
     */
    private boolean isHiddenByOtherBlock(EntityPlayer player, RayTraceResult target,
                                         Vec3d eye, double itemDistance)
    {
        if (target == null || target.field_72313_a != RayTraceResult.Type.BLOCK
                || target.field_72307_f == null || target.func_178782_a() == null) return false;
        if (eye.func_72438_d(target.field_72307_f) + 0.1D >= itemDistance) return false;
        Block block = player.field_70170_p.func_180495_p(target.func_178782_a()).func_177230_c();
        return block != TABlocks.PARADOX_DISTILLATOR
                && block != TABlocks.PARADOX_DISTILLATOR_PART
                && block != TABlocks.PARADOX_DISTILLATOR_PORT;
    }

    /**
     * Keeps the slot point and both ray distances, so the best match can be compared and drawn
     * without recomputing them.
     */
    private static final class Candidate
    {
        private final TileParadoxDistillator tile;
        private final int slot;
        private final Vec3d point;
        private final double along;
        private final double distanceSq;

        private Candidate(TileParadoxDistillator tile, int slot, Vec3d point,
                          double along, double distanceSq)
        {
            this.tile = tile;
            this.slot = slot;
            this.point = point;
            this.along = along;
            this.distanceSq = distanceSq;
        }
    }
}

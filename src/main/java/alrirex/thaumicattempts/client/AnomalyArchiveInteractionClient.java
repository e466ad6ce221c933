package alrirex.thaumicattempts.client;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.net.msg.C2S_AnomalyArchiveInteract;
import alrirex.thaumicattempts.world.block.BlockAnomalyArchive;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/**
 * The archive's model is larger than its block, so clicks on it are picked here: a right click
 * holding a thaumometer scans it, a left click holding a pickaxe harvests a panel. The server
 * repeats every check; the client only decides whether to send and cancel the vanilla click.
 * Registered as a class, so the handler is static.
 */
@SideOnly(Side.CLIENT)
public final class AnomalyArchiveInteractionClient {
    private AnomalyArchiveInteractionClient() {
    }

    @SubscribeEvent
    public static void onMouse(MouseEvent event) {
        // Presses only: button 0 is the left (attack) button, 1 the right (use) button.
        if (!event.isButtonstate() || (event.getButton() != 0 && event.getButton() != 1)) return;
        boolean scan = event.getButton() == 1;
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null || mc.field_71441_e == null || mc.field_71442_b == null) return;

        // The server reads the main hand, so only the main hand counts here too.
        ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);
        if (scan ? held.func_190926_b() || held.func_77973_b() != ItemsTC.thaumometer : !BlockAnomalyArchive.isPickaxe(held)) return;

        BlockPos pos = findLookedAtArchive(player, mc.field_71442_b.func_78757_d());
        if (pos == null) return;
        ThaumicAttempts.NET.sendToServer(new C2S_AnomalyArchiveInteract(pos, scan));
        event.setCanceled(true);
    }

    /** The nearest archive whose model the look ray hits within reach with no block in front, or null. */
    private static BlockPos findLookedAtArchive(EntityPlayer player, double reach) {
        Vec3d eye = player.func_174824_e(1.0F);
        Vec3d end = eye.func_178787_e(player.func_70040_Z().func_72432_b().func_186678_a(reach));
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (TileEntity tile : player.field_70170_p.field_147482_g) {
            if (!(tile instanceof TileAnomalyArchive) || tile.func_145837_r()) continue;
            BlockPos pos = tile.func_174877_v();
            RayTraceResult hit = BlockAnomalyArchive.rayTraceInteraction(pos, eye, end);
            if (hit == null) continue;
            double distance = eye.func_72436_e(hit.field_72307_f);
            if (distance >= bestDistance) continue;
            // Same obstruction rule as the server: another block hit measurably closer wins.
            RayTraceResult obstruction = player.field_70170_p.func_147447_a(eye, hit.field_72307_f, false, true, false);
            if (obstruction != null && obstruction.field_72313_a == RayTraceResult.Type.BLOCK
                    && !pos.equals(obstruction.func_178782_a())
                    && eye.func_72436_e(obstruction.field_72307_f) + 1.0E-5D < distance) continue;
            best = pos;
            bestDistance = distance;
        }
        return best;
    }
}

/*
 * Carries a client request to harvest or scan an anomaly archive block and replays it on the
 * server after checking the tool, the loaded chunk and the line of sight. The message holds only a
 * packed position and a scan flag. The handler queues handle on the server thread, and handle
 * rebuilds the player's look ray with a fixed reach rather than using any hit data from the
 * client.
 */
package alrirex.thaumicattempts.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import thaumcraft.api.items.ItemsTC;
import thaumcraft.api.research.ScanningManager;

import alrirex.thaumicattempts.world.block.BlockAnomalyArchive;

public class C2S_AnomalyArchiveInteract implements IMessage
{
    /**
     * Reach in blocks for the server's own ray: its end point is the eye position plus the
     * normalized look vector scaled by 6.
     */
    private static final double SERVER_REACH = 6.0D;

    private BlockPos pos;
    private boolean scan;

    /**
     * The network layer needs this empty constructor before fromBytes fills the fields.
     */
    public C2S_AnomalyArchiveInteract()
    {
    }

    /**
     * A request built without a flag is a harvest request.
     */
    public C2S_AnomalyArchiveInteract(BlockPos pos)
    {
        this(pos, false);
    }

    public C2S_AnomalyArchiveInteract(BlockPos pos, boolean scan)
    {
        this.pos = pos;
        this.scan = scan;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        buf.writeLong(pos.func_177986_g());
        buf.writeBoolean(scan);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        pos = BlockPos.func_177969_a(buf.readLong());
        scan = buf.readBoolean();
    }

    public static class Handler implements IMessageHandler<C2S_AnomalyArchiveInteract, IMessage>
    {
        @Override
        public IMessage onMessage(C2S_AnomalyArchiveInteract message, MessageContext context)
        {
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // Netty threads must not touch the world, so the work is queued onto the server
            // thread.
            player.func_71121_q().func_152344_a(() -> handle(player, message.pos, message.scan));
            return null;
        }

        private static void handle(EntityPlayerMP player, BlockPos pos, boolean scan)
        {
            // Positions that are not loaded are dropped, so a request cannot force a chunk to
            // load.
            if (pos == null || !player.field_70170_p.func_175667_e(pos)) return;
            // A scan needs a thaumometer in the main hand, and a harvest needs an item that
            // BlockAnomalyArchive accepts as a pickaxe.
            if (scan) {
                if (player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()
                        || player.func_184586_b(EnumHand.MAIN_HAND).func_77973_b() != ItemsTC.thaumometer) return;
            } else if (!BlockAnomalyArchive.isPickaxe(player.func_184586_b(EnumHand.MAIN_HAND))) {
                return;
            }
            IBlockState state = player.field_70170_p.func_180495_p(pos);
            if (!(state.func_177230_c() instanceof BlockAnomalyArchive)) return;
            Vec3d eye = player.func_174824_e(1.0F);
            Vec3d end = eye.func_178787_e(player.func_70040_Z().func_72432_b().func_186678_a(SERVER_REACH));
            // A null result means the ray within reach misses the archive's interaction shape.
            RayTraceResult archiveHit = BlockAnomalyArchive.rayTraceInteraction(pos, eye, end);
            if (archiveHit == null) return;
            // A second trace from the eye to the archive hit point looks for any other block in
            // the way.
            RayTraceResult obstruction = player.field_70170_p.func_147447_a(eye, archiveHit.field_72307_f, false, true, false);
            // A block hit other than the archive that lies closer than the archive hit stops the
            // action; the 1e-5 margin on squared distance keeps a hit at the same point from
            // counting.
            if (obstruction != null && obstruction.field_72313_a == RayTraceResult.Type.BLOCK
                    && !pos.equals(obstruction.func_178782_a())
                    && eye.func_72436_e(obstruction.field_72307_f) + 1.0E-5D < eye.func_72436_e(archiveHit.field_72307_f)) {
                return;
            }

            if (scan) {
                ScanningManager.scanTheThing(player, pos);
            } else {
                ((BlockAnomalyArchive)state.func_177230_c()).harvestWithPickaxe(player.field_70170_p, pos, player, EnumHand.MAIN_HAND);
            }
        }
    }
}

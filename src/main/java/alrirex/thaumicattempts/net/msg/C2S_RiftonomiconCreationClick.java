/*
 * Relays a click on a riftonomicon's creation panel, where slot -1 handles the creation core and
 * sample slots handle samples or start and stop research. The server handler checks the slot range
 * and the distance, then picks an action from the slot and the main-hand item, and finally syncs
 * the player's inventory.
 */
package alrirex.thaumicattempts.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import thaumcraft.api.casters.ICaster;

import alrirex.thaumicattempts.world.tile.TileRiftonomicon;

public class C2S_RiftonomiconCreationClick implements IMessage {
    private BlockPos pos;
    private int slot;

    public C2S_RiftonomiconCreationClick() {
    }

    public C2S_RiftonomiconCreationClick(BlockPos pos, int slot) {
        this.pos = pos;
        this.slot = slot;
    }

    @Override public void toBytes(ByteBuf buf) {
        buf.writeLong(pos.func_177986_g());
        // Only the low 8 bits are written and read back sign-extended, so -1 round-trips, and
        // values that wrap outside the range are rejected by the handler's slot check.
        buf.writeByte(slot);
    }

    @Override public void fromBytes(ByteBuf buf) {
        pos = BlockPos.func_177969_a(buf.readLong());
        slot = buf.readByte();
    }

    public static class Handler implements IMessageHandler<C2S_RiftonomiconCreationClick, IMessage> {
        @Override
        public IMessage onMessage(C2S_RiftonomiconCreationClick msg, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                // slot -1 addresses the creation core, 0..3 the sample slots
                if (msg.pos == null || msg.slot < -1 || msg.slot >= TileRiftonomicon.SAMPLE_SLOTS) return;
                // A squared distance above 100 means the player is more than 10 blocks away.
                if (player.func_174831_c(msg.pos) > 100.0D) return;
                TileEntity raw = player.field_70170_p.func_175625_s(msg.pos);
                if (!(raw instanceof TileRiftonomicon)) return;
                TileRiftonomicon tile = (TileRiftonomicon) raw;
                ItemStack held = player.func_184614_ca();
                // For the core slot, an empty hand takes the core out and anything held is offered
                // to insertCreationCore.
                if (msg.slot < 0) {
                    if (held.func_190926_b()) giveOrDrop(player, tile.removeCreationCore());
                    else tile.insertCreationCore(player);
                } else if (!held.func_190926_b() && held.func_77973_b() instanceof ICaster) {
                    if (player.func_70093_af()) tile.stopCreationResearchAndCheck(msg.slot);
                    else tile.startCreationResearch(msg.slot);
                } else if (held.func_190926_b()) {
                    giveOrDrop(player, tile.removeCreationSample(msg.slot));
                } else {
                    tile.insertCreationSample(msg.slot, player);
                }
                // Runs after every branch, so the client sees the hand and inventory changes.
                player.field_71069_bz.func_75142_b();
            });
            return null;
        }

        /**
         * Empty results are skipped; otherwise the stack goes to an empty main hand, then to the
         * inventory, and is dropped at the player only as a last resort.
         */
        private static void giveOrDrop(EntityPlayerMP player, ItemStack stack) {
            if (stack.func_190926_b()) return;
            if (player.func_184614_ca().func_190926_b()) player.func_184611_a(EnumHand.MAIN_HAND, stack);
            else if (!player.field_71071_by.func_70441_a(stack)) player.func_71019_a(stack, false);
        }
    }
}

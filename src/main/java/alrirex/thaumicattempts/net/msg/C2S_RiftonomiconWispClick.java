/*
 * Relays a click on a riftonomicon navigation rune slot. A sneaking player with an empty main hand
 * and the extract flag set takes the rune, while a non-extract click asks the tile to open the
 * nearest portal for that rune. The handler runs on the server thread after the distance and tile
 * checks.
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

import alrirex.thaumicattempts.world.tile.TileRiftonomicon;

public class C2S_RiftonomiconWispClick implements IMessage {
    private BlockPos pos;
    private int slot;
    private boolean extract;

    public C2S_RiftonomiconWispClick() {
    }

    public C2S_RiftonomiconWispClick(BlockPos pos, int slot, boolean extract) {
        this.pos = pos;
        this.slot = slot;
        this.extract = extract;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(pos.func_177986_g());
        // The slot is sent as one byte and sign-extended on reading, so only -128 to 127 arrive as
        // sent.
        buf.writeByte(slot);
        buf.writeBoolean(extract);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        pos = BlockPos.func_177969_a(buf.readLong());
        slot = buf.readByte();
        extract = buf.readBoolean();
    }

    public static class Handler implements IMessageHandler<C2S_RiftonomiconWispClick, IMessage> {
        @Override
        public IMessage onMessage(C2S_RiftonomiconWispClick msg, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                if (msg.pos == null) return;
                // A squared distance above 100 means the player is more than 10 blocks away.
                if (player.func_174831_c(msg.pos) > 100.0D) return;

                TileEntity tile = player.field_70170_p.func_175625_s(msg.pos);
                if (!(tile instanceof TileRiftonomicon)) return;

                TileRiftonomicon t = (TileRiftonomicon) tile;
                // The rune is placed straight into the main hand with no inventory or drop
                // fallback, which is why that hand must be empty; extract clicks that fail these
                // checks do nothing.
                if (msg.extract && player.func_70093_af() && player.func_184614_ca().func_190926_b()) {
                    ItemStack rune = t.removeNavigationRune(msg.slot);
                    if (!rune.func_190926_b()) {
                        player.func_184611_a(EnumHand.MAIN_HAND, rune);
                        // Syncs the inventory only when a rune actually moved.
                        player.field_71069_bz.func_75142_b();
                    }
                } else if (!msg.extract) {
                    // The tile chooses the portal, and it receives both the slot and the player.
                    t.openNearestPortalForNavigationRune(msg.slot, player);
                }
            });
            return null;
        }
    }
}

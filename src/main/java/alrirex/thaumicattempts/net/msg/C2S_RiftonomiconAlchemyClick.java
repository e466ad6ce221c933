/*
 * Sends a click on one alchemy pearl slot of a riftonomicon to the server, which either inserts
 * the held pearl or, when the player is sneaking and the extract flag is set, takes the pearl out.
 * Position, slot and flag are written and read back in the same order. The handler runs on the
 * server thread and checks distance and tile type before acting.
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

public class C2S_RiftonomiconAlchemyClick implements IMessage {
    private BlockPos pos;
    private int slot;
    private boolean extract;

    public C2S_RiftonomiconAlchemyClick() {
    }

    public C2S_RiftonomiconAlchemyClick(BlockPos pos, int slot, boolean extract) {
        this.pos = pos;
        this.slot = slot;
        this.extract = extract;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeLong(pos.func_177986_g());
        // Only the low 8 bits are written and readByte sign-extends them, so slots from -128 to
        // 127 survive the trip; 200 would arrive as -56.
        buf.writeByte(slot);
        buf.writeBoolean(extract);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        pos = BlockPos.func_177969_a(buf.readLong());
        slot = buf.readByte();
        extract = buf.readBoolean();
    }

    public static class Handler implements IMessageHandler<C2S_RiftonomiconAlchemyClick, IMessage> {
        @Override
        public IMessage onMessage(C2S_RiftonomiconAlchemyClick msg, MessageContext ctx) {
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(() -> {
                if (msg.pos == null) return;
                // A squared distance above 100 means the player is more than 10 blocks away, so
                // the click is ignored.
                if (player.func_174831_c(msg.pos) > 100.0D) return;

                TileEntity tile = player.field_70170_p.func_175625_s(msg.pos);
                if (!(tile instanceof TileRiftonomicon)) return;

                TileRiftonomicon t = (TileRiftonomicon) tile;
                // Extraction also requires sneaking; an extract click without sneaking does
                // nothing.
                if (msg.extract && player.func_70093_af()) {
                    ItemStack pearl = t.removeAlchemyPearl(msg.slot);
                    if (!pearl.func_190926_b()) {
                        // The pearl goes to an empty main hand first, then to the inventory, and
                        // is dropped at the player only if neither has room.
                        if (player.func_184614_ca().func_190926_b()) {
                            player.func_184611_a(EnumHand.MAIN_HAND, pearl);
                        } else if (!player.field_71071_by.func_70441_a(pearl)) {
                            player.func_71019_a(pearl, false);
                        }
                        // Pushes the changed inventory to the client, only when a pearl was
                        // actually removed.
                        player.field_71069_bz.func_75142_b();
                    }
                } else if (!msg.extract) {
                    t.tryInsertAlchemyPearl(msg.slot, player);
                }
            });
            return null;
        }
    }
}

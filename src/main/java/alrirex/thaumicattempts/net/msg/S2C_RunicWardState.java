/*
 * Carries a runic ward's on/off flag, current value, maximum and fortification from the server to
 * the client, where Handler passes it to the proxy to update the client-side ward state.
 */
package alrirex.thaumicattempts.net.msg;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

import alrirex.thaumicattempts.ThaumicAttempts;

public final class S2C_RunicWardState implements IMessage
{
    private boolean active;
    private float current;
    private int max;
    private float fortification;

    /**
     * The network layer creates the message with this constructor before calling fromBytes to fill
     * the fields.
     */
    public S2C_RunicWardState()
    {
    }

    public S2C_RunicWardState(boolean active, float current, int max, float fortification)
    {
        this.active = active;
        this.current = current;
        this.max = max;
        this.fortification = fortification;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        // Fields go out as boolean, float, int, float (13 bytes), and fromBytes must read them in
        // exactly this order or every later value is misread.
        buf.writeBoolean(this.active);
        buf.writeFloat(this.current);
        buf.writeInt(this.max);
        buf.writeFloat(this.fortification);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.active = buf.readBoolean();
        this.current = buf.readFloat();
        this.max = buf.readInt();
        this.fortification = buf.readFloat();
    }

    public boolean isActive()
    {
        return this.active;
    }

    public float getCurrent()
    {
        return this.current;
    }

    public int getMax()
    {
        return this.max;
    }

    public float getFortification()
    {
        return this.fortification;
    }

    public static final class Handler implements IMessageHandler<S2C_RunicWardState, IMessage>
    {
        @Override
        public IMessage onMessage(S2C_RunicWardState message, MessageContext ctx)
        {
            ThaumicAttempts.proxy.handleClientPacket(message);
            return null;
        }
    }
}

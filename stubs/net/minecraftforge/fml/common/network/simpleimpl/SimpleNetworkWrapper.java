// Stand-in for FML's SimpleNetworkWrapper (net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper).
// Every send writes the discriminator byte and the message (toBytes) into a netty buffer, then each receiver gets a
// new instance of the registered class (no-arg constructor) filled by fromBytes and handed to the handler registered
// for its side; a non-null reply goes back the same way. Handlers run at once, on the calling thread.
// This JVM plays one client: CLIENT_PLAYER is its player (tests or the launcher set it). Server-to-client sends reach
// that client only when its player is among the recipients; sendToServer arrives as sent by it. Every message handed to
// a handler (either side) is also added to `received`, so tests can read what arrived.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    public static EntityPlayerMP CLIENT_PLAYER;

    public final String name;
    public final List<IMessage> received = new ArrayList<IMessage>();
    private final Map<Integer, Class<? extends IMessage>> types = new TreeMap<Integer, Class<? extends IMessage>>();
    private final Map<Class<? extends IMessage>, Integer> discriminators = new HashMap<Class<? extends IMessage>, Integer>();
    private final Map<Side, Map<Class<?>, IMessageHandler<IMessage, IMessage>>> handlers =
            new EnumMap<Side, Map<Class<?>, IMessageHandler<IMessage, IMessage>>>(Side.class);

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handlerClass, Class<REQ> type, int discriminator, Side side) {
        Class<? extends IMessage> old = types.get(discriminator);
        if (old != null && old != type) throw new IllegalArgumentException("Discriminator " + discriminator + " already used by " + old.getName());
        try {
            handlers.computeIfAbsent(side, s -> new HashMap<Class<?>, IMessageHandler<IMessage, IMessage>>())
                    .put(type, (IMessageHandler<IMessage, IMessage>) handlerClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create handler " + handlerClass.getName(), e);
        }
        types.put(discriminator, type);
        discriminators.put(type, discriminator);
    }

    /** One line per registered message, in discriminator order, for the launcher's report. */
    public List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<Integer, Class<? extends IMessage>> e : types.entrySet()) {
            List<Side> sides = new ArrayList<Side>();
            for (Side side : handlers.keySet()) if (handlers.get(side).containsKey(e.getValue())) sides.add(side);
            out.add(e.getKey() + " " + e.getValue().getName() + " -> " + sides);
        }
        return out;
    }

    public void sendToServer(IMessage message) {
        if (CLIENT_PLAYER == null) throw new IllegalStateException("No client player set (SimpleNetworkWrapper.CLIENT_PLAYER)");
        deliver(encode(message), Side.SERVER, CLIENT_PLAYER);
    }

    public void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = encode(message);
        if (player != null && player == CLIENT_PLAYER) deliver(buf, Side.CLIENT, player);
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        ByteBuf buf = encode(message);
        EntityPlayerMP p = CLIENT_PLAYER;
        if (p == null || dimension(p) != point.dimension) return;
        double dx = point.x - p.field_70165_t, dy = point.y - p.field_70163_u, dz = point.z - p.field_70161_v;
        if (dx * dx + dy * dy + dz * dz < point.range * point.range) deliver(buf, Side.CLIENT, p);
    }

    private static int dimension(EntityPlayerMP player) {
        return player.world.field_73011_w.getDimension();
    }

    private ByteBuf encode(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        return buf;
    }

    private void deliver(ByteBuf buf, Side side, EntityPlayerMP player) {
        Class<? extends IMessage> type = types.get((int) buf.readUnsignedByte());
        IMessageHandler<IMessage, IMessage> handler = handlers.containsKey(side) ? handlers.get(side).get(type) : null;
        if (handler == null) throw new IllegalStateException("No " + side + " handler for " + type.getName());
        IMessage message;
        try {
            message = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create message " + type.getName(), e);
        }
        message.fromBytes(buf);
        received.add(message);
        IMessage reply = handler.onMessage(message, new MessageContext(side, player));
        if (reply != null) deliver(encode(reply), side == Side.SERVER ? Side.CLIENT : Side.SERVER, player);
    }
}

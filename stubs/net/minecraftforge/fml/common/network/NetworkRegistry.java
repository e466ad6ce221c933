// Stand-in for FML's NetworkRegistry (net.minecraftforge.fml.common.network.NetworkRegistry): makes the named
// SimpleNetworkWrapper channels (kept in CHANNELS for the launcher's report).
package net.minecraftforge.fml.common.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public enum NetworkRegistry {
    INSTANCE;

    public static final Map<String, SimpleNetworkWrapper> CHANNELS = new LinkedHashMap<String, SimpleNetworkWrapper>();

    public SimpleNetworkWrapper newSimpleChannel(String name) {
        if (CHANNELS.containsKey(name)) throw new IllegalStateException("Channel " + name + " already exists");
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** A point in a dimension with a range around it: sendToAllAround reaches players within range. */
    public static class TargetPoint {
        public final int dimension;
        public final double x, y, z, range;

        public TargetPoint(int dimension, double x, double y, double z, double range) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.range = range;
        }
    }
}

package alrirex.thaumicattempts.proxy;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;

/** Server proxy: common start-up goes into preInit; client-only work is left to ClientProxy. */
public class CommonProxy {
    public void preInit(FMLPreInitializationEvent e) {
    }

    public void init(FMLInitializationEvent e) {
    }

    public void postInit(FMLPostInitializationEvent e) {
    }

    /** Client messages have nothing to do on a server. */
    public void handleClientPacket(IMessage message) {
    }

    /** The stream is a client effect; a server draws nothing. */
    public void spawnMonolithParadoxumStream(World world, BlockPos source, BlockPos target) {
    }
}

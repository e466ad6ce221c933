package alrirex.thaumicattempts.client;

import java.util.function.Consumer;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.launcher.StubLauncher;
import net.minecraftforge.fml.relauncher.Side;
import thaumcraft.client.fx.FXDispatcher;
import thaumcraft.client.fx.ParticleEngine;

/** Test fixture: the mod started on the client side, a fresh client world with a player loaded into the stand-in
 *  Minecraft, and an integrated server world whose player stands for this client on the network. */
public class ClientWorld {
    public final Minecraft mc = Minecraft.getMinecraft();
    public final World world = new World(0, true);
    public final EntityPlayer player;
    public final WorldServer serverWorld;
    public final EntityPlayerMP serverPlayer;

    public ClientWorld() {
        StubLauncher.start(Side.CLIENT);
        player = new EntityPlayer(world, "tester");
        player.func_70107_b(0.5, 64, 0.5);
        world.spawnEntity(player);
        mc.loadWorld(world, player);
        MinecraftServer server = new MinecraftServer();
        serverWorld = new WorldServer(server, 0);
        serverPlayer = new EntityPlayerMP(serverWorld, "tester");
        serverWorld.spawnEntity(serverPlayer);
        server.func_184103_al().playerLoggedIn(serverPlayer);
        SimpleNetworkWrapper.CLIENT_PLAYER = serverPlayer;
        Tessellator.resetCounts();
        FXDispatcher.INSTANCE.requests.clear();
        ParticleEngine.EFFECTS.clear();
    }

    /** Places block at pos in the client world and returns the tile it made. */
    @SuppressWarnings("unchecked")
    public <T extends TileEntity> T place(Block block, BlockPos pos) {
        world.setBlockState(pos, block.getDefaultState());
        return (T) world.func_175625_s(pos);
    }

    /** Edits the tile's saved state as a server update would bring it. */
    public static <T extends TileEntity> T sync(T tile, Consumer<NBTTagCompound> edit) {
        NBTTagCompound tag = tile.writeToNBT(new NBTTagCompound());
        edit.accept(tag);
        tile.readFromNBT(tag);
        return tile;
    }

    /** Draws the tile once at the origin with its bound renderer; returns the vertices drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static long draw(TileEntity tile, float partialTicks) {
        Tessellator.resetCounts();
        ((net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer) ClientRegistry.TILE_RENDERERS.get(tile.getClass()))
                .func_192841_a(tile, 0, 0, 0, partialTicks, -1, 1.0F);
        return Tessellator.verticesDrawn;
    }
}

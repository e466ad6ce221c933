package alrirex.thaumicattempts;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerInteractionManager;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.launcher.StubLauncher;
import net.minecraftforge.fml.relauncher.Side;

/** Test fixture: the mod started as the launcher starts it, a fresh server world and a player in it. */
public class TestWorld {
    public final MinecraftServer server = new MinecraftServer();
    public final WorldServer world;
    public final EntityPlayerMP player;
    public final PlayerInteractionManager hands;

    public TestWorld() {
        StubLauncher.start(Side.SERVER);
        world = new WorldServer(server, 0);
        player = new EntityPlayerMP(world, "tester");
        player.func_70107_b(0.5, 64, 0.5);
        world.spawnEntity(player);
        server.func_184103_al().playerLoggedIn(player);
        SimpleNetworkWrapper.CLIENT_PLAYER = player;
        hands = new PlayerInteractionManager(world, player);
    }

    /** Right-clicks the block at pos with what the main hand holds, as the game does. */
    public EnumActionResult click(BlockPos pos) {
        return hands.processRightClickBlock(player, world, player.func_184586_b(EnumHand.MAIN_HAND), EnumHand.MAIN_HAND,
                pos, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
    }

    /** Puts stack in the main hand and places it against the top of the block below pos. */
    public void place(ItemStack stack, BlockPos pos) {
        player.func_184611_a(EnumHand.MAIN_HAND, stack);
        hands.processRightClickBlock(player, world, stack, EnumHand.MAIN_HAND, pos.func_177977_b(), EnumFacing.UP, 0.5F, 1.0F, 0.5F);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}

// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): a singleton holding the client world, player,
// camera entity and the no-op render helpers; scheduled tasks run at once, on the caller's thread. The world and
// player are set together under both their names by loadWorld.
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public World field_71441_e, world;
    public EntityPlayer field_71439_g, player;
    public PlayerControllerMP field_71442_b = new PlayerControllerMP();
    public final ParticleManager field_71452_i = new ParticleManager();
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    public float renderPartialTicks;
    private Entity renderViewEntity;
    private final TextureManager textureManager = new TextureManager();
    private final TextureMap textureMapBlocks = new TextureMap();
    private final RenderManager renderManager = new RenderManager();
    private final RenderItem renderItem = new RenderItem();

    public static Minecraft func_71410_x() { return INSTANCE; }
    public static Minecraft getMinecraft() { return func_71410_x(); }

    /** Enters a world (or leaves with nulls): sets world and player under both names; the player is the camera. */
    public void loadWorld(World world, EntityPlayer player) {
        this.field_71441_e = this.world = world;
        this.field_71439_g = this.player = player;
        this.renderViewEntity = player;
    }

    public Entity func_175606_aa() { return renderViewEntity; }
    public Entity getRenderViewEntity() { return func_175606_aa(); }

    public float func_184121_ak() { return renderPartialTicks; }
    public TextureManager func_110434_K() { return textureManager; }
    public TextureMap func_147117_R() { return textureMapBlocks; }
    public RenderManager func_175598_ae() { return renderManager; }
    public RenderItem func_175599_af() { return renderItem; }

    /** Runs the task now: the caller stands for the client thread. */
    public void func_152344_a(Runnable task) { task.run(); }
}

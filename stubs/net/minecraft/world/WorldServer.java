// Stand-in for Minecraft's WorldServer: a server-side World of a MinecraftServer, with UUID lookup and scheduled tasks
// (run at once, since everything here runs on one thread). Particles do nothing.
package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumParticleTypes;

import java.util.UUID;

public class WorldServer extends World {
    public WorldServer(MinecraftServer server, int dimension) {
        super(dimension, false);
        this.server = server;
        if (server != null) server.addWorld(this);
    }

    public Entity func_175733_a(UUID id) {
        for (Entity e : loadedEntityList) if (!e.field_70128_L && e.func_110124_au().equals(id)) return e;
        return null;
    }
    public void func_175739_a(EnumParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) {}
    public void func_152344_a(Runnable task) { task.run(); }
}

// Stand-in for Thaumcraft's ParticleEngine (thaumcraft.client.fx.ParticleEngine): keeps the effects added to it in
// a list; nothing is ticked or drawn.
package thaumcraft.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.Particle;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class ParticleEngine {
    public static final ResourceLocation particleTexture = new ResourceLocation("thaumcraft", "textures/misc/particles.png");
    public static final List<Particle> EFFECTS = new ArrayList<>();

    public static void addEffect(World world, Particle effect) {
        EFFECTS.add(effect);
    }
}

// Stand-in for Minecraft's ParticleManager (net.minecraft.client.particle.ParticleManager): keeps the particles
// added to it in a list; nothing ticks or draws them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleManager {
    public final List<Particle> particles = new ArrayList<>();

    public void func_78873_a(Particle effect) {
        if (effect != null) particles.add(effect);
    }
}

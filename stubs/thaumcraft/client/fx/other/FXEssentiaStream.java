// Stand-in for Thaumcraft's FXEssentiaStream (thaumcraft.client.fx.other.FXEssentiaStream): an essentia stream
// particle that keeps what it was made with (target, key colour, size).
package thaumcraft.client.fx.other;

import net.minecraft.client.particle.Particle;
import net.minecraft.world.World;

public class FXEssentiaStream extends Particle {
    public final double targetX, targetY, targetZ;
    public final int count, color, extend;
    public final float scale;

    public FXEssentiaStream(World world, double x, double y, double z, double targetX, double targetY, double targetZ,
                            int count, int color, float scale, int extend, double motionY) {
        super(world, x, y, z, 0.0D, motionY, 0.0D);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.count = count;
        this.color = color;
        this.scale = scale;
        this.extend = extend;
    }
}

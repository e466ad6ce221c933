// Stand-in for Thaumcraft's Trajectory (thaumcraft.api.casters.Trajectory): where a focus effect starts and which way it goes.
package thaumcraft.api.casters;

import net.minecraft.util.math.Vec3d;

public class Trajectory {
    public final Vec3d source;
    public final Vec3d direction;

    public Trajectory(Vec3d source, Vec3d direction) {
        this.source = source;
        this.direction = direction;
    }
}

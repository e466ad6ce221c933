// Stand-in for Thaumcraft's EntityFluxRift (thaumcraft.common.entities.EntityFluxRift): a flux rift with size, seed and stability; setting the size rebuilds its shape, a line of points (relative to the entity) with a width each, laid out from the seed. A collapsing rift shrinks by one each tick until it is gone.
package thaumcraft.common.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

public class EntityFluxRift extends Entity {
    public final List<Vec3d> points = new ArrayList<>();
    public final List<Float> pointsWidth = new ArrayList<>();
    private int size;
    private int seed;
    private float stability;
    private boolean collapse;

    public EntityFluxRift(World world) {
        super(world);
        func_70105_a(2.0F, 2.0F);
        noClip = true;
    }

    /**
     * Registers no entity data, so size, seed, stability and collapse stay in plain fields and
     * never reach clients, unlike Thaumcraft's rift, which keeps them in synced entity data.
     */
    @Override
    protected void func_70088_a() {
    }

    public int getRiftSize() {
        return size;
    }

    public void setRiftSize(int size) {
        this.size = size;
        rebuildPoints();
    }

    public int getRiftSeed() {
        return seed;
    }

    public void setRiftSeed(int seed) {
        this.seed = seed;
    }

    public float getRiftStability() {
        return stability;
    }

    public void setRiftStability(float stability) {
        this.stability = stability;
    }

    public boolean getCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (world.isRemote) return;
        if (collapse) {
            if (size <= 1) setDead();
            else setRiftSize(size - 1);
        } else if (points.isEmpty() && size > 0) {
            rebuildPoints();
        }
    }

    /** A seeded random walk of 2 + size / 2 points, thickest in the middle, centred on the entity. */
    private void rebuildPoints() {
        points.clear();
        pointsWidth.clear();
        if (size <= 0) return;
        Random random = new Random(seed);
        int count = 2 + size / 2;
        Vec3d dir = new Vec3d(random.nextGaussian(), random.nextGaussian() * 0.5D, random.nextGaussian()).normalize();
        Vec3d at = Vec3d.ZERO;
        for (int i = 0; i < count; i++) {
            points.add(at);
            pointsWidth.add((float) (Math.sin(Math.PI * (i + 0.5D) / count) * (0.05D + size * 0.01D)));
            dir = dir.add(new Vec3d(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).scale(0.3D)).normalize();
            at = at.add(dir.scale(0.2D + size * 0.01D));
        }
        Vec3d middle = points.get(0).add(points.get(count - 1)).scale(0.5D);
        for (int i = 0; i < count; i++) points.set(i, points.get(i).subtract(middle));
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        seed = compound.getInteger("RiftSeed");
        stability = compound.getFloat("Stability");
        collapse = compound.getBoolean("Collapse");
        setRiftSize(compound.getInteger("RiftSize"));
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.setInteger("RiftSize", size);
        compound.setInteger("RiftSeed", seed);
        compound.setFloat("Stability", stability);
        compound.setBoolean("Collapse", collapse);
    }
}

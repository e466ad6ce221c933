// Stand-in for Minecraft's Particle (net.minecraft.client.particle.Particle): position, motion, colour, age and
// texture fields with a plain tick (gravity, move without collision, drag, expiry); rendering only emits the
// quad's four vertices for counting.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class Particle {
    /** Camera position for the frame, which renderParticle subtracts. */
    public static double field_70556_an, field_70554_ao, field_70555_ap;
    protected World field_187122_b;
    protected double field_187123_c, field_187124_d, field_187125_e;
    protected double field_187126_f, field_187127_g, field_187128_h;
    protected double field_187129_i, field_187130_j, field_187131_k;
    /**
     * The lifetime is a fixed 20 ticks here; Minecraft picks a random lifetime in its constructor.
     */
    protected int field_70546_d, field_70547_e = 20;
    protected float field_70544_f = 1.0F, field_70545_g;
    protected float field_70552_h = 1.0F, field_70553_i = 1.0F, field_70551_j = 1.0F, field_82339_as = 1.0F;
    protected float width = 0.6F, height = 1.8F;
    protected TextureAtlasSprite field_187119_C;
    private boolean alive = true;

    public Particle(World world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.field_187122_b = world;
        this.field_187123_c = this.field_187126_f = x;
        this.field_187124_d = this.field_187127_g = y;
        this.field_187125_e = this.field_187128_h = z;
        // The speeds are kept exactly as given, while Minecraft's constructor adds random jitter
        // to them and rescales the result.
        this.field_187129_i = xSpeed;
        this.field_187130_j = ySpeed;
        this.field_187131_k = zSpeed;
    }

    public void func_189213_a() {
        field_187123_c = field_187126_f;
        field_187124_d = field_187127_g;
        field_187125_e = field_187128_h;
        if (field_70546_d++ >= field_70547_e) func_187112_i();
        field_187130_j -= 0.04D * field_70545_g;
        func_187110_a(field_187129_i, field_187130_j, field_187131_k);
        field_187129_i *= 0.98D;
        field_187130_j *= 0.98D;
        field_187131_k *= 0.98D;
    }

    public void func_187110_a(double x, double y, double z) {
        field_187126_f += x;
        field_187127_g += y;
        field_187128_h += z;
    }

    public void func_180434_a(BufferBuilder buffer, Entity entity, float partialTicks, float rotationX,
                              float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        for (int i = 0; i < 4; i++) buffer.func_181662_b(field_187126_f, field_187127_g, field_187128_h).func_181675_d();
    }

    public int func_70537_b() { return 0; }
    /**
     * Always returns one full-bright value, while Minecraft reads the combined light at the
     * particle's position in the world.
     */
    public int func_189214_a(float partialTick) { return 0x00F000F0; }
    public void func_187112_i() { alive = false; }
    public void func_187115_a(float width, float height) { this.width = width; this.height = height; }
    public void func_82338_g(float alpha) { field_82339_as = alpha; }
    public void func_187117_a(TextureAtlasSprite texture) { field_187119_C = texture; }

    public float getRedColorF() { return field_70552_h; }
    public float getGreenColorF() { return field_70553_i; }
    public float getBlueColorF() { return field_70551_j; }

    public void func_70538_b(float red, float green, float blue) {
        field_70552_h = red;
        field_70553_i = green;
        field_70551_j = blue;
    }
}

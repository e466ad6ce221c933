/*
 * Client particle that draws a small tinted, full-bright textured quad, swells it over five ticks,
 * lets it fall until its y value reaches targetY, then grows and fades it over six ticks before
 * removing it. The constructor zeroes the inherited velocity, so only the tick method moves the
 * drop. func_189213_a steps through three phases (forming, falling, impacted), and func_180434_a
 * draws one quad, taller than it is wide, sized by the current field_70544_f. A 100-tick cap ends
 * a drop that never reaches targetY.
 */
package alrirex.thaumicattempts.client.particle;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/** Small full-bright drop that grows, falls to a target height and then splashes out. */
@SideOnly(Side.CLIENT)
public class ParticleLiquidDeathDrip extends Particle {
    /**
     * Half extents before scaling; the height is twice the width, so the drop is drawn elongated.
     */
    private static final float HALF_WIDTH = 0.04F;
    private static final float HALF_HEIGHT = 0.08F;

    private final double targetY;
    /**
     * Ticks left in the swelling phase; the fall step runs only once this reaches zero.
     */
    private int formingTicks = 5;
    /**
     * Counts ticks since landing; once impacted is set, the lifetime check and the fall step are
     * skipped.
     */
    private int impactTicks;
    private boolean impacted;

    public ParticleLiquidDeathDrip(World world, double x, double y, double z, double targetY,
                                   TextureAtlasSprite texture) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        this.targetY = targetY;
        // Zeroed so the drop starts at rest; after this, only the fall step changes
        // field_187130_j.
        this.field_187129_i = 0.0D;
        this.field_187130_j = 0.0D;
        this.field_187131_k = 0.0D;
        // Subtracted from field_187130_j on every falling tick.
        this.field_70545_g = 0.045F;
        // Cap of 100 ticks, counted in field_70546_d, in case targetY is never reached.
        this.field_70547_e = 100;
        this.field_70544_f = 0.35F;
        this.func_187115_a(HALF_WIDTH, HALF_WIDTH);
        this.func_82338_g(1.0F);
        this.func_70538_b(0.72F, 0.22F, 0.95F);
        this.func_187117_a(texture);
    }

    @Override
    public int func_189214_a(float partialTick) {
        // Packs 240 into both 16-bit halves; the render method splits them into the two light
        // coordinates, so the drop ignores world light.
        return 0x00F000F0;
    }

    @Override
    public int func_70537_b() {
        return 1;
    }

    @Override
    public void func_180434_a(BufferBuilder buffer, Entity entityIn, float partialTicks, float rotationX,
                              float rotationZ, float rotationYZ, float rotationXY, float rotationXZ) {
        float minU = this.field_187119_C.func_94209_e();
        float maxU = this.field_187119_C.func_94212_f();
        float minV = this.field_187119_C.func_94206_g();
        float maxV = this.field_187119_C.func_94210_h();

        // Both extents scale with field_70544_f. For example, at the falling size 0.58 the half
        // extents are 0.0232 wide and 0.0464 tall.
        float dropWidth = HALF_WIDTH * field_70544_f;
        float dropHeight = HALF_HEIGHT * field_70544_f;
        // Interpolates between the previous and current positions by partialTicks, then subtracts
        // the field_70556_an, field_70554_ao and field_70555_ap offsets.
        float x = (float) (this.field_187123_c + (this.field_187126_f - this.field_187123_c) * partialTicks - field_70556_an);
        float y = (float) (this.field_187124_d + (this.field_187127_g - this.field_187124_d) * partialTicks - field_70554_ao);
        float z = (float) (this.field_187125_e + (this.field_187128_h - this.field_187125_e) * partialTicks - field_70555_ap);
        int brightness = func_189214_a(partialTicks);
        // Upper and lower halves of the packed light, both 240 here.
        int lightU = brightness >> 16 & 0xFFFF;
        int lightV = brightness & 0xFFFF;

        // The width uses rotationX and rotationYZ and the height uses rotationXY, rotationZ and
        // rotationXZ, so the quad turns with the passed view rotation. U is mirrored, with maxU on
        // the minus-width side.
        addVertex(buffer, x - rotationX * dropWidth - rotationXY * dropHeight,
                y - rotationZ * dropHeight,
                z - rotationYZ * dropWidth - rotationXZ * dropHeight, maxU, maxV, lightU, lightV);
        addVertex(buffer, x - rotationX * dropWidth + rotationXY * dropHeight,
                y + rotationZ * dropHeight,
                z - rotationYZ * dropWidth + rotationXZ * dropHeight, maxU, minV, lightU, lightV);
        addVertex(buffer, x + rotationX * dropWidth + rotationXY * dropHeight,
                y + rotationZ * dropHeight,
                z + rotationYZ * dropWidth + rotationXZ * dropHeight, minU, minV, lightU, lightV);
        addVertex(buffer, x + rotationX * dropWidth - rotationXY * dropHeight,
                y - rotationZ * dropHeight,
                z + rotationYZ * dropWidth - rotationXZ * dropHeight, minU, maxV, lightU, lightV);
    }

    private void addVertex(BufferBuilder buffer, float x, float y, float z,
                           float u, float v, int lightU, int lightV) {
        // Writes position, texture, color with the current alpha field_82339_as, and light, in
        // that order; the buffer's vertex format must expect that order.
        buffer.func_181662_b(x, y, z).func_187315_a(u, v)
                .func_181666_a(field_70552_h, field_70553_i, field_70551_j, field_82339_as)
                .func_187314_a(lightU, lightV).func_181675_d();
    }

    @Override
    public void func_189213_a() {
        // Copies the current position into the previous one first, so render interpolation starts
        // from where this tick began.
        field_187123_c = field_187126_f;
        field_187124_d = field_187127_g;
        field_187125_e = field_187128_h;

        // Impact phase. Size grows from 0.48 by 0.035 per tick and alpha drops by a sixth per
        // tick. At tick 6 the size is 0.69 and alpha is 0, and the particle expires.
        if (impacted) {
            impactTicks++;
            field_70544_f = 0.48F + impactTicks * 0.035F;
            field_82339_as = Math.max(0.0F, 1.0F - impactTicks / 6.0F);
            if (impactTicks >= 6) func_187112_i();
            return;
        }

        // The lifetime counter advances only before impact, so a splash can run up to six ticks
        // past the 100-tick cap.
        if (++field_70546_d >= field_70547_e) {
            func_187112_i();
            return;
        }

        // Swelling with no movement: the size goes 0.43, 0.51, 0.59, 0.67, 0.75 over the five
        // ticks.
        if (formingTicks > 0) {
            formingTicks--;
            field_70544_f = 0.35F + (5 - formingTicks) * 0.08F;
            return;
        }

        // Falling snaps the size back down to 0.58.
        field_70544_f = 0.58F;
        // Velocity gains 0.045 downward before the move and is damped by 2% after it, so the first
        // fall tick moves 0.045 and the second about 0.089.
        field_187130_j -= field_70545_g;
        func_187110_a(0.0D, field_187130_j, 0.0D);
        field_187130_j *= 0.98D;
        // Clamps any overshoot to targetY. The size is set to 0.70 for this tick, and the impact
        // growth starts next tick at 0.515.
        if (field_187127_g <= targetY) {
            field_187127_g = targetY;
            field_187130_j = 0.0D;
            impacted = true;
            field_70544_f = 0.70F;
        }
    }
}

// Stand-in for Minecraft's TextureAtlasSprite (net.minecraft.client.renderer.texture.TextureAtlasSprite): a named
// sprite covering its whole (imaginary) atlas, UVs 0..1.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final String name;
    protected float minU = 0.0F, maxU = 1.0F, minV = 0.0F, maxV = 1.0F;

    public TextureAtlasSprite(String name) {
        this.name = name;
    }

    public float func_94209_e() { return minU; }
    public float func_94212_f() { return maxU; }
    public float func_94206_g() { return minV; }
    public float func_94210_h() { return maxV; }

    /** u in sixteenths of the sprite. */
    public float func_94214_a(double u) { return minU + (maxU - minU) * (float) u / 16.0F; }
    public float func_94207_b(double v) { return minV + (maxV - minV) * (float) v / 16.0F; }
}

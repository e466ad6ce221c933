// Stand-in for Minecraft's TextureMap (net.minecraft.client.renderer.texture.TextureMap): the block atlas; nothing
// is stitched into it, so every lookup misses and callers fall back to its missing-texture sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureMap {
    public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");
    private final TextureAtlasSprite missing = new TextureAtlasSprite("missingno");

    public TextureAtlasSprite getTextureExtry(String name) {
        return null;
    }

    public TextureAtlasSprite func_174944_f() {
        return missing;
    }
}

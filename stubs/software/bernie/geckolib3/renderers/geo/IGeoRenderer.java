// Stand-in for GeckoLib's IGeoRenderer (software.bernie.geckolib3.renderers.geo.IGeoRenderer): draws a geo model
// as one quad batch, every cube of every shown bone (24 vertices a cube), skipping hidden bones' cubes and the
// children of bones whose children are hidden. Nothing is really drawn; the Tessellator stand-in counts.
package software.bernie.geckolib3.renderers.geo;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.AnimatedGeoModel;

public interface IGeoRenderer<T extends IAnimatable> {
    AnimatedGeoModel<T> getGeoModelProvider();

    default ResourceLocation getTextureLocation(T animatable) {
        return getGeoModelProvider().getTextureLocation(animatable);
    }

    default void render(GeoModel model, T animatable, float partialTicks, float red, float green, float blue, float alpha) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder builder = tessellator.func_178180_c();
        builder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181712_l);
        for (GeoBone bone : model.topLevelBones) renderRecursively(builder, bone, red, green, blue, alpha);
        tessellator.func_78381_a();
    }

    default void renderRecursively(BufferBuilder builder, GeoBone bone, float red, float green, float blue, float alpha) {
        if (!bone.isHidden()) {
            for (float[] cube : bone.cubes) {
                for (int i = 0; i < 24; i++) {
                    builder.func_181662_b(cube[0] / 16.0F, cube[1] / 16.0F, cube[2] / 16.0F).func_187315_a(0.0D, 0.0D)
                            .func_181666_a(red, green, blue, alpha).func_181675_d();
                }
            }
        }
        if (!bone.childrenAreHidden()) {
            for (GeoBone child : bone.childBones) renderRecursively(builder, child, red, green, blue, alpha);
        }
    }
}

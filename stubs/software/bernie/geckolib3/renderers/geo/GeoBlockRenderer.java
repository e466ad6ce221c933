// Stand-in for GeckoLib's GeoBlockRenderer (software.bernie.geckolib3.renderers.geo.GeoBlockRenderer): the tile
// renderer's entry hands over to render(tile, x, y, z, partialTicks, destroyStage), which sets the block's light
// (full: there is no light engine) through OpenGlHelper with GL_TEXTURE_2D as the target, as GeckoLib does, loads the
// geo model, runs its controllers (setLivingAnimations, unique id = position hash, animation tick = world time +
// partial ticks), centres and turns the model to the block's "facing" property, binds the texture and draws it.
package software.bernie.geckolib3.renderers.geo;

import java.util.Map;

import net.minecraft.block.properties.IProperty;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;
import org.lwjgl.opengl.GL11;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.AnimatedGeoModel;

public abstract class GeoBlockRenderer<T extends TileEntity & IAnimatable> extends TileEntitySpecialRenderer<T>
        implements IGeoRenderer<T> {
    private final AnimatedGeoModel<T> modelProvider;

    public GeoBlockRenderer(AnimatedGeoModel<T> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public AnimatedGeoModel<T> getGeoModelProvider() {
        return modelProvider;
    }

    @Override
    public void func_192841_a(T tile, double x, double y, double z, float partialTicks, int destroyStage, float alpha) {
        render(tile, x, y, z, partialTicks, destroyStage);
    }

    public void render(T tile, double x, double y, double z, float partialTicks, int destroyStage) {
        OpenGlHelper.func_77475_a(GL11.GL_TEXTURE_2D, 240.0F, 240.0F);
        GeoModel model = modelProvider.getModel(modelProvider.getModelLocation(tile));
        World world = tile.getWorld();
        double tick = (world == null ? 0 : world.getTotalWorldTime()) + partialTicks;
        modelProvider.setLivingAnimations(tile, getUniqueID(tile), new AnimationEvent<>(tile, tick, partialTicks));
        GlStateManager.pushMatrix();
        GlStateManager.func_179137_b(x + 0.5D, y, z + 0.5D);
        rotateBlock(getFacing(tile));
        func_147499_a(getTextureLocation(tile));
        render(model, tile, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.popMatrix();
    }

    /** The model faces north unturned. */
    protected void rotateBlock(EnumFacing facing) {
        switch (facing) {
            case SOUTH: GlStateManager.func_179114_b(180.0F, 0.0F, 1.0F, 0.0F); break;
            case WEST: GlStateManager.func_179114_b(90.0F, 0.0F, 1.0F, 0.0F); break;
            case EAST: GlStateManager.func_179114_b(270.0F, 0.0F, 1.0F, 0.0F); break;
            case UP: GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F); break;
            case DOWN: GlStateManager.func_179114_b(-90.0F, 1.0F, 0.0F, 0.0F); break;
            default: break;
        }
    }

    /** The block's "facing" property value, or NORTH when it has none (or the tile has no world). */
    protected EnumFacing getFacing(T tile) {
        if (tile.getWorld() == null) return EnumFacing.NORTH;
        for (Map.Entry<IProperty<?>, Comparable<?>> e : tile.getWorld().getBlockState(tile.getPos()).getProperties().entrySet()) {
            if ("facing".equals(e.getKey().getName()) && e.getValue() instanceof EnumFacing) return (EnumFacing) e.getValue();
        }
        return EnumFacing.NORTH;
    }

    public Integer getUniqueID(T tile) {
        return tile.getPos().hashCode();
    }
}

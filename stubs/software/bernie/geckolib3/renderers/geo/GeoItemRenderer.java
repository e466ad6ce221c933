// Stand-in for GeckoLib's GeoItemRenderer (software.bernie.geckolib3.renderers.geo.GeoItemRenderer): renders an
// animated item's model for a stack: loads the geo model, runs the item's controllers (unique id = the item's
// hash; animation tick = client world time + partial ticks), binds the texture and draws the model.
package software.bernie.geckolib3.renderers.geo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.geo.render.built.GeoModel;
import software.bernie.geckolib3.model.AnimatedGeoModel;

public class GeoItemRenderer<T extends Item & IAnimatable> extends TileEntityItemStackRenderer implements IGeoRenderer<T> {
    private final AnimatedGeoModel<T> modelProvider;

    public GeoItemRenderer(AnimatedGeoModel<T> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public AnimatedGeoModel<T> getGeoModelProvider() {
        return modelProvider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void func_192838_a(ItemStack stack, float partialTicks) {
        T item = (T) stack.getItem();
        GeoModel model = modelProvider.getModel(modelProvider.getModelLocation(item));
        World world = Minecraft.getMinecraft().world;
        double tick = (world == null ? 0 : world.getTotalWorldTime()) + partialTicks;
        modelProvider.setLivingAnimations(item, item.hashCode(), new AnimationEvent<>(item, tick, partialTicks));
        GlStateManager.pushMatrix();
        GlStateManager.func_179137_b(0.5D, 0.5D, 0.5D);
        Minecraft.getMinecraft().func_110434_K().func_110577_a(getTextureLocation(item));
        render(model, item, partialTicks, 1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.popMatrix();
    }
}

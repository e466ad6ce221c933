// Stand-in for GeckoLib's AnimatedGeoModel (software.bernie.geckolib3.model.AnimatedGeoModel): names a model's geo,
// texture and animation files; loads each geo file once per model object and registers its bones with this
// model's AnimationProcessor; setLivingAnimations runs the animatable's controllers.
package software.bernie.geckolib3.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;
import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.AnimationProcessor;
import software.bernie.geckolib3.geo.render.built.GeoModel;

public abstract class AnimatedGeoModel<T extends IAnimatable> {
    private final Map<ResourceLocation, GeoModel> models = new HashMap<>();
    private final AnimationProcessor processor = new AnimationProcessor();
    private GeoModel currentModel;

    public abstract ResourceLocation getModelLocation(T object);

    public abstract ResourceLocation getTextureLocation(T object);

    public abstract ResourceLocation getAnimationFileLocation(T animatable);

    /** Loads (once) the geo model; the processor's bones become this model's when it differs from the last one. */
    public GeoModel getModel(ResourceLocation location) {
        GeoModel model = models.get(location);
        if (model == null) {
            model = GeoModel.load(location);
            models.put(location, model);
        }
        if (model != currentModel) {
            processor.clearModelRendererList();
            model.bones.values().forEach(processor::registerModelRenderer);
            currentModel = model;
        }
        return model;
    }

    @SuppressWarnings("rawtypes")
    public void setLivingAnimations(T animatable, Integer uniqueID, AnimationEvent event) {
        processor.tickAnimation(animatable, uniqueID, event);
    }

    public AnimationProcessor getAnimationProcessor() {
        return processor;
    }
}

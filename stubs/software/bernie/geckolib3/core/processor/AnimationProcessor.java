// Stand-in for GeckoLib's AnimationProcessor (software.bernie.geckolib3.core.processor.AnimationProcessor): knows a model's bones by name and runs an animatable's controllers for one animation step.
package software.bernie.geckolib3.core.processor;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

public class AnimationProcessor {
    private final Map<String, IBone> bones = new LinkedHashMap<>();

    public void registerModelRenderer(IBone bone) {
        bones.put(bone.getName(), bone);
    }

    public void clearModelRendererList() {
        bones.clear();
    }

    public IBone getBone(String name) {
        return bones.get(name);
    }

    /** Processes every controller of the animatable's data for this unique id, in order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void tickAnimation(IAnimatable animatable, Integer uniqueID, AnimationEvent event) {
        for (AnimationController controller : animatable.getFactory().getOrCreateAnimationData(uniqueID)
                .getAnimationControllers().values()) {
            controller.process(event);
        }
    }
}

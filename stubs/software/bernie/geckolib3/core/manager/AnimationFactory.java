// Stand-in for GeckoLib's AnimationFactory (software.bernie.geckolib3.core.manager.AnimationFactory): one AnimationData per unique id (a tile or item instance), created on first use by asking the animatable for its controllers.
package software.bernie.geckolib3.core.manager;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib3.core.IAnimatable;

public class AnimationFactory {
    private final IAnimatable animatable;
    private final Map<Integer, AnimationData> dataById = new HashMap<>();

    public AnimationFactory(IAnimatable animatable) {
        this.animatable = animatable;
    }

    public AnimationData getOrCreateAnimationData(Integer uniqueID) {
        AnimationData data = dataById.get(uniqueID);
        if (data == null) {
            data = new AnimationData();
            animatable.registerControllers(data);
            dataById.put(uniqueID, data);
        }
        return data;
    }
}

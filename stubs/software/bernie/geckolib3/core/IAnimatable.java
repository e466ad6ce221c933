// Stand-in for GeckoLib's IAnimatable (software.bernie.geckolib3.core.IAnimatable): something a renderer animates; it adds its controllers and owns an AnimationFactory.
package software.bernie.geckolib3.core;

import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

public interface IAnimatable {
    void registerControllers(AnimationData data);

    AnimationFactory getFactory();
}

// Stand-in for GeckoLib's AnimationEvent (software.bernie.geckolib3.core.event.predicate.AnimationEvent): what a controller's predicate sees: the animatable, the animation tick and the controller being processed.
package software.bernie.geckolib3.core.event.predicate;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.controller.AnimationController;

public class AnimationEvent<T extends IAnimatable> {
    private final T animatable;
    private final float partialTick;
    public double animationTick;
    private AnimationController<T> controller;

    public AnimationEvent(T animatable, double animationTick, float partialTick) {
        this.animatable = animatable;
        this.animationTick = animationTick;
        this.partialTick = partialTick;
    }

    public AnimationController<T> getController() {
        return controller;
    }

    public void setController(AnimationController<T> controller) {
        this.controller = controller;
    }
}

// Stand-in for GeckoLib's AnimationController (software.bernie.geckolib3.core.controller.AnimationController): a named controller whose predicate runs each time a renderer processes it and picks the animation to play.
package software.bernie.geckolib3.core.controller;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

public class AnimationController<T extends IAnimatable> {
    public interface IAnimationPredicate<P extends IAnimatable> {
        PlayState test(AnimationEvent<P> event);
    }

    private final String name;
    private final float transitionLengthTicks;
    private final IAnimationPredicate<T> predicate;
    private AnimationBuilder animation;
    private PlayState playState = PlayState.STOP;

    public AnimationController(T animatable, String name, float transitionLengthTicks, IAnimationPredicate<T> predicate) {
        this.name = name;
        this.transitionLengthTicks = transitionLengthTicks;
        this.predicate = predicate;
    }

    /** Runs the predicate for one animation step; STOP clears the current animation. */
    public PlayState process(AnimationEvent<T> event) {
        event.setController(this);
        playState = predicate.test(event);
        if (playState == PlayState.STOP) animation = null;
        return playState;
    }

    public void setAnimation(AnimationBuilder builder) {
        this.animation = builder;
    }

    public AnimationBuilder getAnimation() {
        return animation;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public String getName() {
        return name;
    }

    public float getTransitionLengthTicks() {
        return transitionLengthTicks;
    }
}

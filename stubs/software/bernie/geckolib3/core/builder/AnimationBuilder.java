// Stand-in for GeckoLib's AnimationBuilder (software.bernie.geckolib3.core.builder.AnimationBuilder): records the animation names to play, in order, each with its loop flag.
package software.bernie.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> loops = new ArrayList<>();

    public AnimationBuilder addAnimation(String animationName, boolean loop) {
        names.add(animationName);
        loops.add(loop);
        return this;
    }

    public List<String> getAnimationNames() {
        return names;
    }

    public boolean isLooping(int index) {
        return loops.get(index);
    }
}

// Stand-in for GeckoLib's PlayState (software.bernie.geckolib3.core.PlayState): a predicate's answer, keep playing or stop.
package software.bernie.geckolib3.core;

public enum PlayState {
    CONTINUE,
    STOP
}

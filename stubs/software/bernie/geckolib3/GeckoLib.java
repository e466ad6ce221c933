// Stand-in for GeckoLib's GeckoLib (software.bernie.geckolib3.GeckoLib): initialization has nothing to set up,
// since models are read from the classpath on first use.
package software.bernie.geckolib3;

public class GeckoLib {
    public static void initialize() {
    }
}

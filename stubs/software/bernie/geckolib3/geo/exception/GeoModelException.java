// Stand-in for GeckoLib's GeoModelException (software.bernie.geckolib3.geo.exception.GeoModelException): a geo
// model file that is missing or cannot be read.
package software.bernie.geckolib3.geo.exception;

import net.minecraft.util.ResourceLocation;

public class GeoModelException extends RuntimeException {
    public GeoModelException(ResourceLocation fileLocation, String message) {
        super(fileLocation + ": " + message);
    }

    public GeoModelException(ResourceLocation fileLocation, String message, Throwable cause) {
        super(fileLocation + ": " + message, cause);
    }
}

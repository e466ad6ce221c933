// Stand-in for GeckoLib's GeoBone (software.bernie.geckolib3.geo.render.built.GeoBone): a named bone of a geo
// model with its pivot, cubes (origin and size, in pixels), children, and the rotation/position/scale/visibility
// that models and animations change.
package software.bernie.geckolib3.geo.render.built;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.core.snapshot.BoneSnapshot;

/**
 * Unlike GeckoLib's GeoBone, this stub keeps no parent link, and its cubes are bare origin and
 * size arrays in pixels rather than cube objects with UVs and quads, so there is no texture
 * mapping.
 */
public class GeoBone implements IBone {
    public final String name;
    public final List<GeoBone> childBones = new ArrayList<>();
    /** Each cube: {originX, originY, originZ, sizeX, sizeY, sizeZ}. */
    public final List<float[]> cubes = new ArrayList<>();
    public final float pivotX, pivotY, pivotZ;
    private float rotationX, rotationY, rotationZ, positionX, positionY, positionZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden, childrenHidden;
    private BoneSnapshot initialSnapshot;

    /** The initial rotation is in radians. */
    public GeoBone(String name, float[] pivot, float[] rotation) {
        this.name = name;
        this.pivotX = pivot[0];
        this.pivotY = pivot[1];
        this.pivotZ = pivot[2];
        this.rotationX = rotation[0];
        this.rotationY = rotation[1];
        this.rotationZ = rotation[2];
    }

    /** Records the current pose as the initial snapshot (done once the model is loaded). */
    public void saveInitialSnapshot() {
        initialSnapshot = new BoneSnapshot(this);
    }

    @Override public BoneSnapshot getInitialSnapshot() { return initialSnapshot; }
    @Override public String getName() { return name; }
    @Override public float getRotationX() { return rotationX; }
    @Override public float getRotationY() { return rotationY; }
    @Override public float getRotationZ() { return rotationZ; }
    @Override public void setRotationX(float value) { rotationX = value; }
    @Override public void setRotationY(float value) { rotationY = value; }
    @Override public void setRotationZ(float value) { rotationZ = value; }
    @Override public float getPositionX() { return positionX; }
    @Override public float getPositionY() { return positionY; }
    @Override public float getPositionZ() { return positionZ; }
    @Override public void setPositionX(float value) { positionX = value; }
    @Override public void setPositionY(float value) { positionY = value; }
    @Override public void setPositionZ(float value) { positionZ = value; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
    @Override public boolean isHidden() { return hidden; }
    @Override public void setHidden(boolean hidden) { setHidden(hidden, hidden); }

    @Override
    public void setHidden(boolean selfHidden, boolean skipChildrenRendering) {
        this.hidden = selfHidden;
        this.childrenHidden = skipChildrenRendering;
    }

    public boolean childrenAreHidden() { return childrenHidden; }
}

// Stand-in for GeckoLib's IBone (software.bernie.geckolib3.core.processor.IBone): a model bone's name, rotation, position, scale and visibility, plus the snapshot taken when the model was loaded.
package software.bernie.geckolib3.core.processor;

import software.bernie.geckolib3.core.snapshot.BoneSnapshot;

public interface IBone {
    String getName();

    float getRotationX();
    float getRotationY();
    float getRotationZ();
    void setRotationX(float value);
    void setRotationY(float value);
    void setRotationZ(float value);

    float getPositionX();
    float getPositionY();
    float getPositionZ();
    void setPositionX(float value);
    void setPositionY(float value);
    void setPositionZ(float value);

    float getScaleX();
    float getScaleY();
    float getScaleZ();
    void setScaleX(float value);
    void setScaleY(float value);
    void setScaleZ(float value);

    boolean isHidden();
    void setHidden(boolean hidden);
    /** Hides the bone itself and, separately, its children. */
    void setHidden(boolean selfHidden, boolean skipChildrenRendering);

    BoneSnapshot getInitialSnapshot();
}

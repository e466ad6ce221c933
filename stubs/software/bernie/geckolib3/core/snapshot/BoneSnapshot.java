// Stand-in for GeckoLib's BoneSnapshot (software.bernie.geckolib3.core.snapshot.BoneSnapshot): a copy of a bone's rotation, position offset and scale at one moment.
package software.bernie.geckolib3.core.snapshot;

import software.bernie.geckolib3.core.processor.IBone;

public class BoneSnapshot {
    public final String name;
    public float rotationValueX, rotationValueY, rotationValueZ;
    public float positionOffsetX, positionOffsetY, positionOffsetZ;
    public float scaleValueX, scaleValueY, scaleValueZ;

    public BoneSnapshot(IBone bone) {
        name = bone.getName();
        rotationValueX = bone.getRotationX();
        rotationValueY = bone.getRotationY();
        rotationValueZ = bone.getRotationZ();
        positionOffsetX = bone.getPositionX();
        positionOffsetY = bone.getPositionY();
        positionOffsetZ = bone.getPositionZ();
        scaleValueX = bone.getScaleX();
        scaleValueY = bone.getScaleY();
        scaleValueZ = bone.getScaleZ();
    }
}

package alrirex.thaumicattempts.world.tile;

import net.minecraft.tileentity.TileEntity;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

/** Decorative tile of the ancient fire: it only gives the GeckoLib renderer something to draw. */
public class TileAncientFire extends TileEntity implements IAnimatable {
    private final AnimationFactory factory = new AnimationFactory(this);

    /** The model is static, so no controller plays. */
    @Override
    public void registerControllers(AnimationData data) {
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }
}

package alrirex.thaumicattempts.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import thaumcraft.common.tiles.crafting.TileInfusionMatrix;

import alrirex.thaumicattempts.integration.infusion.IParallelInfusionMatrixAccess;

/** Lets the infusion matrix upgrade make the matrix look at its surroundings again. */
@Mixin(value = TileInfusionMatrix.class, remap = false)
public abstract class MixinTileInfusionMatrix implements IParallelInfusionMatrixAccess {
    @Shadow
    public boolean checkSurroundings;

    @Override
    public void ta$setCheckSurroundings(boolean check) {
        this.checkSurroundings = check;
    }
}

/*
 * Tile entity for the matrix upgrade block that forwards goggles text and every aspect-container
 * call to the tile entity directly behind it, opposite the block's FACING. getMatrix looks that
 * tile up on every call rather than caching it. When there is no world, the block is not an
 * upgrade block, or the neighbour lacks the needed interface, calls return empty text, an empty
 * AspectList, false or 0. In that case addToContainer returns the full amount. The tile also loops
 * its "upgrade" animation.
 */
package alrirex.thaumicattempts.world.tile;

import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.items.IGogglesDisplayExtended;

import alrirex.thaumicattempts.world.block.BlockInfusionMatrixUpgrade;

public class TileInfusionMatrixUpgrade extends TileEntity implements IAnimatable, IGogglesDisplayExtended, IAspectContainer {

    private final AnimationFactory factory = new AnimationFactory(this);

    @Override
    public void registerControllers(AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "upgrade_controller", 0.0f, this::predicate));
    }

    /**
     * Plays the "upgrade" clip on loop with no state checks.
     */
    private <E extends IAnimatable> PlayState predicate(AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("upgrade", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return this.factory;
    }

    @Override
    public String[] getIGogglesText() {
        TileEntity matrix = this.getMatrix();
        // Goggles text comes entirely from the neighbouring tile; without one, nothing is shown.
        if (!(matrix instanceof IGogglesDisplayExtended)) {
            return new String[0];
        }
        return ((IGogglesDisplayExtended) matrix).getIGogglesText();
    }

    @Override
    public AspectList getAspects() {
        IAspectContainer matrix = this.getAspectContainer();
        // A new empty list stands in when there is no neighbour to report aspects.
        return matrix == null ? new AspectList() : matrix.getAspects();
    }

    @Override
    public void setAspects(AspectList aspects) {
        IAspectContainer matrix = this.getAspectContainer();
        if (matrix != null) {
            matrix.setAspects(aspects);
        }
    }

    @Override
    public boolean doesContainerAccept(Aspect tag) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix != null && matrix.doesContainerAccept(tag);
    }

    @Override
    public int addToContainer(Aspect tag, int amount) {
        IAspectContainer matrix = this.getAspectContainer();
        // In the Thaumcraft API the return value is the amount left over, so returning the full
        // amount reports that nothing was stored.
        return matrix == null ? amount : matrix.addToContainer(tag, amount);
    }

    @Override
    public boolean takeFromContainer(Aspect tag, int amount) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix != null && matrix.takeFromContainer(tag, amount);
    }

    @Override
    @Deprecated
    public boolean takeFromContainer(AspectList aspects) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix != null && matrix.takeFromContainer(aspects);
    }

    @Override
    public boolean doesContainerContainAmount(Aspect tag, int amount) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix != null && matrix.doesContainerContainAmount(tag, amount);
    }

    @Override
    @Deprecated
    public boolean doesContainerContain(AspectList aspects) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix != null && matrix.doesContainerContain(aspects);
    }

    @Override
    public int containerContains(Aspect tag) {
        IAspectContainer matrix = this.getAspectContainer();
        return matrix == null ? 0 : matrix.containerContains(tag);
    }

    private IAspectContainer getAspectContainer() {
        TileEntity matrix = this.getMatrix();
        return matrix instanceof IAspectContainer ? (IAspectContainer) matrix : null;
    }

    private TileEntity getMatrix() {
        if (this.world == null) {
            return null;
        }
        IBlockState state = this.world.getBlockState(this.pos);
        // The block check comes before reading FACING, because getValue throws when the state
        // lacks that property.
        if (!(state.getBlock() instanceof BlockInfusionMatrixUpgrade)) {
            return null;
        }
        EnumFacing relativeFacing = state.getValue(BlockInfusionMatrixUpgrade.FACING);
        // The matrix sits one block against FACING. For example, an upgrade facing north reads the
        // tile one block south.
        BlockPos matrixPos = this.pos.offset(relativeFacing.getOpposite());
        return this.world.getTileEntity(matrixPos);
    }
}

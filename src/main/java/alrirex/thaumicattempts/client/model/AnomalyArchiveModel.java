/*
 * Gives GeckoLib the archive's assets and, every frame, sets which panel bones are hidden from the
 * tile's state. Panel ids and per-panel visibility both come from TileAnomalyArchive.
 */
package alrirex.thaumicattempts.client.model;

import net.minecraft.util.ResourceLocation;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.processor.IBone;
import software.bernie.geckolib3.model.AnimatedGeoModel;

import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/** The archive's panels are bones "bone" + id; each one the tile reports hidden is hidden. */
public class AnomalyArchiveModel extends AnimatedGeoModel<TileAnomalyArchive> {
    @Override
    public ResourceLocation getModelLocation(TileAnomalyArchive object) {
        return new ResourceLocation("thaumicattempts", "geo/anomaly_archive.geo.json");
    }

    @Override
    public ResourceLocation getTextureLocation(TileAnomalyArchive object) {
        return new ResourceLocation("thaumicattempts", "textures/blocks/archi.png");
    }

    @Override
    public ResourceLocation getAnimationFileLocation(TileAnomalyArchive object) {
        return new ResourceLocation("thaumicattempts", "animations/anomaly_archive.animation.json");
    }

    @Override
    public void setLivingAnimations(TileAnomalyArchive tile, Integer uniqueId, AnimationEvent event) {
        // Runs first, so the visibility set below is applied on top of this frame's animation
        // pass.
        super.setLivingAnimations(tile, uniqueId, event);
        // Visibility is recomputed each frame, so a panel the tile no longer reports hidden shows
        // again.
        for (int i = 0; i < TileAnomalyArchive.getPanelBoneCount(); i++) {
            int id = TileAnomalyArchive.getPanelBone(i);
            IBone bone = getAnimationProcessor().getBone("bone" + id);
            // A panel id with no matching bone in the geo file is skipped rather than failing.
            if (bone == null) continue;
            // With no tile every panel shows.
            boolean hide = tile != null && tile.isBoneHidden(id);
            // The same value goes to both flags, so a hidden panel also hides anything attached
            // under its bone.
            bone.setHidden(hide, hide);
        }
    }
}

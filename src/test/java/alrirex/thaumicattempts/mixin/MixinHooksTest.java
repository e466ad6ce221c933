/*
 * Runs the rift-well hooks against a Thaumcraft flux rift subclass that calls them from its update
 * and size setter, and checks how a rift bound to an otherworld needle is managed. A needle here
 * is a needle block, its part above and a closed anomaly three blocks east; a rift spawned two
 * blocks east is owned by it after twenty ticks. The tests cover shrinking on shutdown, release
 * when the owner no longer controls the rift, and Thaumcraft's own behaviour for unmanaged rifts.
 * They also cover the fitted point shape across rebuilds and the lightmap call.
 */
package alrirex.thaumicattempts.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import thaumcraft.common.entities.EntityFluxRift;

import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.client.render.GeckoRenderCompat;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.integration.rift.RiftWellLifecycle;
import alrirex.thaumicattempts.integration.rift.RiftWellShapeHooks;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;

/**
 * The stand-in host applies no mixins, so this rift calls the hooks where MixinEntityFluxRift injects them, and the
 * lightmap hook is called as MixinGeoBlockRenderer's redirect calls it.
 */
class MixinHooksTest {
    static class MixedRift extends EntityFluxRift {
        MixedRift(World world) {
            super(world);
        }

        @Override
        public void func_70071_h_() {
            // A true answer means the hook handled this tick, so Thaumcraft's own update is
            // skipped.
            if (RiftWellLifecycle.beforeUpdate(this)) return;
            super.func_70071_h_();
        }

        @Override
        public void setRiftSize(int size) {
            // The hook runs after Thaumcraft rebuilds the shape for the new size, so it can
            // replace the rebuilt points.
            super.setRiftSize(size);
            RiftWellShapeHooks.afterRebuild(this);
        }
    }

    private final TestWorld test = new TestWorld();

    private MixedRift rift(BlockPos at, int size) {
        MixedRift rift = new MixedRift(test.world);
        // The rift is centred on the block and one block above it, and the fixed seed keeps its
        // shape repeatable.
        rift.func_70107_b(at.func_177958_n() + 0.5, at.func_177956_o() + 1, at.func_177952_p() + 0.5);
        rift.setRiftSeed(77);
        rift.setRiftSize(size);
        // Size is set before spawning, so the rebuild hook has already run once when the rift
        // enters the world.
        test.world.spawnEntity(rift);
        return rift;
    }

    private BlockPos needle(BlockPos pos) {
        test.world.setBlockState(pos, TABlocks.OTHERWORLD_NEEDLE.func_176223_P());
        test.world.setBlockState(pos.func_177984_a(), TABlocks.OTHERWORLD_NEEDLE_PART.func_176223_P());
        test.world.spawnEntity(new EntityClosedAnomaly(test.world, pos.func_177982_a(3, 0, 0), FluxAnomalyTier.SURFACE));
        return pos;
    }

    @Test
    void geckoLightmapCallReachesTheLightmapUnit() {
        // The target is GL_TEXTURE_2D, and the brightness pair must reach OpenGlHelper unchanged.
        GeckoRenderCompat.setLightmapTextureCoords(GL11.GL_TEXTURE_2D, 120.0F, 48.0F);
        assertEquals(120.0F, OpenGlHelper.lastBrightnessX);
        assertEquals(48.0F, OpenGlHelper.lastBrightnessY);
    }

    @Test
    void managedShutDownRiftShrinksEveryTenthTickAndGoesAtSizeOne() {
        BlockPos owner = needle(new BlockPos(0, 64, 0));
        MixedRift rift = rift(owner.func_177982_a(2, 0, 0), 3);
        // Twenty ticks let the needle claim the rift, which the OWNER entry in the rift's entity
        // data then records.
        test.tick(20);
        assertEquals(owner, BlockPos.func_177969_a(rift.getEntityData().func_74763_f(RiftWellLifecycle.OWNER)));
        RiftWellLifecycle.shutdown(rift, owner);
        int size = rift.getRiftSize();
        int shrinks = 0;
        // The loop counts each drop in size over at most ten ticks and stops early once
        // field_70128_L is set.
        for (int i = 0; i < 10 && !rift.field_70128_L; i++) {
            test.tick(1);
            if (rift.getRiftSize() < size) { shrinks++; size = rift.getRiftSize(); }
        }
        assertEquals(1, shrinks, "one step in ten ticks");
        // Starting from 3, the one step already taken leaves size 2. At one step per ten ticks,
        // thirty ticks are enough to reach size one and removal.
        test.tick(30);
        assertTrue(rift.field_70128_L, "removed at size one");
    }

    @Test
    void riftWhoseOwnerNoLongerControlsItIsReleased() {
        MixedRift rift = rift(new BlockPos(40, 64, 40), 5);
        // No needle stands at this position, so the first update hook releases the rift: it
        // answers false and clears MANAGED.
        RiftWellLifecycle.manage(rift, new BlockPos(40, 64, 40));
        assertFalse(RiftWellLifecycle.beforeUpdate(rift));
        assertFalse(rift.getEntityData().func_74764_b(RiftWellLifecycle.MANAGED));
    }

    @Test
    void unmanagedRiftIsLeftToItsOwnUpdate() {
        MixedRift rift = rift(new BlockPos(80, 64, 80), 4);
        // The rift is unmanaged, so the hook answers false and Thaumcraft's collapse takes size 4
        // to 3 in one tick.
        rift.setCollapse(true);
        assertFalse(RiftWellLifecycle.beforeUpdate(rift));
        test.tick(1);
        assertEquals(3, rift.getRiftSize(), "Thaumcraft's own collapse ran");
    }

    @Test
    void riftBoundToANeedleKeepsItsFittedShapeAfterARebuild() {
        BlockPos owner = needle(new BlockPos(120, 64, 0));
        MixedRift rift = rift(owner.func_177982_a(2, 0, 0), 6);
        // The points are copied into new lists because rift.points itself changes when the shape
        // is refitted.
        List<Vec3d> vanilla = new ArrayList<>(rift.points);
        test.tick(20);
        List<Vec3d> fitted = new ArrayList<>(rift.points);
        assertNotEquals(vanilla, fitted, "the needle fits the shape");
        // Setting the same size triggers Thaumcraft's rebuild, after which the hook must restore
        // exactly the fitted points.
        rift.setRiftSize(rift.getRiftSize());
        assertEquals(fitted, rift.points);
    }

    @Test
    void aBoundRiftAboveTheVisualCapTakesTheShapeOfEachNewSize() {
        BlockPos owner = needle(new BlockPos(160, 64, 0));
        MixedRift rift = rift(owner.func_177982_a(2, 0, 0), 70);
        test.tick(20);
        RiftWellLifecycle.shutdown(rift, owner);
        test.tick(10);
        assertTrue(rift.getRiftSize() < 70, "the shut-down rift shrank");
        // The expected count uses integer division: at size 69 it would be 2 + 69 / 2 = 2 + 34 =
        // 36 points, so the shape follows the new size rather than staying fitted.
        assertEquals(2 + rift.getRiftSize() / 2, rift.points.size(), "its points are rebuilt for the new size");
    }
}

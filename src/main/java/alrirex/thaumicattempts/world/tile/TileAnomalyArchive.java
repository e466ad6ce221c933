/*
 * Tracks which of twelve model panel bones are hidden on this block entity. Each hidden bone comes
 * back after a random delay, but only while a linked flux anomaly entity is alive in the world.
 * Hiding picks a random visible bone, records its restore tick and syncs. Once a second, the tick
 * method restores the bones whose time has come and reopens the decipher cycle. Deciphering uses a
 * separate cooldown tick and a one-shot cycle flag that can only be claimed once every bone is
 * hidden. All state is saved to NBT and sent whole to clients.
 */
package alrirex.thaumicattempts.world.tile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;
import net.minecraft.util.math.AxisAlignedBB;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.controller.AnimationController;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;

public class TileAnomalyArchive extends TileEntity implements IAnimatable, ITickable {

    /**
     * Bone ids in the animated model. Bit i of hiddenBones and restoreAt[i] both refer to
     * PANEL_BONES[i], so this order fixes what the saved mask means.
     */
    private static final int[] PANEL_BONES = {17, 18, 19, 20, 16, 21, 22, 23, 27, 28, 31, 32};
    private static final int BONE_COUNT = PANEL_BONES.length;

    /**
     * Restore delays span 8400 to 12000 ticks.
     */
    private static final long MIN_RESTORE_TICKS = 7_000L * 6L / 5L;
    private static final long MAX_RESTORE_TICKS = 10_000L * 6L / 5L;
    private static final int RESTORE_CHECK_INTERVAL = 20;

    private final AnimationFactory factory = new AnimationFactory(this);
    /**
     * World tick at which each hidden bone returns; 0 means no tick is set.
     */
    private final long[] restoreAt = new long[BONE_COUNT];
    /**
     * Bit mask of hidden bones, indexed like PANEL_BONES.
     */
    private int hiddenBones;
    private int restoreCheckTicker;
    private UUID anomalyId;
    private long decipherReadyAt;
    /**
     * Starts true, so a new archive can be claimed as soon as every bone is hidden.
     */
    private boolean decipherCycleReady = true;

    public void linkToAnomaly(final UUID id) {
        // Server only; a null id leaves any existing link in place.
        if (field_145850_b == null || field_145850_b.field_72995_K || id == null) return;
        this.anomalyId = id;
        markDirtyAndSync();
    }

    public boolean isLinkedTo(final UUID id) {
        return id != null && id.equals(this.anomalyId);
    }

    public boolean hasAnyVisibleBone() {
        for (int i = 0; i < BONE_COUNT; i++) {
            if (!isBoneHiddenAt(i)) return true;
        }
        return false;
    }

    public boolean isDecipheringOnCooldown() {
        // Compares world time with the stored ready tick, so clients can also answer from synced
        // data.
        return field_145850_b != null && field_145850_b.func_82737_E() < decipherReadyAt;
    }

    public void startDecipheringCooldown(final long durationTicks) {
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        // Negative durations count as zero, which leaves the archive off cooldown.
        decipherReadyAt = field_145850_b.func_82737_E() + Math.max(0L, durationTicks);
        markDirtyAndSync();
    }

    public boolean isDecipherCycleReady() {
        return decipherCycleReady;
    }

    public boolean claimDecipherCycle() {
        // Succeeds at most once per cycle and only when every bone is hidden; the tick method sets
        // the flag again when it restores any bone.
        if (field_145850_b == null || field_145850_b.field_72995_K || !decipherCycleReady || hasAnyVisibleBone()) return false;
        decipherCycleReady = false;
        markDirtyAndSync();
        return true;
    }

    public void disableRegeneration(final UUID id) {
        // Only the linked id clears the link. With no link the tick method returns early, so
        // hidden bones stay hidden.
        if (field_145850_b == null || field_145850_b.field_72995_K || !isLinkedTo(id)) return;
        anomalyId = null;
        markDirtyAndSync();
    }

    public boolean hideRandomVisibleBone() {
        return hideRandomVisibleBoneAndGetId() >= 0;
    }

    public int hideRandomVisibleBoneAndGetId() {
        // Returns the model bone id, not the array index. Returns -1 on the client or when every
        // bone is already hidden.
        if (field_145850_b == null || field_145850_b.field_72995_K) return -1;

        // Counts visible bones, then hides the n-th visible one. With bones 0 and 2 hidden, 10 are
        // visible; if nextInt gives 1, index 1 only drops the counter to 0, index 2 is skipped,
        // and index 3 is hidden, returning bone id 20.
        int visible = 0;
        for (int i = 0; i < BONE_COUNT; i++) {
            if (!isBoneHiddenAt(i)) visible++;
        }
        if (visible == 0) return -1;

        int selected = field_145850_b.field_73012_v.nextInt(visible);
        for (int i = 0; i < BONE_COUNT; i++) {
            if (isBoneHiddenAt(i)) continue;
            if (selected-- == 0) {
                hiddenBones |= 1 << i;
                restoreAt[i] = field_145850_b.func_82737_E() + randomRestoreDelay();
                markDirtyAndSync();
                return PANEL_BONES[i];
            }
        }
        return -1;
    }

    public boolean isBoneHidden(final int bone) {
        // Takes a model bone id; ids that are not in PANEL_BONES are reported as visible.
        final int index = panelBoneIndex(bone);
        return index >= 0 && isBoneHiddenAt(index);
    }

    private boolean isBoneHiddenAt(final int index) {
        return (hiddenBones & (1 << index)) != 0;
    }

    private static int panelBoneIndex(final int bone) {
        for (int i = 0; i < BONE_COUNT; i++) {
            if (PANEL_BONES[i] == bone) return i;
        }
        return -1;
    }

    public static int getPanelBoneCount() {
        return BONE_COUNT;
    }

    public static int getPanelBone(final int index) {
        // An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        return PANEL_BONES[index];
    }

    // Uniform delay between MIN_RESTORE_TICKS and MAX_RESTORE_TICKS, both inclusive.
    private long randomRestoreDelay() {
        // 3601 possible values, so the result falls between 8400 and 12000.
        final long range = MAX_RESTORE_TICKS - MIN_RESTORE_TICKS + 1L;
        return MIN_RESTORE_TICKS + field_145850_b.field_73012_v.nextInt((int) range);
    }

    @Override
    public void func_73660_a() {
        // Restoration runs only on the server, only while linked, and only on every 20th call; the
        // counter is not saved.
        if (field_145850_b == null || field_145850_b.field_72995_K || anomalyId == null
                || ++restoreCheckTicker < RESTORE_CHECK_INTERVAL) {
            return;
        }
        restoreCheckTicker = 0;

        // While the linked anomaly is missing from the loaded entities or is dead, nothing is
        // restored. Restore ticks that passed in the meantime fire as soon as it is found again.
        final EntityFluxAnomalyBurst anomaly = findLinkedAnomaly();
        if (anomaly == null) return;

        final long now = field_145850_b.func_82737_E();
        boolean changed = false;
        for (int i = 0; i < BONE_COUNT; i++) {
            final int mask = 1 << i;
            if ((hiddenBones & mask) == 0) continue;
            // A hidden bone with no restore tick, such as one whose key was absent on load, gets a
            // fresh delay instead of returning at once.
            if (restoreAt[i] <= 0L) {
                restoreAt[i] = now + randomRestoreDelay();
                changed = true;
            } else if (now >= restoreAt[i]) {
                hiddenBones &= ~mask;
                restoreAt[i] = 0L;
                // Any restored bone reopens the decipher cycle.
                decipherCycleReady = true;
                changed = true;
            }
        }
        // One sync per check, however many bones changed.
        if (changed) markDirtyAndSync();
    }

    @Nullable
    private EntityFluxAnomalyBurst findLinkedAnomaly() {
        // Linear scan over every loaded entity in the world.
        for (Entity entity : field_145850_b.field_72996_f) {
            if (!(entity instanceof EntityFluxAnomalyBurst)) continue;
            final EntityFluxAnomalyBurst anomaly = (EntityFluxAnomalyBurst) entity;
            if (anomalyId.equals(anomaly.getAnomalyId()) && !anomaly.field_70128_L) return anomaly;
        }
        return null;
    }

    private void markDirtyAndSync() {
        func_70296_d();
        if (field_145850_b != null) {
            final IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            // Re-sends the current block state with flag 3 so clients receive the update packet.
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public void func_145839_a(final NBTTagCompound compound) {
        super.func_145839_a(compound);
        hiddenBones = compound.func_74762_e("HiddenArchiveBones");
        for (int i = 0; i < BONE_COUNT; i++) {
            restoreAt[i] = compound.func_74763_f("ArchiveBone" + PANEL_BONES[i] + "RestoreAt");
        }
        anomalyId = compound.func_186855_b("ArchiveAnomaly")
                ? compound.func_186857_a("ArchiveAnomaly") : null;
        decipherReadyAt = compound.func_74763_f("ArchiveDecipherReadyAt");
        // A missing key reads as ready, matching the field's default; otherwise the stored flag is
        // used.
        decipherCycleReady = !compound.func_74764_b("ArchiveDecipherCycleReady")
                || compound.func_74767_n("ArchiveDecipherCycleReady");
    }

    @Override
    public NBTTagCompound func_189515_b(final NBTTagCompound compound) {
        super.func_189515_b(compound);
        compound.func_74768_a("HiddenArchiveBones", hiddenBones);
        for (int i = 0; i < BONE_COUNT; i++) {
            // Zero restore ticks and a zero cooldown are left out; reading an absent long gives 0,
            // so both round-trip.
            if (restoreAt[i] > 0L) {
                compound.func_74772_a("ArchiveBone" + PANEL_BONES[i] + "RestoreAt", restoreAt[i]);
            }
        }
        if (anomalyId != null) compound.func_186854_a("ArchiveAnomaly", anomalyId);
        if (decipherReadyAt > 0L) compound.func_74772_a("ArchiveDecipherReadyAt", decipherReadyAt);
        compound.func_74757_a("ArchiveDecipherCycleReady", decipherCycleReady);
        return compound;
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    @Nullable
    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(final NetworkManager net, final SPacketUpdateTileEntity packet) {
        // Clients load the update through the same reader as saved data.
        func_145839_a(packet.func_148857_g());
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // The render box extends 2 blocks on x and z and 3 on y beyond the block.
        return new AxisAlignedBB(field_174879_c).func_72314_b(2.0D, 3.0D, 2.0D);
    }

    @Override
    public double func_145833_n() {
        return 256.0D * 256.0D;
    }

    @Override
    public void registerControllers(final AnimationData data) {
        data.addAnimationController(new AnimationController<>(this, "archive_controller", 0.0F, this::animationPredicate));
    }

    private <E extends IAnimatable> PlayState animationPredicate(final AnimationEvent<E> event) {
        event.getController().setAnimation(new AnimationBuilder().addAnimation("wait", true));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }
}

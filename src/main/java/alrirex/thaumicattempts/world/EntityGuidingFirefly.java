/*
 * Keeps a small hovering entity circling above its caster and, until its lifetime ends or the
 * caster is gone, fires copies of the caster's focus package at living entities nearby. Each tick,
 * updateOrbit eases an anchor toward a point above the caster and steers the entity around it. The
 * attack code then either fires the next queued shot or, once the queue is empty and the attack
 * deadline has passed, fills a new volley from findTargets. All deadlines are ages compared
 * against field_70173_aa, which is saved with them. The colour and the shot count are also kept in
 * synced data, which the two public getters read.
 */
package alrirex.thaumicattempts.world;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityFlying;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;

import thaumcraft.api.casters.FocusEffect;
import thaumcraft.api.casters.FocusEngine;
import thaumcraft.api.casters.FocusPackage;
import thaumcraft.api.casters.Trajectory;
import thaumcraft.common.entities.projectile.EntityFocusProjectile;
import thaumcraft.common.lib.utils.EntityUtils;

public final class EntityGuidingFirefly extends EntityFlying {
    /**
     * Synced integer slots for this class. func_70088_a gives them starting values and the private
     * setters write to them.
     */
    private static final DataParameter<Integer> FOCUS_COLOR =
            EntityDataManager.func_187226_a(EntityGuidingFirefly.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> PROJECTILES_PER_ATTACK =
            EntityDataManager.func_187226_a(EntityGuidingFirefly.class, DataSerializers.field_187192_b);

    /**
     * Used when there is no package or none of its effects is non-null.
     */
    private static final int DEFAULT_FOCUS_COLOR = 0x8A5AC7;
    /**
     * Added to every side of this entity's own box, so the search box is 32 wider than that box in
     * each axis.
     */
    private static final double TARGET_RANGE = 16.0D;
    private static final float PROJECTILE_SPEED = 0.9333334F;
    /**
     * A volley starts at most every 20 ticks, counted from the previous volley's start. Shots
     * within a volley are 6 ticks apart, so a 3-shot volley fires at +0, +6 and +12 and is done
     * before the next deadline at +20.
     */
    private static final int ATTACK_INTERVAL_TICKS = 20;
    private static final int SHOT_INTERVAL_TICKS = 6;

    private static final int FLIGHT_PATTERN_COUNT = 5;

    private FocusPackage shotPackage;
    private int durationTicks = 60;
    private int projectilesPerAttack = 1;
    /**
     * Starts at 20, so a fresh entity attacks no earlier than age 20.
     */
    private int nextAttackTick = ATTACK_INTERVAL_TICKS;
    /**
     * Counts shots actually fired across all volleys; modulo 5 it picks the aim pattern in
     * launchProjectile.
     */
    private int patternCursor;
    /**
     * Rotates which sorted target each volley starts from.
     */
    private int volleyIndex;
    /**
     * Three slots match the upper clamp in setProjectilesPerAttack, so queuedShotCount, taken from
     * projectilesPerAttack, never exceeds the array.
     */
    private final int[] queuedTargetIds = new int[]{-1, -1, -1};
    /**
     * Shots remain while queuedShotIndex < queuedShotCount; nextQueuedShotTick is the age at which
     * the next one may fire.
     */
    private int queuedShotCount;
    private int queuedShotIndex;
    private int nextQueuedShotTick;
    /**
     * When true, only candidates that EntityUtils.isFriendly reports as friendly are targeted, and
     * projectiles get 3 instead of 2 as their last constructor argument.
     */
    private boolean targetFriendly;

    /**
     * The orbit centre. It starts at the spawn anchor and is then pulled toward the point above
     * the owner.
     */
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    /**
     * Random start angle in [0, 2π) added to every orbit angle and wobble term.
     */
    private float orbitPhase;

    /**
     * Leaves shotPackage null, so getOwner returns null and the first tick removes the entity
     * unless func_70037_a loads a package.
     */
    public EntityGuidingFirefly(World world) {
        super(world);
        this.func_70105_a(0.30F, 0.30F);
        this.func_189654_d(true);
        this.func_94061_f(true);
        this.func_174810_b(true);
        this.func_184224_h(true);
        this.field_70145_X = true;
        this.func_110163_bv();
    }

    /**
     * Duration is at least one second, so 0 becomes 20 ticks and 5 becomes 100; the shot count is
     * clamped to 1..3. The spawn point lies 0.75 from the anchor along the starting phase and 0.15
     * above it.
     */
    public EntityGuidingFirefly(FocusPackage focusPackage, Vec3d anchor, int durationSeconds, int projectilesPerAttack, boolean targetFriendly) {
        this(focusPackage.world);
        this.shotPackage = focusPackage;
        this.setFocusColor(calculateFocusColor(focusPackage));
        this.durationTicks = Math.max(1, durationSeconds) * 20;
        this.setProjectilesPerAttack(projectilesPerAttack);
        this.targetFriendly = targetFriendly;
        this.anchorX = anchor.field_72450_a;
        this.anchorY = anchor.field_72448_b;
        this.anchorZ = anchor.field_72449_c;
        this.orbitPhase = this.field_70146_Z.nextFloat() * ((float) Math.PI * 2.0F);
        this.func_70107_b(this.anchorX + Math.cos(this.orbitPhase) * 0.75D, this.anchorY + 0.15D, this.anchorZ + Math.sin(this.orbitPhase) * 0.75D);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(FOCUS_COLOR, DEFAULT_FOCUS_COLOR);
        this.field_70180_af.func_187214_a(PROJECTILES_PER_ATTACK, 1);
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(1.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.1D);
    }

    @Override
    public void func_70071_h_() {
        // The same flags set in the constructor are applied again on every tick before the parent
        // update.
        this.field_70145_X = true;
        this.func_189654_d(true);
        super.func_70071_h_();

        // The rest runs only when this world flag is false; otherwise only the parent update above
        // happens.
        if (this.field_70170_p.field_72995_K) {
            return;
        }

        EntityLivingBase owner = this.getOwner();
        // Removal happens on the first tick whose age exceeds durationTicks, or as soon as the
        // owner is missing or not alive.
        if (owner == null || !owner.func_70089_S() || this.field_70173_aa > this.durationTicks) {
            this.func_70106_y();
            return;
        }

        this.updateOrbit(owner);

        if (this.queuedShotIndex < this.queuedShotCount && this.field_70173_aa >= this.nextQueuedShotTick) {
            this.launchQueuedShot(owner);
        }

        // While a volley is unfinished, no new one starts, even if nextAttackTick has passed.
        if (this.queuedShotIndex < this.queuedShotCount) {
            return;
        }
        if (this.field_70173_aa < this.nextAttackTick) {
            return;
        }

        List<EntityLivingBase> targets = this.findTargets(owner);
        if (targets.isEmpty()) {
            // With nothing in range, it looks again after 5 ticks instead of the full 20.
            this.nextAttackTick = this.field_70173_aa + 5;
            return;
        }

        // Targets are taken by rotating through the distance-sorted list, so repeats occur when
        // there are fewer targets than shots. With two targets and three shots, volleyIndex 0
        // gives targets 0,1,0 and volleyIndex 1 gives 1,0,1.
        this.queuedShotCount = this.projectilesPerAttack;
        this.queuedShotIndex = 0;
        for (int i = 0; i < this.queuedShotCount; i++) {
            this.queuedTargetIds[i] = targets.get((this.volleyIndex + i) % targets.size()).func_145782_y();
        }
        this.volleyIndex++;
        this.nextAttackTick = this.field_70173_aa + ATTACK_INTERVAL_TICKS;
        // Setting the shot tick to now and calling launchQueuedShot directly fires the first shot
        // on this same tick.
        this.nextQueuedShotTick = this.field_70173_aa;
        this.launchQueuedShot(owner);
    }

    /**
     * Fires the stored target if it is still a living entity that is alive, and otherwise the
     * nearest current candidate. If there is none, the slot is still used up and spaced 6 ticks
     * out, but patternCursor does not advance.
     */
    private void launchQueuedShot(EntityLivingBase owner) {
        if (this.queuedShotIndex >= this.queuedShotCount) {
            return;
        }

        Entity entity = this.field_70170_p.func_73045_a(this.queuedTargetIds[this.queuedShotIndex]);
        EntityLivingBase target = entity instanceof EntityLivingBase && entity.func_70089_S()
                ? (EntityLivingBase) entity
                : this.findReplacementTarget(owner);

        if (target != null) {
            this.launchProjectile(owner, target, this.patternCursor++ % FLIGHT_PATTERN_COUNT);
        }

        this.queuedShotIndex++;
        this.nextQueuedShotTick = this.field_70173_aa + SHOT_INTERVAL_TICKS;
    }

    /**
     * findTargets sorts by ascending distance, so this is the nearest candidate, or null when the
     * list is empty.
     */
    private EntityLivingBase findReplacementTarget(EntityLivingBase owner) {
        List<EntityLivingBase> targets = this.findTargets(owner);
        return targets.isEmpty() ? null : targets.get(0);
    }

    private void updateOrbit(EntityLivingBase owner) {
        double followX = owner.field_70165_t;
        double followY = owner.field_70163_u + owner.field_70131_O + 0.65D;
        double followZ = owner.field_70161_v;

        // If the anchor is more than 8 from the follow point (squared distance over 64), the
        // anchor and entity jump there with the motion components zeroed. Otherwise the anchor
        // covers 24% of the gap per tick, so a gap of 5 shrinks to 3.8.
        double anchorDistanceSq = (this.anchorX - followX) * (this.anchorX - followX)
                + (this.anchorY - followY) * (this.anchorY - followY)
                + (this.anchorZ - followZ) * (this.anchorZ - followZ);
        if (anchorDistanceSq > 64.0D) {
            this.anchorX = followX;
            this.anchorY = followY;
            this.anchorZ = followZ;
            this.func_70107_b(followX, followY, followZ);
            this.field_70179_y = 0.0D;
            this.field_70181_x = 0.0D;
            this.field_70159_w = 0.0D;
        } else {
            this.anchorX += (followX - this.anchorX) * 0.24D;
            this.anchorY += (followY - this.anchorY) * 0.24D;
            this.anchorZ += (followZ - this.anchorZ) * 0.24D;
        }

        // The angle advances 0.085 per tick, about 74 ticks per revolution. The radius swings
        // between 0.60 and 1.04, and the height bobs ±0.32 around 0.18 above the anchor at 1.7
        // times the orbit frequency.
        double angle = this.orbitPhase + this.field_70173_aa * 0.085D;
        double radius = 0.82D + Math.sin(this.field_70173_aa * 0.047D + this.orbitPhase) * 0.22D;
        double targetX = this.anchorX + Math.cos(angle) * radius;
        double targetY = this.anchorY + 0.18D + Math.sin(angle * 1.7D + this.orbitPhase) * 0.32D;
        double targetZ = this.anchorZ + Math.sin(angle) * radius;

        // Each component keeps 62% of its old value and adds 11% of the remaining offset to the
        // orbit point, so it eases in rather than snapping. At rest, an offset of 1.0 gives 0.11
        // on the first tick.
        this.field_70159_w = this.field_70159_w * 0.62D + (targetX - this.field_70165_t) * 0.11D;
        this.field_70181_x = this.field_70181_x * 0.62D + (targetY - this.field_70163_u) * 0.11D;
        this.field_70179_y = this.field_70179_y * 0.62D + (targetZ - this.field_70161_v) * 0.11D;
        this.field_70133_I = true;
    }

    private EntityLivingBase getOwner() {
        return this.shotPackage == null ? null : this.shotPackage.getCaster();
    }

    /**
     * Averages the channels of each non-null effect's element colour with integer division;
     * 0xFF0000 and 0x0000FF give 0x7F007F.
     */
    private static int calculateFocusColor(FocusPackage focusPackage) {
        if (focusPackage == null) {
            return DEFAULT_FOCUS_COLOR;
        }
        FocusEffect[] effects = focusPackage.getFocusEffects();
        if (effects == null || effects.length == 0) {
            return DEFAULT_FOCUS_COLOR;
        }

        long red = 0L;
        long green = 0L;
        long blue = 0L;
        int count = 0;
        for (FocusEffect effect : effects) {
            if (effect == null) {
                continue;
            }
            int color = FocusEngine.getElementColor(effect.getKey());
            red += (color >> 16) & 255;
            green += (color >> 8) & 255;
            blue += color & 255;
            count++;
        }
        if (count == 0) {
            return DEFAULT_FOCUS_COLOR;
        }
        return ((int) (red / count) << 16) | ((int) (green / count) << 8) | (int) (blue / count);
    }

    private void setFocusColor(int color) {
        // Keeps only the low 24 bits.
        this.field_70180_af.func_187227_b(FOCUS_COLOR, color & 0xFFFFFF);
    }

    public int getFocusColor() {
        return this.field_70180_af.func_187225_a(FOCUS_COLOR);
    }

    private void setProjectilesPerAttack(int count) {
        // Clamps to 1..3, so 0 becomes 1 and 5 becomes 3.
        this.projectilesPerAttack = Math.max(1, Math.min(3, count));
        this.field_70180_af.func_187227_b(PROJECTILES_PER_ATTACK, this.projectilesPerAttack);
    }

    public int getProjectilesPerAttack() {
        return this.field_70180_af.func_187225_a(PROJECTILES_PER_ATTACK);
    }

    private List<EntityLivingBase> findTargets(EntityLivingBase owner) {
        // Candidates must be alive and pass func_70075_an. Their friendliness to the owner must
        // equal targetFriendly, and they must be visible from this entity. The list is sorted
        // ascending by func_70068_e from this entity.
        AxisAlignedBB area = this.func_174813_aQ().func_186662_g(TARGET_RANGE);
        List<EntityLivingBase> targets = this.field_70170_p.func_175647_a(EntityLivingBase.class, area, candidate ->
                candidate != null
                        && candidate != this
                        && candidate != owner
                        && candidate.func_70089_S()
                        && candidate.func_70075_an()
                        && EntityUtils.isFriendly(owner, candidate) == targetFriendly
                        && EntityUtils.canEntityBeSeen(this, candidate));
        targets.sort(Comparator.comparingDouble(this::func_70068_e));
        return targets;
    }

    /**
     * Aims from this entity's mid-height to 0.55 of the target's height. The side vector is the
     * horizontal direction turned 90°, and it falls back to +Z when the horizontal part is tiny so
     * that it stays defined.
     */
    private void launchProjectile(EntityLivingBase owner, EntityLivingBase target, int pattern) {
        if (this.shotPackage == null) {
            return;
        }

        Vec3d sourceCenter = this.func_174791_d().func_72441_c(0.0D, this.field_70131_O * 0.5D, 0.0D);
        Vec3d targetCenter = target.func_174791_d().func_72441_c(0.0D, target.field_70131_O * 0.55D, 0.0D);
        Vec3d delta = targetCenter.func_178788_d(sourceCenter);
        Vec3d horizontal = new Vec3d(delta.field_72450_a, 0.0D, delta.field_72449_c);
        if (horizontal.func_189985_c() < 1.0E-6D) {
            horizontal = new Vec3d(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.func_72432_b();
        Vec3d side = new Vec3d(-horizontal.field_72449_c, 0.0D, horizontal.field_72450_a);

        // Pattern 0 aims straight, 1 and 2 aim to either side, and 3 and 4 aim below and above.
        // With field_70130_N 0.6 the side scale is max(0.45, 0.39) = 0.45, so pattern 1 aims
        // 0.2025 sideways and starts 0.036 sideways. With height 1.8 the vertical scale is 0.81,
        // so pattern 4 aims 0.2592 higher.
        double[] lateralPatterns = new double[]{0.0D, 0.45D, -0.45D, 0.0D, 0.0D};
        double[] verticalPatterns = new double[]{0.0D, 0.0D, 0.0D, -0.32D, 0.32D};
        double lateral = lateralPatterns[pattern] * Math.max(0.45D, target.field_70130_N * 0.65D);
        double vertical = verticalPatterns[pattern] * Math.max(0.65D, target.field_70131_O * 0.45D);
        Vec3d source = sourceCenter.func_178787_e(side.func_186678_a(lateralPatterns[pattern] * 0.08D));
        Vec3d approximateTarget = targetCenter.func_178787_e(side.func_186678_a(lateral)).func_72441_c(0.0D, vertical, 0.0D);
        Vec3d direction = approximateTarget.func_178788_d(source).func_72432_b();

        // Each shot gets its own copy of the package, bound to the owner, with a fresh UUID.
        FocusPackage projectilePackage = this.shotPackage.copy(owner);
        projectilePackage.setUniqueID(UUID.randomUUID());
        EntityFocusProjectile projectile = new EntityFocusProjectile(projectilePackage, PROJECTILE_SPEED,
                new Trajectory(source, direction), this.targetFriendly ? 3 : 2);
        projectile.func_70107_b(source.field_72450_a, source.field_72448_b, source.field_72449_c);
        this.field_70170_p.func_72838_d(projectile);
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }

    @Override
    protected boolean func_70692_ba() {
        return false;
    }

    @Override
    public void func_70014_b(NBTTagCompound tag) {
        super.func_70014_b(tag);
        tag.func_74768_a("DurationTicks", this.durationTicks);
        tag.func_74768_a("ProjectilesPerAttack", this.projectilesPerAttack);
        tag.func_74768_a("NextAttackTick", this.nextAttackTick);
        // The age is kept with the deadlines it is compared against.
        tag.func_74768_a("TicksExisted", this.field_70173_aa);
        tag.func_74768_a("PatternCursor", this.patternCursor);
        tag.func_74768_a("VolleyIndex", this.volleyIndex);
        tag.func_74757_a("TargetFriendly", this.targetFriendly);
        tag.func_74780_a("AnchorX", this.anchorX);
        tag.func_74780_a("AnchorY", this.anchorY);
        tag.func_74780_a("AnchorZ", this.anchorZ);
        tag.func_74776_a("OrbitPhase", this.orbitPhase);
        tag.func_74768_a("FocusColor", this.getFocusColor());
        if (this.shotPackage != null) {
            tag.func_74782_a("ShotPackage", this.shotPackage.serialize());
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        // Missing integer keys read as 0, so they load as duration 1, shot count 1, next attack at
        // 1, and cursor and volley index at 0.
        this.durationTicks = Math.max(1, tag.func_74762_e("DurationTicks"));
        this.setProjectilesPerAttack(tag.func_74762_e("ProjectilesPerAttack"));
        this.nextAttackTick = Math.max(1, tag.func_74762_e("NextAttackTick"));
        this.field_70173_aa = tag.func_74762_e("TicksExisted");
        this.patternCursor = Math.max(0, tag.func_74762_e("PatternCursor"));
        this.volleyIndex = Math.max(0, tag.func_74762_e("VolleyIndex"));
        this.targetFriendly = tag.func_74767_n("TargetFriendly");
        this.anchorX = tag.func_74769_h("AnchorX");
        this.anchorY = tag.func_74769_h("AnchorY");
        this.anchorZ = tag.func_74769_h("AnchorZ");
        this.orbitPhase = tag.func_74760_g("OrbitPhase");
        // A stored color wins; it is only recomputed from the package when absent.
        if (tag.func_150297_b("FocusColor", Constants.NBT.TAG_INT)) {
            this.setFocusColor(tag.func_74762_e("FocusColor"));
        }
        // Without a stored package, shotPackage is not set here; on a fresh entity it stays null
        // and the next tick removes it.
        if (tag.func_150297_b("ShotPackage", Constants.NBT.TAG_COMPOUND)) {
            this.shotPackage = new FocusPackage();
            this.shotPackage.deserialize(tag.func_74775_l("ShotPackage"));
            if (!tag.func_150297_b("FocusColor", Constants.NBT.TAG_INT)) {
                this.setFocusColor(calculateFocusColor(this.shotPackage));
            }
        }
    }
}

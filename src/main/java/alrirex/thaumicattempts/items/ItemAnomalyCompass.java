/*
 * Implements a compass item that stores in its stack NBT the position and dimension of the nearest
 * anomaly near the player, filtered by a calibration mode. On the server, inventory ticks refresh
 * the target every 10 ticks. Holding use steps the calibration every 30 use ticks, and sneak-use
 * resets it to 0; both refresh the target at once. updateTarget asks findNearestAnomaly for the
 * closest candidate, then writes or clears the target tags. Mode 5 looks for fracture entities
 * only when thaumicaugmentation is loaded, mode 4 scans anomaly tile entities, and modes 0 to 3
 * scan infected chunk seeds and burst entities by tier. getTarget reads the stored position back
 * for the caller's dimension.
 */
package alrirex.thaumicattempts.items;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.manager.AnimationData;
import software.bernie.geckolib3.core.manager.AnimationFactory;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.api.FluxAnomalyTier;
import alrirex.thaumicattempts.integration.thaumicaugmentation.FractureCompassCompat;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.data.TAInfectedChunksData;
import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;
import alrirex.thaumicattempts.world.tile.TileAnomalyWell;

public class ItemAnomalyCompass extends Item implements IAnimatable {
    /**
     * The coordinate and dimension keys count only while HasAnomalyTarget is true; clearTarget
     * sets it false and removes them.
     */
    private static final String TAG_HAS_TARGET = "HasAnomalyTarget";
    private static final String TAG_TARGET_X = "AnomalyTargetX";
    private static final String TAG_TARGET_Y = "AnomalyTargetY";
    private static final String TAG_TARGET_Z = "AnomalyTargetZ";
    private static final String TAG_TARGET_DIM = "AnomalyTargetDimension";
    private static final String TAG_CALIBRATION = "AnomalyCompassCalibration";

    /**
     * Ticks of the holder's age between target refreshes from inventory ticks.
     */
    private static final int TARGET_UPDATE_INTERVAL = 10;
    /**
     * Ticks of continuous use between calibration steps.
     */
    private static final int CALIBRATION_INTERVAL = 30;
    private static final int MAX_USE_DURATION = 72000;
    /**
     * Modes run from 0 to 5; mode 5 is the fracture mode and exists only with thaumicaugmentation
     * loaded, otherwise the top mode is 4.
     */
    public static final int MIN_CALIBRATION = 0;
    public static final int MAX_CALIBRATION = 5;
    private static final int FRACTURE_CALIBRATION = 5;

    /**
     * Animation factory handed out by getFactory; registerControllers adds no controllers.
     */
    private final AnimationFactory factory = new AnimationFactory(this);

    public ItemAnomalyCompass() {
        this.func_77637_a(ThaumicAttempts.CREATIVE_TAB);
        this.func_77655_b("thaumicattempts.anomaly_compass");
        this.setRegistryName("thaumicattempts", "anomaly_compass");
        this.func_77625_d(1);
    }

    @Override
    public void registerControllers(AnimationData data) {
    }

    @Override
    public AnimationFactory getFactory() {
        return factory;
    }

    /**
     * Refreshes the target only on the server, only for players, and only when the holder's age is
     * a multiple of 10; ages 0, 10 and 20 scan, age 15 does not. isSelected is ignored, so the
     * compass updates anywhere in the inventory.
     */
    @Override
    public void func_77663_a(ItemStack stack, World worldIn, Entity entityIn, int itemSlot, boolean isSelected) {
        super.func_77663_a(stack, worldIn, entityIn, itemSlot, isSelected);
        if (worldIn.field_72995_K || !(entityIn instanceof EntityPlayer)) {
            return;
        }
        if ((entityIn.field_70173_aa % TARGET_UPDATE_INTERVAL) != 0) {
            return;
        }
        updateTarget(stack, worldIn, (EntityPlayer) entityIn);
    }

    /**
     * Sneak-use resets calibration to 0 on the server only. A plain use starts continuous use,
     * which drives onUsingTick and steps the calibration. Both branches return SUCCESS.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (player.func_70093_af()) {
            if (!world.field_72995_K) {
                resetCalibration(stack, player);
            }
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }
        player.func_184598_c(hand);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * Follows the same sneak or plain split as the air-use handler when the click hits a block,
     * and always returns SUCCESS.
     */
    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (player.func_70093_af()) {
            if (!world.field_72995_K) {
                resetCalibration(player.func_184586_b(hand), player);
            }
        } else {
            player.func_184598_c(hand);
        }
        return EnumActionResult.SUCCESS;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, int count) {
        if (entity.field_70170_p.field_72995_K || !(entity instanceof EntityPlayer)) {
            return;
        }
        // count starts at MAX_USE_DURATION and counts down, so elapsed is the number of ticks
        // held. Elapsed 30, 60 and 90 each advance one step; elapsed 0 is skipped, so the first
        // tick does not advance.
        int elapsed = this.func_77626_a(stack) - count;
        if (elapsed <= 0 || elapsed % CALIBRATION_INTERVAL != 0) {
            return;
        }

        // Wraps from the top available mode back to 1, never to 0. With thaumicaugmentation loaded
        // the top is 5, so 0→1, 4→5 and 5→1. Without it the top is 4, so 4→1, and a stored 5 reads
        // as 0 and goes to 1. Mode 0 is reached only through the sneak reset.
        int next = (getCalibration(stack) % getMaxAvailableCalibration()) + 1;
        setCalibration(stack, next);
        EntityPlayer player = (EntityPlayer) entity;
        // The target is recomputed at once so the new mode counts without waiting for the next
        // inventory refresh. The message key ends in the new mode number.
        updateTarget(stack, entity.field_70170_p, player);
        player.func_146105_b(new TextComponentTranslation("thaumicattempts.anomaly_compass.calibration." + next), true);
    }

    /**
     * 72000 ticks, so held use practically never ends on its own; onUsingTick derives elapsed time
     * from this value.
     */
    @Override
    public int func_77626_a(ItemStack stack) {
        return MAX_USE_DURATION;
    }

    /**
     * No use animation is played while the compass is held.
     */
    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.NONE;
    }

    /**
     * Writes mode 0, which setCalibration stores by removing the key, then refreshes the target
     * and reports mode 0.
     */
    private static void resetCalibration(ItemStack stack, EntityPlayer player) {
        setCalibration(stack, MIN_CALIBRATION);
        updateTarget(stack, player.field_70170_p, player);
        player.func_146105_b(new TextComponentTranslation("thaumicattempts.anomaly_compass.calibration.0"), true);
    }

    /**
     * Uses the clamped mode from getCalibration. When nothing qualifies, the target tags are
     * cleared so a stale position is not kept.
     */
    private static void updateTarget(ItemStack stack, World world, EntityPlayer player) {
        int calibration = getCalibration(stack);
        BlockPos target = findNearestAnomaly(world, player, calibration);
        if (target == null) {
            clearTarget(stack);
            return;
        }
        setTarget(stack, target, world.field_73011_w.getDimension());
    }

    /**
     * Keeps the candidate with the smallest distance from the player's block position. A strictly
     * smaller distance is needed to replace it, so on a tie the first one found stays.
     */
    @Nullable
    private static BlockPos findNearestAnomaly(World world, EntityPlayer player, int calibration) {
        BlockPos origin = player.func_180425_c();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Uses 10 chunks when the world has no server object, and otherwise the server's
        // configured view distance.
        int viewDistanceChunks = 10;
        if (world.func_73046_m() != null) {
            viewDistanceChunks = world.func_73046_m().func_184103_al().func_72395_o();
        }
        // Shifting right by 4 turns block coordinates into chunk coordinates (16 blocks per chunk)
        // and floors negatives, so x = -1 is chunk -1 and x = 16 is chunk 1.
        int originChunkX = origin.func_177958_n() >> 4;
        int originChunkZ = origin.func_177952_p() >> 4;
        // Fracture mode returns null without thaumicaugmentation, which makes updateTarget clear
        // the target; otherwise it checks every loaded entity and skips dead ones.
        if (calibration == FRACTURE_CALIBRATION) {
            if (!Loader.isModLoaded("thaumicaugmentation")) {
                return null;
            }
            for (Entity candidateEntity : world.field_72996_f) {
                if (candidateEntity.field_70128_L || !FractureCompassCompat.isFracture(candidateEntity)) {
                    continue;
                }
                BlockPos candidate = candidateEntity.func_180425_c();
                if (!isVisibleToPlayer(world, candidate, originChunkX, originChunkZ, viewDistanceChunks)) {
                    continue;
                }
                double distance = candidate.func_177951_i(origin);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = candidate;
                }
            }
            return nearest == null ? null : nearest.func_185334_h();
        }
        // Modes 0 to 3 draw on two sources, infected chunk seeds and loaded burst entities. They
        // share one nearest value, so the closer of the two wins.
        TAInfectedChunksData data = TAInfectedChunksData.get(world);
        // Identify anomalies by infected chunks and loaded anomaly entities.
        if (calibration != 4) {
            // Chunks whose tier is null fail matchesCalibration, and chunks with no seed position
            // are skipped.
            for (Long chunkKey : data.getActiveInfectedChunks()) {
                if (!matchesCalibration(calibration, data.getTierForChunk(chunkKey))) {
                    continue;
                }
                BlockPos candidate = data.getSeedPositionForChunk(chunkKey);
                if (candidate == null || !isVisibleToPlayer(world, candidate, originChunkX, originChunkZ, viewDistanceChunks)) {
                    continue;
                }
                double distance = candidate.func_177951_i(origin);
                if (distance >= nearestDistance) {
                    continue;
                }
                nearestDistance = distance;
                nearest = candidate;
            }
            // Burst entities are matched by their own tier and located by getAnomalyPosition, not
            // by the entity's position.
            for (Entity loadedEntity : world.field_72996_f) {
                if (!(loadedEntity instanceof EntityFluxAnomalyBurst) || loadedEntity.field_70128_L) {
                    continue;
                }
                EntityFluxAnomalyBurst anomaly = (EntityFluxAnomalyBurst) loadedEntity;
                if (!matchesCalibration(calibration, anomaly.getTier())) {
                    continue;
                }
                BlockPos candidate = anomaly.getAnomalyPosition();
                if (!isVisibleToPlayer(world, candidate, originChunkX, originChunkZ, viewDistanceChunks)) {
                    continue;
                }
                double distance = candidate.func_177951_i(origin);
                if (distance >= nearestDistance) {
                    continue;
                }
                nearestDistance = distance;
                nearest = candidate;
            }
        } else {
            // Mode 4 does not check tiers. It scans loaded tile entities for archive, well and
            // monolith types, skipping null tiles and those for which func_145837_r is true.
            for (TileEntity tile : world.field_147482_g) {
                if (tile == null || tile.func_145837_r()) {
                    continue;
                }
                if (!(tile instanceof TileAnomalyArchive
                        || tile instanceof TileAnomalyWell
                        || tile instanceof TileAnomalousMonolith)) {
                    continue;
                }
                BlockPos candidate = tile.func_174877_v();
                if (!isVisibleToPlayer(world, candidate, originChunkX, originChunkZ, viewDistanceChunks)) {
                    continue;
                }
                double distance = candidate.func_177951_i(origin);
                if (distance >= nearestDistance) {
                    continue;
                }
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest == null ? null : nearest.func_185334_h();
    }

    /**
     * Mode 0 accepts any known tier. Modes 1, 2 and 3 accept SHALLOW, SURFACE and DEEP, and mode 4
     * accepts ARCHIVE, LABORATORY and MONOLITH. A null tier, or any other mode including 5,
     * matches nothing.
     */
    private static boolean matchesCalibration(int calibration, @Nullable FluxAnomalyTier tier) {
        if (tier == null) {
            return false;
        }
        switch (calibration) {
            case MIN_CALIBRATION:
                return true;
            case 1:
                return tier == FluxAnomalyTier.SHALLOW;
            case 2:
                return tier == FluxAnomalyTier.SURFACE;
            case 3:
                return tier == FluxAnomalyTier.DEEP;
            case 4:
                return tier == FluxAnomalyTier.ARCHIVE
                        || tier == FluxAnomalyTier.LABORATORY
                        || tier == FluxAnomalyTier.MONOLITH;
            default:
                return false;
        }
    }

    // A target counts only if its chunk is loaded and within the server view distance of the player.
    private static boolean isVisibleToPlayer(World world, BlockPos pos, int playerChunkX, int playerChunkZ, int viewDistanceChunks) {
        if (!world.func_175667_e(pos)) {
            return false;
        }
        // The check is per axis, not a radius, so the visible area is a square. With view distance
        // 10 and the player in chunk (0,0), chunk (10,-10) counts and chunk (11,0) does not.
        int dx = Math.abs((pos.func_177958_n() >> 4) - playerChunkX);
        int dz = Math.abs((pos.func_177952_p() >> 4) - playerChunkZ);
        return dx <= viewDistanceChunks && dz <= viewDistanceChunks;
    }

    /**
     * Creates the tag compound the first time. If the same position and dimension are already
     * stored, it returns without writing anything.
     */
    private static void setTarget(ItemStack stack, BlockPos target, int dimension) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        if (tag.func_74767_n(TAG_HAS_TARGET)
                && tag.func_74762_e(TAG_TARGET_X) == target.func_177958_n()
                && tag.func_74762_e(TAG_TARGET_Y) == target.func_177956_o()
                && tag.func_74762_e(TAG_TARGET_Z) == target.func_177952_p()
                && tag.func_74762_e(TAG_TARGET_DIM) == dimension) {
            return;
        }
        tag.func_74757_a(TAG_HAS_TARGET, true);
        tag.func_74768_a(TAG_TARGET_X, target.func_177958_n());
        tag.func_74768_a(TAG_TARGET_Y, target.func_177956_o());
        tag.func_74768_a(TAG_TARGET_Z, target.func_177952_p());
        tag.func_74768_a(TAG_TARGET_DIM, dimension);
    }

    /**
     * Does nothing when no target is stored. Otherwise it sets the flag false and removes the four
     * keys, so getTarget returns null.
     */
    private static void clearTarget(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null || !tag.func_74767_n(TAG_HAS_TARGET)) {
            return;
        }
        tag.func_74757_a(TAG_HAS_TARGET, false);
        tag.func_82580_o(TAG_TARGET_X);
        tag.func_82580_o(TAG_TARGET_Y);
        tag.func_82580_o(TAG_TARGET_Z);
        tag.func_82580_o(TAG_TARGET_DIM);
    }

    /**
     * A null or empty stack, a stack with no tag, or a missing key reads as 0. A saved 5 reads as
     * 0 without thaumicaugmentation instead of being clamped to 4. Other values are clamped into
     * range: a saved 9 reads as 5 with the mod and 4 without, and -2 reads as 0.
     */
    public static int getCalibration(ItemStack stack) {
        if (stack == null || stack.func_190926_b() || !stack.func_77942_o()) {
            return MIN_CALIBRATION;
        }
        int saved = stack.func_77978_p().func_74762_e(TAG_CALIBRATION);
        if (saved == FRACTURE_CALIBRATION && getMaxAvailableCalibration() < FRACTURE_CALIBRATION) {
            return MIN_CALIBRATION;
        }
        return Math.max(MIN_CALIBRATION, Math.min(getMaxAvailableCalibration(), saved));
    }

    /**
     * Returns 5 when thaumicaugmentation is loaded and 4 otherwise.
     */
    private static int getMaxAvailableCalibration() {
        return Loader.isModLoaded("thaumicaugmentation") ? MAX_CALIBRATION : (MAX_CALIBRATION - 1);
    }

    /**
     * Clamps the mode into range, then stores 0 by removing the key instead of writing it. It
     * never creates a tag just to store 0, so a reset compass may have no tag at all.
     */
    private static void setCalibration(ItemStack stack, int calibration) {
        int safeCalibration = Math.max(MIN_CALIBRATION, Math.min(getMaxAvailableCalibration(), calibration));
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            if (safeCalibration == MIN_CALIBRATION) {
                return;
            }
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        if (safeCalibration == MIN_CALIBRATION) {
            tag.func_82580_o(TAG_CALIBRATION);
        } else {
            tag.func_74768_a(TAG_CALIBRATION, safeCalibration);
        }
    }

    /**
     * Returns null for an empty stack, a stack with no stored target, or a target saved in another
     * dimension; otherwise it rebuilds the position from the three stored ints.
     */
    @Nullable
    public static BlockPos getTarget(ItemStack stack, int currentDimension) {
        if (stack == null || stack.func_190926_b()) {
            return null;
        }
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null || !tag.func_74767_n(TAG_HAS_TARGET)) {
            return null;
        }
        if (tag.func_74762_e(TAG_TARGET_DIM) != currentDimension) {
            return null;
        }
        return new BlockPos(
                tag.func_74762_e(TAG_TARGET_X),
                tag.func_74762_e(TAG_TARGET_Y),
                tag.func_74762_e(TAG_TARGET_Z)
        );
    }
}

/*
 * Undoes a Thaumcraft multiblock when one of its formed blocks is broken. It finds which blueprint
 * cell the broken block filled and turns the other formed cells back into the blueprint's source
 * blocks. findMatch tries every cell of each named blueprint whose target state equals the broken
 * state, derives a structure centre from it, and keeps the placement that scores best against the
 * world. restoreFromBlueprint then runs restoreSourceParts under the static restoring flag, and
 * addSourceDrops uses the same match to give the broken cell's source drops. Blueprint arrays are
 * indexed [y][z][x], with y 0 as the top layer.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.crafting.Part;

public final class MultiblockBreakHelper {
    /**
     * Set only inside restoreMatch; breakBlock handlers check it so blocks replaced during a
     * restore don't start restores of their own.
     */
    private static boolean restoring;

    private MultiblockBreakHelper() {}

    public static boolean isRestoring() {
        return restoring;
    }

    @Nullable
    public static Match restoreFromBlueprint(World world,
                                             BlockPos brokenPos,
                                             IBlockState brokenState,
                                             ResourceLocation... blueprintIds) {
        // Null on the client, during a restore, or when no blueprint cell matches the broken
        // state.
        if (world == null || world.isRemote || restoring) return null;
        Match match = findMatch(world, brokenPos, brokenState, blueprintIds);
        if (match == null) return null;
        restoreMatch(world, brokenPos, match);
        return match;
    }

    public static void restoreMatch(World world, BlockPos brokenPos, @Nullable Match match) {
        if (world == null || world.isRemote || restoring || match == null) return;
        restoring = true;
        try {
            restoreSourceParts(world, brokenPos, match);
        } finally {
            restoring = false;
        }
    }

    /**
     * Returns the highest-scoring candidate over all blueprints; a later candidate must score
     * strictly higher, so ties keep the first one found. Null when an argument is missing, no id
     * resolves to a blueprint, or no cell's target equals brokenState.
     */
    @Nullable
    public static Match findMatch(IBlockAccess world,
                                  BlockPos brokenPos,
                                  IBlockState brokenState,
                                  ResourceLocation... blueprintIds) {
        if (world == null || brokenPos == null || brokenState == null
                || blueprintIds == null || blueprintIds.length == 0) {
            return null;
        }

        Match best = null;
        for (ResourceLocation blueprintId : blueprintIds) {
            Part[][][] parts = getBlueprintParts(blueprintId);
            if (parts == null) continue;

            // The horizontal origin is the middle column and row: a 3-wide blueprint gives 1 and a
            // 4-wide one gives 2.
            int xOrigin = maxXSize(parts) / 2;
            int zOrigin = maxZSize(parts) / 2;
            for (int y = 0; y < parts.length; y++) {
                Part[][] zLayer = parts[y];
                if (zLayer == null) continue;
                // Layer 0 is the top, so dy counts up from the bottom layer: with 3 layers, y 0
                // gives dy 2 and y 2 gives dy 0, which puts the centre at the bottom layer's
                // height.
                int dy = parts.length - 1 - y;

                for (int z = 0; z < zLayer.length; z++) {
                    Part[] xRow = zLayer[z];
                    if (xRow == null) continue;

                    for (int x = 0; x < xRow.length; x++) {
                        Part part = xRow[x];
                        IBlockState target = targetState(part);
                        if (!sameState(target, brokenState)) continue;

                        // Example: in a 3x3 blueprint with 2 layers, a match at parts[0][0][2]
                        // gives offset (1, 1, -1), so the centre is one block west, one down and
                        // one south of the broken block.
                        BlockPos offset = new BlockPos(x - xOrigin, dy, z - zOrigin);
                        BlockPos center = brokenPos.add(-offset.getX(), -offset.getY(), -offset.getZ());
                        int score = scoreAlignment(world, brokenPos, brokenState, center, parts);
                        Match candidate = new Match(blueprintId, parts, center, offset, part, score);
                        if (best == null || candidate.score > best.score) best = candidate;
                    }
                }
            }
        }
        return best;
    }

    public static void addSourceDrops(NonNullList<ItemStack> drops,
                                      IBlockAccess world,
                                      BlockPos pos,
                                      IBlockState formedState,
                                      int fortune,
                                      ResourceLocation... blueprintIds) {
        // Reads only, so it works on an IBlockAccess and changes nothing; the broken cell's source
        // block supplies the drops at its position with the given fortune.
        Match match = findMatch(world, pos, formedState, blueprintIds);
        if (match == null) return;
        IBlockState source = match.getBrokenSourceState();
        // No drops when the broken cell has no resolvable source or its source is air.
        if (source == null || source.getBlock() == Blocks.AIR) return;
        source.getBlock().getDrops(drops, world, pos, source, fortune);
    }

    @Nullable
    public static Part[][][] getBlueprintParts(ResourceLocation blueprintId) {
        // Looks the id up in Thaumcraft's registered crafting recipes; null when the entry is
        // absent or is not a blueprint.
        Object recipe = ThaumcraftApi.getCraftingRecipes().get(blueprintId);
        return recipe instanceof ThaumcraftApi.BluePrint ? ((ThaumcraftApi.BluePrint) recipe).getParts() : null;
    }

    public static int maxZSize(Part[][][] parts) {
        int max = 0;
        if (parts == null) return max;
        for (Part[][] zLayer : parts) {
            if (zLayer != null) max = Math.max(max, zLayer.length);
        }
        return max;
    }

    /**
     * Both sizes take the maximum over all layers and rows, skipping null ones, so a blueprint
     * with uneven rows still gets one shared origin; null parts give 0.
     */
    public static int maxXSize(Part[][][] parts) {
        int max = 0;
        if (parts == null) return max;
        for (Part[][] zLayer : parts) {
            if (zLayer == null) continue;
            for (Part[] xRow : zLayer) {
                if (xRow != null) max = Math.max(max, xRow.length);
            }
        }
        return max;
    }

    @Nullable
    public static IBlockState sourceState(Part part) {
        // In this helper the target is the formed block, matched against the world, and the source
        // is what restoreSourceParts puts back.
        return part == null ? null : stateFromPartObject(part.getSource());
    }

    @Nullable
    private static IBlockState targetState(Part part) {
        return part == null ? null : stateFromPartObject(part.getTarget());
    }

    @Nullable
    private static IBlockState stateFromPartObject(Object value) {
        if (value instanceof IBlockState) return (IBlockState) value;
        if (value instanceof Block) return ((Block) value).getDefaultState();
        if (value instanceof ItemStack) {
            ItemStack stack = (ItemStack) value;
            if (stack.getItem() instanceof ItemBlock) {
                Block block = ((ItemBlock) stack.getItem()).getBlock();
                return block.getStateFromMeta(stack.getMetadata());
            }
            return null;
        }
        if ("AIR".equals(value)) return Blocks.AIR.getDefaultState();
        return null;
    }

    private static boolean sameState(@Nullable IBlockState expected, @Nullable IBlockState actual) {
        // A null on either side never matches, so parts that resolve to no state match nothing,
        // not even each other.
        return expected != null && actual != null && expected.equals(actual);
    }

    /**
     * Each non-air target cell adds 4 if the world matches it and subtracts 1 if not; air and
     * unresolved cells are ignored. Example: 5 such cells with 4 matching score 4*4 - 1 = 15.
     */
    private static int scoreAlignment(IBlockAccess world,
                                      BlockPos brokenPos,
                                      IBlockState brokenState,
                                      BlockPos center,
                                      Part[][][] parts) {
        int score = 0;
        int xOrigin = maxXSize(parts) / 2;
        int zOrigin = maxZSize(parts) / 2;

        for (int y = 0; y < parts.length; y++) {
            Part[][] zLayer = parts[y];
            if (zLayer == null) continue;
            int dy = parts.length - 1 - y;
            for (int z = 0; z < zLayer.length; z++) {
                Part[] xRow = zLayer[z];
                if (xRow == null) continue;
                for (int x = 0; x < xRow.length; x++) {
                    IBlockState expected = targetState(xRow[x]);
                    if (expected == null || expected.getBlock() == Blocks.AIR) continue;
                    BlockPos checkPos = center.add(x - xOrigin, dy, z - zOrigin);
                    // The broken cell is compared against brokenState instead of the world, so the
                    // score does not depend on what the world holds there now.
                    IBlockState actual = checkPos.equals(brokenPos) ? brokenState : world.getBlockState(checkPos);
                    score += sameState(expected, actual) ? 4 : -1;
                }
            }
        }
        return score;
    }

    private static void restoreSourceParts(World world, BlockPos brokenPos, Match match) {
        Part[][][] parts = match.parts;
        int xOrigin = maxXSize(parts) / 2;
        int zOrigin = maxZSize(parts) / 2;

        for (int y = 0; y < parts.length; y++) {
            Part[][] zLayer = parts[y];
            if (zLayer == null) continue;
            int dy = parts.length - 1 - y;
            for (int z = 0; z < zLayer.length; z++) {
                Part[] xRow = zLayer[z];
                if (xRow == null) continue;
                for (int x = 0; x < xRow.length; x++) {
                    Part part = xRow[x];
                    if (part == null) continue;
                    BlockPos restorePos = match.center.add(x - xOrigin, dy, z - zOrigin);
                    // The broken cell is skipped; its source comes back only as drops through
                    // addSourceDrops.
                    if (restorePos.equals(brokenPos)) continue;
                    IBlockState source = sourceState(part);
                    IBlockState target = targetState(part);
                    // Cells that are air both before and after forming are left untouched.
                    if (source != null && source.getBlock() == Blocks.AIR
                            && target != null && target.getBlock() == Blocks.AIR) {
                        continue;
                    }
                    if (source == null) continue;
                    // Only cells still holding their formed block go back; others (a neighbour of a
                    // controller placed on its own) are left alone.
                    if (!sameState(target, world.getBlockState(restorePos))) continue;
                    // Flag 3 notifies neighbours and clients; replacing a part this way runs that
                    // part's breakBlock while restoring is still true.
                    world.setBlockState(restorePos, source, 3);
                }
            }
        }
    }

    /**
     * Result of findMatch: which blueprint matched, where its centre lies, and which cell the
     * broken block filled. parts and score have no getters and are read only inside the helper.
     */
    public static final class Match {
        private final ResourceLocation blueprintId;
        private final Part[][][] parts;
        private final BlockPos center;
        /**
         * Offset of the broken block from the centre, so the centre equals the broken position
         * minus this offset.
         */
        private final BlockPos brokenOffset;
        private final Part brokenPart;
        private final int score;

        private Match(ResourceLocation blueprintId,
                      Part[][][] parts,
                      BlockPos center,
                      BlockPos brokenOffset,
                      Part brokenPart,
                      int score) {
            this.blueprintId = blueprintId;
            this.parts = parts;
            this.center = center;
            this.brokenOffset = brokenOffset;
            this.brokenPart = brokenPart;
            this.score = score;
        }

        public ResourceLocation getBlueprintId() {
            return blueprintId;
        }

        public BlockPos getCenter() {
            return center;
        }

        public BlockPos getBrokenOffset() {
            return brokenOffset;
        }

        @Nullable
        public IBlockState getBrokenSourceState() {
            return sourceState(brokenPart);
        }
    }
}

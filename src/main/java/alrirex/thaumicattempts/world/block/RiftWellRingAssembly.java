/*
 * Builds and checks a twelve-block ring five blocks above a base position, made of four paradoxum
 * eldritch constructions and eight polished dark jasper blocks that together fill the edge of a
 * 5x5 square except its corners. placeNext fills one slot per call in the chosen phase.
 * isComplete, countPlaced and isPlacedComponent report progress, and consumeComplete removes the
 * finished ring without drops. All of them share the offset tables and the matches test.
 */
package alrirex.thaumicattempts.world.block;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.init.TABlocks;

public final class RiftWellRingAssembly {
    /**
     * Every method adds this to the base y, so the whole ring sits on one layer.
     */
    public static final int Y_OFFSET = 5;
    /**
     * Four construction offsets plus eight jasper offsets, the most countPlaced can return.
     */
    public static final int TOTAL_BLOCKS = 12;

    /**
     * (x, z) pairs for the midpoints of the ring's four edges.
     */
    private static final int[][] CONSTRUCTION_OFFSETS = {
        {0, -2}, {2, 0}, {0, 2}, {-2, 0}
    };
    /**
     * These cells flank each construction slot, while corners such as (2, 2) stay empty.
     */
    private static final int[][] JASPER_OFFSETS = {
        {-1, -2}, {1, -2}, {2, -1}, {2, 1},
        {1, 2}, {-1, 2}, {-2, 1}, {-2, -1}
    };

    private RiftWellRingAssembly() {}

    /**
     * Only the paradoxum variant's metadata is accepted, so other construction variants fail.
     */
    public static boolean isConstructionItem(ItemStack stack) {
        return !stack.func_190926_b()
            && stack.func_77973_b() == TABlocks.ELDRITCH_CONSTRUCTION_ITEM
            && stack.func_77952_i() == BlockEldritchConstarction.Variant.PARADOXUM.getMeta();
    }

    public static boolean isJasperItem(ItemStack stack) {
        return !stack.func_190926_b()
            && stack.func_77973_b() == TABlocks.POLISHED_DARK_JASPER_ITEM;
    }

    /**
     * Scans this phase's offsets in table order and places into the first slot that doesn't
     * already match, can be replaced and can be edited by the player with the held stack, so
     * repeated calls fill the ring one block at a time.
     */
    public static Placement placeNext(World world, BlockPos base, EntityPlayer player,
                                      ItemStack held, boolean constructionPhase) {
        // A finished ring reports COMPLETE before any phase logic runs.
        if (isComplete(world, base)) return Placement.COMPLETE;
        int[][] offsets = constructionPhase ? CONSTRUCTION_OFFSETS : JASPER_OFFSETS;
        IBlockState expected = constructionPhase ? paradoxConstruction()
            : TABlocks.POLISHED_DARK_JASPER.func_176223_P();
        boolean foundFreeSlot = false;
        for (int[] offset : offsets) {
            BlockPos pos = base.func_177982_a(offset[0], Y_OFFSET, offset[1]);
            IBlockState current = world.func_180495_p(pos);
            if (matches(current, constructionPhase)) continue;
            // The slot is skipped, but the flag makes the final result BLOCKED rather than
            // NO_SLOT.
            if (!current.func_177230_c().func_176200_f(world, pos) || !player.func_175151_a(pos, EnumFacing.UP, held)) {
                foundFreeSlot = true;
                continue;
            }
            if (!world.func_180501_a(pos, expected, 3)) {
                return Placement.BLOCKED;
            }
            return Placement.PLACED;
        }
        // NO_SLOT means every slot of this phase already matches, for example when all four
        // constructions are in place but jasper is still missing.
        return foundFreeSlot ? Placement.BLOCKED : Placement.NO_SLOT;
    }

    public static boolean isComplete(World world, BlockPos base) {
        for (int[] offset : CONSTRUCTION_OFFSETS) {
            if (!matches(world.func_180495_p(base.func_177982_a(offset[0], Y_OFFSET, offset[1])), true)) return false;
        }
        for (int[] offset : JASPER_OFFSETS) {
            if (!matches(world.func_180495_p(base.func_177982_a(offset[0], Y_OFFSET, offset[1])), false)) return false;
        }
        return true;
    }

    public static int countPlaced(World world, BlockPos base) {
        int count = 0;
        for (int[] offset : CONSTRUCTION_OFFSETS) {
            if (matches(world.func_180495_p(base.func_177982_a(offset[0], Y_OFFSET, offset[1])), true)) count++;
        }
        for (int[] offset : JASPER_OFFSETS) {
            if (matches(world.func_180495_p(base.func_177982_a(offset[0], Y_OFFSET, offset[1])), false)) count++;
        }
        return count;
    }

    /**
     * For base (10, 64, 10) and pos (12, 69, 9), the offset (2, -1) is a jasper slot, so the
     * result is whether jasper sits there. Corners and positions off the ring return false.
     */
    public static boolean isPlacedComponent(World world, BlockPos base, BlockPos pos) {
        if (pos.func_177956_o() != base.func_177956_o() + Y_OFFSET) return false;
        int x = pos.func_177958_n() - base.func_177958_n();
        int z = pos.func_177952_p() - base.func_177952_p();
        for (int[] offset : CONSTRUCTION_OFFSETS) {
            if (offset[0] == x && offset[1] == z) return matches(world.func_180495_p(pos), true);
        }
        for (int[] offset : JASPER_OFFSETS) {
            if (offset[0] == x && offset[1] == z) return matches(world.func_180495_p(pos), false);
        }
        return false;
    }

    /**
     * Nothing is removed unless all twelve blocks match.
     */
    public static boolean consumeComplete(World world, BlockPos base) {
        if (!isComplete(world, base)) return false;
        for (int[] offset : CONSTRUCTION_OFFSETS) {
            world.func_175655_b(base.func_177982_a(offset[0], Y_OFFSET, offset[1]), false);
        }
        for (int[] offset : JASPER_OFFSETS) {
            world.func_175655_b(base.func_177982_a(offset[0], Y_OFFSET, offset[1]), false);
        }
        return true;
    }

    /**
     * Construction slots need the paradoxum variant, while any state of the jasper block counts.
     */
    private static boolean matches(IBlockState state, boolean constructionMode) {
        return constructionMode
            ? state.func_177230_c() == TABlocks.ELDRITCH_CONSTRUCTION
                && state.func_177229_b(BlockEldritchConstarction.VARIANT)
                    == BlockEldritchConstarction.Variant.PARADOXUM
            : state.func_177230_c() == TABlocks.POLISHED_DARK_JASPER;
    }

    private static IBlockState paradoxConstruction() {
        return TABlocks.ELDRITCH_CONSTRUCTION.func_176223_P()
            .func_177226_a(BlockEldritchConstarction.VARIANT, BlockEldritchConstarction.Variant.PARADOXUM);
    }

    public enum Placement { PLACED, COMPLETE, NO_SLOT, BLOCKED }
}

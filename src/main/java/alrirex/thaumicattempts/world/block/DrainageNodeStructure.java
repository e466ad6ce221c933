/*
 * Forms and takes apart a three-block column: a drainage node controller with one part block
 * directly below it and one directly above. form places the parts only after canForm finds both
 * cells replaceable, and findController works back from a part to its controller. Both removal
 * methods clear the parts, and dismantleFromPart also destroys the controller. A static
 * dismantling flag, shared by both removal methods and all worlds, makes any nested removal call
 * during a removal return at once.
 */
package alrirex.thaumicattempts.world.block;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import alrirex.thaumicattempts.init.TABlocks;

public final class DrainageNodeStructure {
    /**
     * True only while removeParts or dismantleFromPart runs; the finally blocks reset it even if a
     * block update throws.
     */
    private static boolean dismantling;

    private DrainageNodeStructure() {}

    public static boolean canForm(World world, BlockPos controller) {
        for (int y : new int[]{-1, 1}) {
            BlockPos part = controller.add(0, y, 0);
            // Both cells must be replaceable, as air is; any non-replaceable block above or below
            // stops formation.
            if (!world.getBlockState(part).getBlock().isReplaceable(world, part)) return false;
        }
        return true;
    }

    public static boolean form(World world, BlockPos controller) {
        if (!canForm(world, controller)) return false;
        for (int y : new int[]{-1, 1}) {
            // Flag 3 notifies neighbours and sends the change to clients.
            world.setBlockState(controller.add(0, y, 0), TABlocks.DRAINAGE_NODE_PART.getDefaultState(), 3);
        }
        return true;
    }

    public static BlockPos findController(World world, BlockPos part) {
        BlockPos below = part.down();
        // The cell below is checked first, so a part sandwiched between two controllers belongs to
        // the lower one; null means neither neighbour is a controller.
        if (world.getBlockState(below).getBlock() == TABlocks.DRAINAGE_NODE) return below;
        BlockPos above = part.up();
        if (world.getBlockState(above).getBlock() == TABlocks.DRAINAGE_NODE) return above;
        return null;
    }

    public static void removeParts(World world, BlockPos controller) {
        // Returns at once if a removal is already running, since clearing a part can run code that
        // calls back in here.
        if (dismantling) return;
        dismantling = true;
        try {
            for (int y : new int[]{-1, 1}) {
                BlockPos part = controller.add(0, y, 0);
                if (world.getBlockState(part).getBlock() == TABlocks.DRAINAGE_NODE_PART) {
                    // Only cells still holding a part block are cleared, so a block that has since
                    // replaced a part is left as it is.
                    world.setBlockToAir(part);
                }
            }
        } finally {
            dismantling = false;
        }
    }

    public static void dismantleFromPart(World world, BlockPos controller) {
        if (dismantling) return;
        dismantling = true;
        try {
            for (int y : new int[]{-1, 1}) {
                BlockPos part = controller.add(0, y, 0);
                if (world.getBlockState(part).getBlock() == TABlocks.DRAINAGE_NODE_PART) {
                    world.setBlockToAir(part);
                }
            }
            if (world.getBlockState(controller).getBlock() == TABlocks.DRAINAGE_NODE) {
                // The parts are already gone before the controller is destroyed with its drops,
                // and the flag is still set, so any removal that the controller's own break
                // triggers returns at once.
                world.destroyBlock(controller, true);
            }
        } finally {
            dismantling = false;
        }
    }

    public static boolean isDismantling() {
        return dismantling;
    }
}

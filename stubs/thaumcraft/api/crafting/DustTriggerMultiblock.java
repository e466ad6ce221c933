// Stand-in for Thaumcraft's DustTriggerMultiblock (thaumcraft.api.crafting.DustTriggerMultiblock): when a player who knows the research uses salis mundus on a block of a structure matching the blueprint's sources (in any of the four horizontal turns), every cell is set to its target.
package thaumcraft.api.crafting;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import thaumcraft.api.capabilities.ThaumcraftCapabilities;

public class DustTriggerMultiblock implements IDustTrigger {
    private final String research;
    // [layer, top first][z][x]; the centre is the middle of the bottom layer, as in a BluePrint
    private final Part[][][] blueprint;

    public DustTriggerMultiblock(String research, Part[][][] blueprint) {
        this.research = research;
        this.blueprint = blueprint;
    }

    @Override
    public Placement getValidFace(World world, EntityPlayer player, BlockPos pos, EnumFacing face) {
        if (research != null && !ThaumcraftCapabilities.knowsResearchStrict(player, research)) return null;
        IBlockState clicked = world.getBlockState(pos);
        for (int rotation = 0; rotation < 4; rotation++) {
            for (int y = 0; y < blueprint.length; y++) {
                for (int z = 0; z < blueprint[y].length; z++) {
                    for (int x = 0; x < blueprint[y][z].length; x++) {
                        Part part = blueprint[y][z][x];
                        if (part == null || part.getSource() == null || !matches(part.getSource(), clicked)) continue;
                        int[] o = offset(y, z, x, rotation);
                        BlockPos center = pos.add(-o[0], -o[1], -o[2]);
                        if (structureMatches(world, center, rotation)) return new Placement(center, rotation);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void execute(World world, EntityPlayer player, BlockPos pos, Placement placement, EnumFacing side) {
        for (int y = 0; y < blueprint.length; y++) {
            for (int z = 0; z < blueprint[y].length; z++) {
                for (int x = 0; x < blueprint[y][z].length; x++) {
                    Part part = blueprint[y][z][x];
                    IBlockState target = part == null ? null : stateOf(part.getTarget());
                    // This stub sets every cell at once, with no effects; Thaumcraft swaps the
                    // blocks over several ticks, with effects.
                    if (target != null) world.setBlockState(at(placement.center, offset(y, z, x, placement.rotation)), target, 3);
                }
            }
        }
    }

    private boolean structureMatches(World world, BlockPos center, int rotation) {
        for (int y = 0; y < blueprint.length; y++) {
            for (int z = 0; z < blueprint[y].length; z++) {
                for (int x = 0; x < blueprint[y][z].length; x++) {
                    Part part = blueprint[y][z][x];
                    if (part != null && part.getSource() != null
                            && !matches(part.getSource(), world.getBlockState(at(center, offset(y, z, x, rotation))))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static BlockPos at(BlockPos center, int[] o) {
        return center.add(o[0], o[1], o[2]);
    }

    /** Offset {x, y, z} of a cell from the centre, turned a quarter turn per rotation step. */
    private int[] offset(int y, int z, int x, int rotation) {
        int maxX = 0;
        int maxZ = 0;
        for (Part[][] layer : blueprint) {
            maxZ = Math.max(maxZ, layer.length);
            for (Part[] row : layer) maxX = Math.max(maxX, row.length);
        }
        int dx = x - maxX / 2;
        int dz = z - maxZ / 2;
        for (int r = 0; r < rotation; r++) {
            int t = dx;
            dx = -dz;
            dz = t;
        }
        return new int[]{dx, blueprint.length - 1 - y, dz};
    }

    private static boolean matches(Object source, IBlockState state) {
        if (source instanceof Block) return state.getBlock() == source;
        IBlockState expected = stateOf(source);
        return expected != null && expected.equals(state);
    }

    private static IBlockState stateOf(Object value) {
        if (value instanceof IBlockState) return (IBlockState) value;
        if (value instanceof Block) return ((Block) value).getDefaultState();
        if (value instanceof ItemStack && ((ItemStack) value).getItem() instanceof ItemBlock) {
            return ((ItemBlock) ((ItemStack) value).getItem()).getBlock().getStateFromMeta(((ItemStack) value).getMetadata());
        }
        return "AIR".equals(value) ? Blocks.AIR.getDefaultState() : null;
    }
}

// Stand-in for Thaumcraft's ScanBlock (thaumcraft.api.research.ScanBlock): matches a scanned position (BlockPos or block hit) holding the given block.
package thaumcraft.api.research;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;

public class ScanBlock implements IScanThing {
    private final String research;
    private final Block block;

    public ScanBlock(String research, Block block) {
        this.research = research;
        this.block = block;
    }

    /** The research key is "!" followed by the block's registry name. */
    public ScanBlock(Block block) {
        this(null, block);
    }

    @Override
    public boolean checkThing(EntityPlayer player, Object object) {
        BlockPos pos = object instanceof BlockPos ? (BlockPos) object : null;
        if (object instanceof RayTraceResult && ((RayTraceResult) object).typeOfHit == RayTraceResult.Type.BLOCK) {
            pos = ((RayTraceResult) object).getBlockPos();
        }
        return pos != null && player != null && player.world != null && player.world.getBlockState(pos).getBlock() == block;
    }

    @Override
    public String getResearchKey(EntityPlayer player, Object object) {
        return research != null ? research : "!" + block.getRegistryName();
    }
}

// Stand-in for Thaumcraft's IDustTrigger (thaumcraft.api.crafting.IDustTrigger): something salis mundus sets off when used on a block; the registered triggers are tried in order.
package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IDustTrigger {
    List<IDustTrigger> triggers = new ArrayList<>();

    static void registerDustTrigger(IDustTrigger trigger) {
        triggers.add(trigger);
    }

    /** Where the trigger would act for a click on pos, or null when it does not apply. */
    Placement getValidFace(World world, EntityPlayer player, BlockPos pos, EnumFacing face);

    void execute(World world, EntityPlayer player, BlockPos pos, Placement placement, EnumFacing side);

    /** A matched structure: its centre and how many quarter turns it is rotated. */
    class Placement {
        public final BlockPos center;
        public final int rotation;

        public Placement(BlockPos center, int rotation) {
            this.center = center;
            this.rotation = rotation;
        }
    }
}

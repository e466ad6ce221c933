package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.world.tile.TileAnomalyArchive;

/**
 * Block of the anomaly archive. Its model reaches past the block, so interaction is aimed at the
 * model box, and a pickaxe takes its panels off one at a time.
 */
public class BlockAnomalyArchive extends Block {

    public BlockAnomalyArchive() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "anomaly_archive");
        func_149663_c("thaumicattempts.anomaly_archive");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(8.0F);
        func_149752_b(40.0F);
        func_149672_a(SoundType.field_185851_d);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }

    @Nullable
    @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileAnomalyArchive(); }

    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }

    /** The same test BlockEldritchConstarction makes: any tool of the "pickaxe" class counts. */
    public static boolean isPickaxe(ItemStack stack) {
        return !stack.func_190926_b() && (stack.func_77973_b() instanceof ItemPickaxe || stack.func_77973_b().getToolClasses(stack).contains("pickaxe"));
    }

    /** Where the segment from..to meets the archive's model box at pos, or null when it misses. */
    @Nullable
    public static RayTraceResult rayTraceInteraction(BlockPos pos, Vec3d from, Vec3d to) {
        TileAnomalyArchive model = new TileAnomalyArchive();
        model.func_174878_a(pos);
        RayTraceResult hit = model.getRenderBoundingBox().func_72327_a(from, to);
        return hit == null ? null : new RayTraceResult(hit.field_72307_f, hit.field_178784_b, pos);
    }

    /** Hides one random visible panel and wears the held pickaxe by one; false when none is left. */
    public boolean harvestWithPickaxe(World world, BlockPos pos, EntityPlayer player, EnumHand hand) {
        TileEntity raw = world.func_175625_s(pos);
        if (!(raw instanceof TileAnomalyArchive) || ((TileAnomalyArchive) raw).hideRandomVisibleBoneAndGetId() < 0) return false;
        player.func_184586_b(hand).func_77972_a(1, player);
        return true;
    }
}

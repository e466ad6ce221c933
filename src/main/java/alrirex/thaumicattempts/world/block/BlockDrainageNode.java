/*
 * Controller block of the drainage node multiblock, backed by a TileDrainageNode. It can only be
 * placed where DrainageNodeStructure.canForm approves, and right after placement the server forms
 * the structure or breaks the controller again. Right-clicks show diagnostic status, insert one
 * container item into the tile, or take it back out. On removal it spills the held container and
 * pending pedestal transfers, then lets MultiblockBreakHelper restore the blueprint, and falls
 * back to DrainageNodeStructure.removeParts only when no blueprint matched and no dismantle is
 * running. Comparator output follows the container fill ratio.
 */
package alrirex.thaumicattempts.world.block;

import javax.annotation.Nullable;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.config.TAConfig;
import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.world.tile.TileDrainageNode;

/** Скрытый блок-контроллер мультиблока дренажного узла. */
public class BlockDrainageNode extends Block {
    /**
     * A shared box inherited from Block, used as both the selection box and the collision box, so
     * the invisible controller can still be targeted and collided with.
     */
    private static final AxisAlignedBB SELECTION_BOUNDS = field_185505_j;

    public BlockDrainageNode() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "drainage_node");
        func_149663_c("thaumicattempts.drainage_node");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(6.0F);
        func_149752_b(30.0F);
        func_149672_a(SoundType.field_185851_d);
        func_149713_g(0);
    }

    @Override public boolean hasTileEntity(IBlockState state) { return true; }

    @Nullable
    @Override public TileEntity createTileEntity(World world, IBlockState state) { return new TileDrainageNode(); }

    /**
     * Nothing is drawn through the normal model path, and the two false overrides below keep the
     * block from counting as an opaque full cube.
     */
    @Override public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.INVISIBLE; }
    @Override public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) { return SELECTION_BOUNDS; }
    @Override public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) { return SELECTION_BOUNDS; }
    @Override public boolean func_149662_c(IBlockState state) { return false; }
    @Override public boolean func_149686_d(IBlockState state) { return false; }

    @Override
    public boolean func_176196_c(World world, BlockPos pos) {
        // Both the vanilla placement rules and a structure that can form are required, so the
        // controller is never placed where forming cannot be attempted.
        return super.func_176196_c(world, pos) && DrainageNodeStructure.canForm(world, pos);
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        // Only the server forms the structure. If forming fails, the controller breaks itself with
        // drops (the true argument), which undoes the placement.
        if (!world.field_72995_K && !DrainageNodeStructure.form(world, pos)) world.func_175655_b(pos, true);
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                              EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // Branches are checked in order: sneaking with an empty hand, then an empty node, then
        // taking the container out. The client also returns true where the server acts, so both
        // sides agree the click was handled.
        TileEntity raw = world.func_175625_s(pos);
        if (!(raw instanceof TileDrainageNode)) return false;
        TileDrainageNode tile = (TileDrainageNode) raw;
        ItemStack held = player.func_184586_b(hand);
        // Returns true even when diagnostics are off, so a sneaking empty-hand click never falls
        // through to extraction.
        if (player.func_70093_af() && held.func_190926_b()) {
            if (!world.field_72995_K && TAConfig.ENABLE_RIFT_NETWORK_DIAGNOSTICS) player.func_146105_b(tile.statusText(), true);
            return true;
        }
        if (tile.getHeldItem().func_190926_b()) {
            if (!TileDrainageNode.accepts(held)) return false;
            // One item is taken from the held stack only when the server inserted it and the
            // player is not in creative mode. Otherwise the stack is left unchanged.
            if (!world.field_72995_K && tile.insertContainer(held) && !player.field_71075_bZ.field_75098_d) held.func_190918_g(1);
            return true;
        }
        // The node is full and the hand holds something, so false lets the held item act normally.
        if (!held.func_190926_b()) return false;
        // Extraction is reached only with an empty hand. This line stops an empty off hand from
        // extracting while the main hand holds an item. The click is still reported as handled.
        if (hand == EnumHand.OFF_HAND && !player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) return true;
        if (!world.field_72995_K) {
            ItemStack extracted = tile.removeContainer();
            // The extracted stack goes into the inventory first and is dropped at the player only
            // when it does not fit.
            if (!extracted.func_190926_b() && !player.field_71071_by.func_70441_a(extracted)) player.func_71019_a(extracted, false);
        }
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        TileEntity raw = world.func_175625_s(pos);
        if (!world.field_72995_K && raw instanceof TileDrainageNode) {
            TileDrainageNode tile = (TileDrainageNode) raw;
            ItemStack held = tile.getHeldItem();
            // A copy is spawned, so the item entity does not share the tile's stack object.
            if (!held.func_190926_b()) InventoryHelper.func_180173_a(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), held.func_77946_l());
            tile.getPedestalAutomation().dropAllTransfers();
        }
        // Skipped while MultiblockBreakHelper reports a restore in progress, so a running restore
        // does not start another one.
        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.Match match = MultiblockBreakHelper.restoreFromBlueprint(world, pos, state,
                    TAMultiblockTriggers.DRAINAGE_NODE_MB_ID);
            // Parts are removed directly only when no blueprint matched and the structure is not
            // already being dismantled.
            if (match == null && !DrainageNodeStructure.isDismantling())
                DrainageNodeStructure.removeParts(world, pos);
        }
        // Super runs last because it removes the tile entity, which the steps above still read.
        super.func_180663_b(world, pos, state);
    }

    @Override public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune, TAMultiblockTriggers.DRAINAGE_NODE_MB_ID);
    }

    @SideOnly(Side.CLIENT) @Override public BlockRenderLayer func_180664_k() { return BlockRenderLayer.CUTOUT_MIPPED; }
    @Override public boolean func_149740_M(IBlockState state) { return true; }
    /**
     * The fill ratio is scaled to 0–15 and rounded up, so any non-zero fill gives at least 1. For
     * example, 0.3 becomes 4.5 and then 5. The min caps the result at 15.
     */
    @Override public int func_180641_l(IBlockState state, World world, BlockPos pos) {
        TileEntity raw = world.func_175625_s(pos);
        return raw instanceof TileDrainageNode ? Math.min(15, (int) Math.ceil(((TileDrainageNode) raw).getContainerFillRatio() * 15.0D)) : 0;
    }
}

/*
 * Controller block of the paradox distillator: an invisible block that carries a
 * TileParadoxDistillator and shows a selection box reaching over its neighbours. Placing it needs
 * air above, where ensureOutputPort puts a port block and links the port's tile back to this
 * position. Clicks here, and corner clicks routed through onSlotActivated by the part blocks, do
 * one of two things: ParadoxumContainer items go into the tile, and an empty hand takes one back
 * out. On removal, the stored inputs and pending pedestal transfers are dropped, and the structure
 * is restored from its blueprint. If no blueprint matches, the port above is cleared instead.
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
import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillator;
import alrirex.thaumicattempts.world.tile.TileParadoxDistillatorPort;

public class BlockParadoxDistillator extends Block {

    /**
     * The box is relative to the controller's position. From -1 to 2 on x and z covers the
     * controller column plus one block on each side (a 3x3 area). A height of 1.875 reaches into
     * the port block above.
     */
    private static final AxisAlignedBB SELECTION_BOUNDS = new AxisAlignedBB(
            -1,
            0,
            -1,
            2,
            1.875,
            2
    );

    public BlockParadoxDistillator() {
        super(Material.field_151576_e);
        setRegistryName("thaumicattempts", "paradox_distillator");
        func_149663_c("thaumicattempts.paradox_distillator");
        func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        func_149711_c(6.0f);
        func_149752_b(30.0f);
        func_149672_a(SoundType.field_185851_d);
        func_149713_g(0);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Nullable
    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileParadoxDistillator();
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.INVISIBLE;
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return SELECTION_BOUNDS;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_176196_c(World world, BlockPos pos) {
        // The block above must also be air, because ensureOutputPort puts the port there after
        // placement.
        if (!super.func_176196_c(world, pos)) return false;
        return world.func_175623_d(pos.func_177984_a());
    }

    @Override
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {
        // The port is created and linked on the server only.
        if (world.field_72995_K) return;
        ensureOutputPort(world, pos);
    }

    /** Гарантирует наличие порта сверху контроллера и привязку к контроллеру. */
    public static void ensureOutputPort(World world, BlockPos bottomPos) {
        // Returns early for a null world, on the client, or when the port block has not been
        // registered. The method can run again on an existing port, which only re-links it.
        if (world == null || world.field_72995_K) return;
        if (TABlocks.PARADOX_DISTILLATOR_PORT == null) return;

        BlockPos outPos = bottomPos.func_177984_a();
        IBlockState outState = world.func_180495_p(outPos);

        // An existing port is kept. A missing one is placed only into air, so a solid block above
        // leaves the controller without a port rather than being overwritten. Flag 3 notifies
        // neighbours and sends the change to clients.
        if (outState.func_177230_c() != TABlocks.PARADOX_DISTILLATOR_PORT) {
            if (!world.func_175623_d(outPos)) return;
            world.func_180501_a(outPos, TABlocks.PARADOX_DISTILLATOR_PORT.func_176223_P(), 3);
        }

        // The tile is read after any placement, so a freshly created port tile also gets the
        // controller position.
        TileEntity te = world.func_175625_s(outPos);
        if (te instanceof TileParadoxDistillatorPort) {
            ((TileParadoxDistillatorPort) te).setControllerPos(bottomPos);
        }
    }

    @Override
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player,
                                 EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // A click is left unhandled when no distillator tile is present, for example when this
        // runs before the tile exists.
        TileEntity te = world.func_175625_s(pos);
        if (!(te instanceof TileParadoxDistillator)) {
            return false;
        }
        TileParadoxDistillator tile = (TileParadoxDistillator) te;
        ItemStack held = player.func_184586_b(hand);

        // Container items come first. insertContainer without a slot lets the tile choose one, and
        // one item is used up only if insertion succeeded and the player is not in creative. True
        // is returned on both sides, even when insertion fails.
        if (ParadoxumContainer.isContainer(held)) {
            if (!world.field_72995_K) {
                boolean inserted = tile.insertContainer(held);
                if (inserted && !player.field_71075_bZ.field_75098_d) {
                    held.func_190918_g(1);
                }
            }
            return true;
        }

        // Any other held item is not handled here, and the click returns false.
        if (!held.func_190926_b()) {
            return false;
        }

        // This handles the two-hand sequence. For example, the main hand holds a stick: the
        // main-hand pass returns false, then the off-hand pass arrives with an empty hand. That
        // pass stops here, so a container is not pulled out by accident.
        if (hand == EnumHand.OFF_HAND && !player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) {
            return true;
        }

        if (!world.field_72995_K) {
            // removeLastContainer leaves the slot choice to the tile, and an empty result means
            // nothing came out. A removed container that does not fit into the inventory is
            // dropped at the player.
            ItemStack removed = tile.removeLastContainer();
            if (!removed.func_190926_b() && !player.field_71071_by.func_70441_a(removed)) {
                player.func_71019_a(removed, false);
            }
        }
        return true;
    }

    /**
     * Клик по угловому предпортику (0..3).
     * Slot: 0=SE,1=SW,2=NW,3=NE
     */
    public boolean onSlotActivated(World world, BlockPos controllerPos, EntityPlayer player, EnumHand hand, int slot) {
        // Same flow as the click handler above, but insertion and removal use the corner slot
        // given by the part block. For example, a part at offset +1,+1 from the controller passes
        // slot 0 (SE).
        TileEntity te = world.func_175625_s(controllerPos);
        if (!(te instanceof TileParadoxDistillator)) {
            return false;
        }
        TileParadoxDistillator tile = (TileParadoxDistillator) te;
        ItemStack held = player.func_184586_b(hand);

        if (ParadoxumContainer.isContainer(held)) {
            if (!world.field_72995_K) {
                boolean inserted = tile.insertContainer(slot, held);
                if (inserted && !player.field_71075_bZ.field_75098_d) {
                    held.func_190918_g(1);
                }
            }
            return true;
        }

        if (!held.func_190926_b()) {
            return false;
        }

        if (hand == EnumHand.OFF_HAND && !player.func_184586_b(EnumHand.MAIN_HAND).func_190926_b()) {
            return true;
        }

        if (!world.field_72995_K) {
            ItemStack removed = tile.removeContainer(slot);
            if (!removed.func_190926_b() && !player.field_71071_by.func_70441_a(removed)) {
                player.func_71019_a(removed, false);
            }
        }
        return true;
    }

    @Override
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        // The tile is read before super runs, because the superclass removal removes the tile
        // entity. Each non-empty input among the SLOT_COUNT slots is spawned as a copy at the
        // controller position.
        TileEntity te = world.func_175625_s(pos);
        if (te instanceof TileParadoxDistillator) {
            TileParadoxDistillator tile = (TileParadoxDistillator) te;
            for (int i = 0; i < TileParadoxDistillator.SLOT_COUNT; i++) {
                ItemStack input = tile.getInput(i);
                if (!input.func_190926_b()) {
                    InventoryHelper.func_180173_a(
                            world,
                            pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                            input.func_77946_l()
                    );
                }
            }
            // Pending pedestal transfers are dropped on the server only.
            if (!world.field_72995_K) {
                tile.getPedestalAutomation().dropAllTransfers();
            }
        }

        if (!world.field_72995_K && !MultiblockBreakHelper.isRestoring()) {
            MultiblockBreakHelper.Match match =
                    MultiblockBreakHelper.restoreFromBlueprint(world, pos, state,
                            TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
            // A null match means no blueprint restore happened. The port above is then set to air
            // directly, so it does not outlive its controller.
            if (match == null) {
                BlockPos outPos = pos.func_177984_a();
                if (world.func_180495_p(outPos).func_177230_c() == TABlocks.PARADOX_DISTILLATOR_PORT) {
                    world.func_175698_g(outPos);
                }
            }
        }
        // The superclass removal runs last, after the inputs and the restore have been handled.
        super.func_180663_b(world, pos, state);
    }

    @Override
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world,
                         BlockPos pos, IBlockState state, int fortune) {
        // Drops come from the helper under the distillator id, the same id the part and port
        // blocks use.
        MultiblockBreakHelper.addSourceDrops(drops, world, pos, state, fortune,
                TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public BlockRenderLayer func_180664_k() {
        // Drawn in the cutout mipped layer.
        return BlockRenderLayer.CUTOUT_MIPPED;
    }
}

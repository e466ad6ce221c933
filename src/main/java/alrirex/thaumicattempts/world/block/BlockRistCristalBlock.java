/*
 * Crystal block with two states, empty BASE and filled PARADOXUM, that trades its charge with a
 * rift ametist on right-click. Installing takes a full ametist, empties it and switches the block
 * to PARADOXUM. Extracting takes a non-full ametist, fills it to capacity and switches the block
 * back to BASE. Only one ametist from the held stack is changed: a larger stack is split, and the
 * changed copy goes back to the inventory or is dropped. The variant is stored as metadata 0 or 1
 * and carried into drops, pick-block and the creative listings.
 */
package alrirex.thaumicattempts.world.block;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.IStringSerializable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;

public class BlockRistCristalBlock extends Block {

    public static final PropertyEnum<Variant> VARIANT =
            PropertyEnum.create("variant", Variant.class);

    public BlockRistCristalBlock() {
        super(Material.ROCK);
        setHardness(2.0F);
        setResistance(10.0F);
        setSoundType(SoundType.GLASS);
        setUnlocalizedName("thaumicattempts.rist_cristal_block");
        setRegistryName("thaumicattempts", "rist_cristal_block");
        setCreativeTab(ThaumicAttempts.CREATIVE_TAB);
        setDefaultState(blockState.getBaseState().withProperty(VARIANT, Variant.BASE));
    }
    @Override
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state,
                                    EntityPlayer player, EnumHand hand,
                                    EnumFacing facing, float hitX, float hitY, float hitZ) {
        ItemStack held = player.getHeldItem(hand);
        // An empty hand or any other item returns false, so the click is not consumed.
        if (held.isEmpty() || held.getItem() != ModBlocksItems.RIFT_AMETIST) return false;

        Variant current = state.getValue(VARIANT);
        // A full ametist on a base block installs. Any ametist that is not full on a paradoxum
        // block extracts, even one already holding some charge. Every other pairing falls through
        // to false.
        boolean install = (current == Variant.BASE) && ParadoxumContainer.isFull(held);
        boolean extract = (current == Variant.PARADOXUM) && !ParadoxumContainer.isFull(held);

        if (!install && !extract) return false;

        // The client only returns true so the hand swings; the stack, block state and sound are
        // all changed on the server.
        if (!world.isRemote) {
            // Work on a single ametist split off the held stack.
            ItemStack changed = splitOne(held);
            if (install) {
                // Taking exactly the stored amount leaves the ametist empty.
                ParadoxumContainer.take(changed, ParadoxumContainer.getStored(changed));
                world.setBlockState(pos, state.withProperty(VARIANT, Variant.PARADOXUM), 3);
            } else {
                // Adds only the missing amount so the ametist ends full: with a capacity of 100
                // and 30 stored it gains 70.
                ParadoxumContainer.add(changed,
                        ParadoxumContainer.getCapacity(changed) - ParadoxumContainer.getStored(changed));
                world.setBlockState(pos, state.withProperty(VARIANT, Variant.BASE), 3);
            }

            returnSplitItem(player, held, changed);

            // A null player plays the sound to everyone nearby, including the clicker; the lower
            // pitch marks an install and the higher pitch an extract.
            world.playSound(null, pos, SoundEvents.BLOCK_END_PORTAL_FRAME_FILL, SoundCategory.BLOCKS,
                    0.75f, install ? 0.85f : 1.15f);
        }
        return true;
    }

    /**
     * A stack of one is returned as itself and changed in place. A larger stack loses one item and
     * a separate single copy is returned, so a stack of 5 becomes 4 plus one changed ametist.
     */
    private static ItemStack splitOne(ItemStack held) {
        if (held.getCount() <= 1) return held;
        ItemStack single = held.copy();
        single.setCount(1);
        held.shrink(1);
        return single;
    }

    /**
     * When splitOne returned the held stack itself, the change is already in the player's hand and
     * nothing is added. A split copy goes into the inventory, or is dropped at the player if there
     * is no room.
     */
    private static void returnSplitItem(EntityPlayer player, ItemStack held, ItemStack changed) {
        if (changed == held) return;
        if (!player.inventory.addItemStackToInventory(changed)) {
            player.dropItem(changed, false);
        }
    }

    public enum Variant implements IStringSerializable {
        BASE(0, "base"),
        PARADOXUM(1, "paradoxum");

        private final int meta;
        private final String name;

        Variant(int meta, String name) {
            this.meta = meta;
            this.name = name;
        }

        public int getMeta() {
            return meta;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * Metadata 1 gives PARADOXUM and every other value, including unexpected ones, falls back
         * to BASE.
         */
        public static Variant fromMeta(int meta) {
            return meta == PARADOXUM.meta ? PARADOXUM : BASE;
        }
    }

    @Override
    public IBlockState getStateFromMeta(int meta) {
        return getDefaultState().withProperty(VARIANT, Variant.fromMeta(meta));
    }

    @Override
    public int getMetaFromState(IBlockState state) {
        return state.getValue(VARIANT).meta;
    }

    @Override
    public int damageDropped(IBlockState state) {
        // Drops keep the variant as item damage, so a broken paradoxum block drops the paradoxum
        // item rather than the base one.
        return getMetaFromState(state);
    }

    @Override
    public ItemStack getPickBlock(IBlockState state, RayTraceResult target,
                                  World world, BlockPos pos, EntityPlayer player) {
        // Pick-block gives the item for the same variant the block is showing.
        return new ItemStack(this, 1, getMetaFromState(state));
    }
    @Override
    public void getSubBlocks(CreativeTabs tab, NonNullList<ItemStack> items) {
        // Both variants are listed, but only in the mod's own tab and in the search tab.
        if (tab == ThaumicAttempts.CREATIVE_TAB || tab == CreativeTabs.SEARCH) {
            for (Variant variant : Variant.values()) {
                items.add(new ItemStack(this, 1, variant.getMeta()));
            }
        }
    }
    @Override
    protected BlockStateContainer createBlockState() {
        // VARIANT is the only property, so metadata 0 and 1 cover every state.
        return new BlockStateContainer(this, new IProperty[]{VARIANT});
    }
}

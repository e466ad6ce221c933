/*
 * Defines a block with five variants, a base form and four gem-socketed forms, each tied to a
 * metadata value from 0 to 4, with a TileEldritchConstruction created for every placement. When a
 * player uses a base block with a matching gem in hand, the block switches to that gem's variant
 * and one gem is consumed unless the player's capability flag is set. Using a pickaxe on a gemmed
 * block drops its gem and restores the base variant. The Variant enum is the shared mapping
 * between metadata, gem items and state, used by state conversion, item stacks, creative listing
 * and the static matches check.
 */
package alrirex.thaumicattempts.golemnet.block;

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
import net.minecraft.item.Item;
import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.IStringSerializable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.item.ParadoxumContainer;
import alrirex.thaumicattempts.world.tile.TileEldritchConstruction;

public class BlockEldritchConstarction extends Block {
    /**
     * VARIANT is the only property in the state container, and its enum order also sets the
     * creative listing order.
     */
    public static final PropertyEnum<Variant> VARIANT = PropertyEnum.func_177709_a("variant", Variant.class);

    public BlockEldritchConstarction() {
        super(Material.field_151576_e);
        this.func_149711_c(2.0F);
        this.func_149752_b(10.0F);
        this.func_149672_a(SoundType.field_185851_d);
        this.func_149663_c("thaumicattempts.eldritch_constarction");
        this.setRegistryName("thaumicattempts", "eldritch_constarction");
        this.func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        // The default state is BASE, so a new block starts without a gem.
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(VARIANT, Variant.BASE));
    }

    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    public TileEntity createTileEntity(World world, IBlockState state) {
        // Each position gets its own TileEldritchConstruction, because hasTileEntity returns true
        // for every state, including BASE.
        return new TileEldritchConstruction();
    }

    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        ItemStack held = player.func_184586_b(hand);
        Variant current = state.func_177229_b(VARIANT);
        // Removal is checked first, so a gemmed block used with a pickaxe never reaches the
        // insertion path; a BASE block used with a pickaxe falls through and returns false unless
        // the pickaxe is also a gem.
        if (current.isGemmed() && isPickaxe(held)) {
            // A pickaxe pries the gem out and returns the block to its base variant
            if (!world.field_72995_K) {
                world.func_180501_a(pos, state.func_177226_a(VARIANT, Variant.BASE), 3);
                // Drops the gem of current, the old variant, since the state was already replaced
                // with BASE on the line above.
                this.func_180635_a(world, pos, current.getGemStack());
                world.func_175718_b(2001, pos, func_176210_f(state));
                if (!player.field_71075_bZ.field_75098_d) {
                    // Damages the tool by one point, which is skipped when the player's capability
                    // flag checked here is set.
                    held.func_77972_a(1, player);
                }
            }

            // True is returned even when the guarded block is skipped, so the interaction counts
            // as handled on both world sides.
            return true;
        } else {
            Variant inserted = Variant.fromGem(held);
            // Insertion only works on BASE; a gem held against an already gemmed block returns
            // false and leaves both the block and the stack unchanged.
            if (inserted != null && current == Variant.BASE) {
                if (!world.field_72995_K) {
                    world.func_180501_a(pos, state.func_177226_a(VARIANT, inserted), 3);
                    if (!player.field_71075_bZ.field_75098_d) {
                        // Shrinks the held stack by one, so a stack of three gems leaves two.
                        held.func_190918_g(1);
                    }

                    world.func_184133_a(null, pos, SoundEvents.field_190021_aL, SoundCategory.BLOCKS, 0.7F, 0.9F + world.field_73012_v.nextFloat() * 0.2F);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private static boolean isPickaxe(ItemStack stack) {
        // Empty stacks are rejected first; otherwise any ItemPickaxe, or any item whose tool
        // classes include "pickaxe", counts.
        return !stack.func_190926_b() && (stack.func_77973_b() instanceof ItemPickaxe || stack.func_77973_b().getToolClasses(stack).contains("pickaxe"));
    }

    @SideOnly(Side.CLIENT)
    public BlockRenderLayer func_180664_k() {
        return BlockRenderLayer.CUTOUT_MIPPED;
    }

    @SideOnly(Side.CLIENT)
    public boolean canRenderInLayer(IBlockState state, BlockRenderLayer layer) {
        // Matches the layer returned above, so the block draws only in the cutout-mipped pass.
        return layer == BlockRenderLayer.CUTOUT_MIPPED;
    }

    public IBlockState func_176203_a(int meta) {
        // Unknown metadata maps to BASE through fromMeta, so metadata 7 gives a base block.
        return this.func_176223_P().func_177226_a(VARIANT, Variant.fromMeta(meta));
    }

    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(VARIANT).meta;
    }

    public int func_180651_a(IBlockState state) {
        // Reuses the state metadata as the item damage, so a dropped or picked DIAMOND block keeps
        // damage 3 and restores its variant when placed through the metadata mapping.
        return this.func_176201_c(state);
    }

    public ItemStack getPickBlock(IBlockState state, RayTraceResult target, World world, BlockPos pos, EntityPlayer player) {
        return new ItemStack(this, 1, this.func_176201_c(state));
    }

    public void func_149666_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        // Lists all five variants in enum order, and only for the mod's tab or the second tab
        // compared here.
        if (tab == ThaumicAttempts.CREATIVE_TAB || tab == CreativeTabs.field_78027_g) {
            for (Variant variant : Variant.values()) {
                items.add(new ItemStack(this, 1, variant.meta));
            }
        }

    }

    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[]{VARIANT});
    }

    public static boolean matches(IBlockAccess world, BlockPos pos, Variant variant) {
        IBlockState state = world.func_180495_p(pos);
        // The instanceof test runs first, so VARIANT is read only from states of this block.
        return state.func_177230_c() instanceof BlockEldritchConstarction && state.func_177229_b(VARIANT) == variant;
    }

    public static enum Variant implements IStringSerializable {
        BASE(0, "base"),
        AMBER(1, "amber"),
        AMETHYST(2, "amethyst"),
        DIAMOND(3, "diamond"),
        PARADOXUM(4, "paradoxum");

        private final int meta;
        private final String name;

        Variant(int meta, String name) {
            this.meta = meta;
            this.name = name;
        }

        public int getMeta() {
            return this.meta;
        }

        /**
         * Every variant except BASE holds a gem, which is what lets a pickaxe remove it.
         */
        public boolean isGemmed() {
            return this != BASE;
        }

        public Item getGem() {
            switch(this) {
                case AMBER:
                    return ModBlocksItems.RIFT_EMBER;
                case AMETHYST:
                    return ModBlocksItems.RIFT_AMETIST;
                case DIAMOND:
                    return ModBlocksItems.RIFT_BRILIANT;
                case PARADOXUM:
                    // PARADOXUM and AMETHYST share the amethyst item and differ only in its
                    // charge, which fromGem reads on insertion and getGemStack refills on removal.
                    return ModBlocksItems.RIFT_AMETIST;
                default:
                    return null;
            }
        }

        public ItemStack getGemStack() {
            Item gem = this.getGem();
            if (gem == null) {
                // BASE has no gem and yields the empty stack; the pickaxe path never gets here
                // because it requires isGemmed.
                return ItemStack.field_190927_a;
            } else {
                ItemStack result = new ItemStack(gem);
                if (this == PARADOXUM) {
                    // Paradoxum is a fully charged amethyst, so refill it on removal
                    ParadoxumContainer.add(result, ParadoxumContainer.getCapacity(result));
                }

                return result;
            }
        }

        public String func_176610_l() {
            return this.name;
        }

        /**
         * Linear search over the five values; any meta outside 0 to 4 falls back to BASE.
         */
        public static Variant fromMeta(int meta) {
            for (Variant variant : values()) {
                if (variant.meta == meta) {
                    return variant;
                }
            }

            return BASE;
        }

        private static Variant fromGem(ItemStack stack) {
            if (stack.func_190926_b()) {
                return null;
            } else {
                Item item = stack.func_77973_b();
                if (item == ModBlocksItems.RIFT_EMBER) {
                    return AMBER;
                } else if (item == ModBlocksItems.RIFT_AMETIST) {
                    // A full amethyst becomes PARADOXUM and any lesser charge becomes AMETHYST, so
                    // the charge level chooses the variant.
                    return ParadoxumContainer.isFull(stack) ? PARADOXUM : AMETHYST;
                } else if (item == ModBlocksItems.RIFT_BRILIANT) {
                    return DIAMOND;
                } else {
                    // Any other item gives null, which the caller treats as no gem and so does not
                    // insert.
                    return null;
                }
            }
        }
    }
}

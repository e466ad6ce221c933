// Stand-in for Minecraft's Block (net.minecraft.block.Block) with Forge's additions: block properties, state container,
// meta<->state, bounding boxes and ray tracing, placement/activation/break hooks and drops. Each hook's behaviour sits in
// its SRG-named method; the MCP name (where the mod uses it) calls the SRG one.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Block extends IForgeRegistryEntry.Impl<Block> {
    public static final AxisAlignedBB field_185505_j = new AxisAlignedBB(0, 0, 0, 1, 1, 1);
    public static final AxisAlignedBB FULL_BLOCK_AABB = field_185505_j;
    /** No collision box. */
    public static final AxisAlignedBB NULL_AABB = null;
    public boolean isWood(IBlockAccess world, BlockPos pos) { return false; }
    /**
     * Always false in this stub, while Forge's default returns true when the state's material is
     * leaves.
     */
    public boolean isLeaves(IBlockState state, IBlockAccess world, BlockPos pos) { return false; }
    public static final AxisAlignedBB field_185506_k = null;
    private static final Map<Block, Integer> IDS = new IdentityHashMap<>();
    protected static final Random RANDOM = new Random();

    protected final Material material;
    protected BlockStateContainer field_176227_L, blockState;
    private IBlockState defaultState;
    private String translationKey = "null";
    private CreativeTabs tab;
    private SoundType soundType = SoundType.STONE;
    protected float blockHardness, blockResistance;
    /**
     * Stays 255 unless set, unlike Minecraft, whose constructor sets 255 only when the default
     * state is an opaque cube and 0 otherwise.
     */
    protected int lightOpacity = 255;

    public Block(Material material) {
        this.material = material;
        this.field_176227_L = this.blockState = createBlockState();
        setDefaultState(blockState.getBaseState());
    }

    // --- properties ---
    public Material getMaterial(IBlockState state) { return material; }
    public Block func_149663_c(String key) { translationKey = key; return this; }
    public Block setUnlocalizedName(String key) { return func_149663_c(key); }
    public String func_149739_a() { return "tile." + translationKey; }
    public Block func_149647_a(CreativeTabs tab) { this.tab = tab; return this; }
    public Block setCreativeTab(CreativeTabs tab) { return func_149647_a(tab); }
    public CreativeTabs func_149708_J() { return tab; }
    public Block func_149672_a(SoundType sound) { soundType = sound; return this; }
    public Block setSoundType(SoundType sound) { return func_149672_a(sound); }
    public Block func_149711_c(float hardness) { blockHardness = hardness; blockResistance = Math.max(blockResistance, hardness * 5.0F); return this; }
    public Block setHardness(float hardness) { return func_149711_c(hardness); }
    public Block func_149752_b(float resistance) { blockResistance = resistance * 3.0F; return this; }
    public Block setResistance(float resistance) { return func_149752_b(resistance); }
    public Block func_149722_s() { return setHardness(-1.0F); }
    public float func_176195_g(IBlockState state, World world, BlockPos pos) { return blockHardness; }
    public Block func_149713_g(int opacity) { lightOpacity = opacity; return this; }
    public int getLightOpacity(IBlockState state, IBlockAccess world, BlockPos pos) { return lightOpacity; }
    /**
     * Ids here are given out from 0 in the order blocks are first asked for, unlike Minecraft,
     * which reads them from the block registry.
     */
    public static int getIdFromBlock(Block block) { synchronized (IDS) { return IDS.computeIfAbsent(block, b -> IDS.size()); } }
    public static int func_176210_f(IBlockState state) { Block b = state.getBlock(); return getIdFromBlock(b) + (b.getMetaFromState(state) << 12); }
    public boolean isAir(IBlockState state, IBlockAccess world, BlockPos pos) { return material == Material.AIR; }

    // --- states ---
    protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this); }
    protected BlockStateContainer createBlockState() { return func_180661_e(); }
    public BlockStateContainer getBlockState() { return blockState; }
    public final IBlockState func_176223_P() { return defaultState; }
    public final IBlockState getDefaultState() { return func_176223_P(); }
    protected final void func_180632_j(IBlockState state) { defaultState = state; }
    protected final void setDefaultState(IBlockState state) { func_180632_j(state); }
    public IBlockState func_176203_a(int meta) { return getDefaultState(); }
    public IBlockState getStateFromMeta(int meta) { return func_176203_a(meta); }
    /**
     * Gives 0 for every state, where Minecraft throws for a block that has properties but does not
     * override this.
     */
    public int func_176201_c(IBlockState state) { return 0; }
    public int getMetaFromState(IBlockState state) { return func_176201_c(state); }

    // --- tile entities (Forge) ---
    public boolean hasTileEntity(IBlockState state) { return false; }
    /**
     * This and hasTileEntity never give a tile entity in this stub, while Forge's versions do for
     * blocks implementing ITileEntityProvider.
     */
    public TileEntity createTileEntity(World world, IBlockState state) { return null; }

    // --- shape and rendering ---
    public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.MODEL; }
    public EnumBlockRenderType getRenderType(IBlockState state) { return func_149645_b(state); }
    public boolean func_149662_c(IBlockState state) { return true; }
    public boolean isOpaqueCube(IBlockState state) { return func_149662_c(state); }
    public boolean func_149686_d(IBlockState state) { return true; }
    public boolean isFullCube(IBlockState state) { return func_149686_d(state); }
    public BlockRenderLayer func_180664_k() { return BlockRenderLayer.SOLID; }
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) { return BlockFaceShape.SOLID; }
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) { return FULL_BLOCK_AABB; }
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) { return func_185496_a(state, world, pos); }
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) { return func_180646_a(state, world, pos); }
    /** Adds this block's collision box, moved to pos, to the list when it meets the entity's box. */
    public void func_185477_a(IBlockState state, World world, BlockPos pos, AxisAlignedBB entityBox, List<AxisAlignedBB> boxes, Entity entity, boolean actualState) {
        AxisAlignedBB box = getCollisionBoundingBox(state, world, pos);
        if (box != null && box.offset(pos).intersects(entityBox)) boxes.add(box.offset(pos));
    }
    public RayTraceResult func_180636_a(IBlockState state, World world, BlockPos pos, Vec3d start, Vec3d end) {
        return func_185503_a(pos, start, end, func_185496_a(state, world, pos));
    }
    /** Traces start->end against box (relative to pos); the hit is reported for pos. */
    protected RayTraceResult func_185503_a(BlockPos pos, Vec3d start, Vec3d end, AxisAlignedBB box) {
        if (box == null) return null;
        Vec3d origin = new Vec3d(pos);
        RayTraceResult hit = box.calculateIntercept(start.subtract(origin), end.subtract(origin));
        return hit == null ? null : new RayTraceResult(hit.hitVec.add(origin), hit.sideHit, pos);
    }

    // --- world hooks ---
    public boolean func_176200_f(IBlockAccess world, BlockPos pos) { return material.isReplaceable(); }
    public boolean isReplaceable(IBlockAccess world, BlockPos pos) { return func_176200_f(world, pos); }
    public boolean func_176205_b(IBlockAccess world, BlockPos pos) { return !material.blocksMovement(); }
    public boolean func_176196_c(World world, BlockPos pos) { return world.getBlockState(pos).getBlock().isReplaceable(world, pos); }
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {}
    /**
     * Empty here, while Forge's breakBlock removes the tile entity at pos for blocks that have one
     * and are not a BlockContainer.
     */
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {}
    public void breakBlock(World world, BlockPos pos, IBlockState state) { func_180663_b(world, pos, state); }
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block from, BlockPos fromPos) {}
    public IBlockState func_180642_a(World world, BlockPos pos, EnumFacing face, float hitX, float hitY, float hitZ, int meta, EntityLivingBase placer) { return getStateFromMeta(meta); }
    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing face, float hitX, float hitY, float hitZ, int meta, EntityLivingBase placer, EnumHand hand) {
        return func_180642_a(world, pos, face, hitX, hitY, hitZ, meta, placer);
    }
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) {}
    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) { return false; }
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        return func_180639_a(world, pos, state, player, hand, facing, hitX, hitY, hitZ);
    }
    public boolean func_149740_M(IBlockState state) { return false; }
    public boolean hasComparatorInputOverride(IBlockState state) { return func_149740_M(state); }
    public int func_180641_l(IBlockState state, World world, BlockPos pos) { return 0; }
    public int getComparatorInputOverride(IBlockState state, World world, BlockPos pos) { return func_180641_l(state, world, pos); }

    // --- drops and harvesting (Forge order: removedByPlayer -> breakBlock, then harvestBlock -> getDrops) ---
    public int func_149745_a(Random random) { return 1; }
    public int quantityDropped(Random random) { return func_149745_a(random); }
    public int func_180651_a(IBlockState state) { return 0; }
    public int damageDropped(IBlockState state) { return func_180651_a(state); }
    public Item getItemDropped(IBlockState state, Random rand, int fortune) { return Item.getItemFromBlock(this); }
    public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        Random rand = world instanceof World ? ((World) world).field_73012_v : RANDOM;
        int count = quantityDropped(rand);
        for (int i = 0; i < count; i++) {
            Item item = getItemDropped(state, rand, fortune);
            if (item != null && item != net.minecraft.init.Items.AIR) drops.add(new ItemStack(item, 1, damageDropped(state)));
        }
    }
    public void dropBlockAsItem(World world, BlockPos pos, IBlockState state, int fortune) {
        if (world.isRemote) return;
        NonNullList<ItemStack> drops = NonNullList.create();
        getDrops(drops, world, pos, state, fortune);
        for (ItemStack stack : drops) spawnAsEntity(world, pos, stack);
    }
    /**
     * Spawns the item at the exact block centre with no pickup delay and no doTileDrops check.
     * Minecraft checks that rule, offsets the item randomly within the block and sets the default
     * delay.
     */
    public static void func_180635_a(World world, BlockPos pos, ItemStack stack) {
        if (world.isRemote || stack.isEmpty()) return;
        world.spawnEntity(new EntityItem(world, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, stack));
    }
    public static void spawnAsEntity(World world, BlockPos pos, ItemStack stack) { func_180635_a(world, pos, stack); }
    /**
     * Forge's version calls onBlockHarvested before clearing the block. This stub only sets air.
     */
    public boolean removedByPlayer(IBlockState state, World world, BlockPos pos, EntityPlayer player, boolean willHarvest) {
        return world.setBlockState(pos, Blocks.AIR.getDefaultState(), world.isRemote ? 11 : 3);
    }
    /**
     * Drops with fortune 0 and ignores player and tool, unlike Minecraft, which also records
     * stats, adds exhaustion and applies silk touch and fortune.
     */
    public void harvestBlock(World world, EntityPlayer player, BlockPos pos, IBlockState state, TileEntity te, ItemStack tool) {
        dropBlockAsItem(world, pos, state, 0);
    }
    public ItemStack getPickBlock(IBlockState state, RayTraceResult target, World world, BlockPos pos, EntityPlayer player) {
        Item item = Item.getItemFromBlock(this);
        return item == net.minecraft.init.Items.AIR ? ItemStack.EMPTY : new ItemStack(item, 1, damageDropped(state));
    }

    // --- creative tab ---
    public void func_149666_a(CreativeTabs tab, NonNullList<ItemStack> items) { items.add(new ItemStack(this)); }
    public void getSubBlocks(CreativeTabs tab, NonNullList<ItemStack> items) { func_149666_a(tab, items); }

    @Override public String toString() { return "Block{" + getRegistryName() + "}"; }
}

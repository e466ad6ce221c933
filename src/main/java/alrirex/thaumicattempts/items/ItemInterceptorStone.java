/*
 * Implements an item that records a link to a nearby anomalous monolith and can also be installed
 * into monoliths and otherworld needles. An unlinked stone starts a 40-tick, bow-style use on
 * right-click, and when that use finishes on the server it binds to the nearest loaded monolith
 * within 8 blocks that already holds an installed stone. The link is a compound under
 * "MonolithLink" holding the dimension id, the packed block position and a display name, and it is
 * read back through getLink, isLinked and the two getters. Sneak-using a linked stone in the air,
 * on a block or on a monolith clears the link, and a linked stone refuses to bind again until it
 * is cleared.
 */
package alrirex.thaumicattempts.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.tile.TileAnomalousMonolith;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;

public class ItemInterceptorStone extends Item
{
    /**
     * Key of the compound that holds the whole link; a stack counts as linked only while this key
     * holds a compound.
     */
    private static final String TAG_LINK = "MonolithLink";
    private static final String TAG_DIMENSION = "Dimension";
    private static final String TAG_POSITION = "Position";
    private static final String TAG_WORLD = "World";
    /**
     * Use time in ticks for the binding channel, which is two seconds at the normal 20 ticks per
     * second.
     */
    private static final int LINK_DURATION = 40;
    /**
     * Squared search radius for binding, compared against squared distances, so 64 means 8 blocks.
     */
    private static final double LINK_RANGE_SQ = 64.0D;

    public ItemInterceptorStone()
    {
        func_77637_a(ThaumicAttempts.CREATIVE_TAB);
        func_77655_b("thaumicattempts.interceptor_stone");
        setRegistryName("thaumicattempts", "intersepter_stone");
        func_77625_d(1);
    }

    /**
     * Null and empty stacks count as unlinked, and the type test matches getLink, so both always
     * agree on what is linked.
     */
    public static boolean isLinked(ItemStack stack)
    {
        // A "MonolithLink" key of any other type than compound does not count as a link.
        return stack != null && !stack.func_190926_b() && stack.func_77942_o() && stack.func_77978_p().func_150297_b(TAG_LINK, Constants.NBT.TAG_COMPOUND);
    }

    /**
     * Integer.MIN_VALUE for unlinked stacks lets callers tell them apart from a link in dimension
     * 0, which is what reading a missing integer key would give.
     */
    public static int getLinkedDimension(ItemStack stack)
    {
        NBTTagCompound link = getLink(stack);
        return link == null ? Integer.MIN_VALUE : link.func_74762_e(TAG_DIMENSION);
    }

    @Nullable
    public static BlockPos getLinkedPosition(ItemStack stack)
    {
        // The position is stored as one long packed by BlockPos.toLong and is unpacked here; null
        // means the stack is unlinked.
        NBTTagCompound link = getLink(stack);
        return link == null ? null : BlockPos.func_177969_a(link.func_74763_f(TAG_POSITION));
    }

    /**
     * Builds a fresh single stone that is already bound to monolithPos in the given world's
     * dimension; nothing checks that a monolith is actually there.
     */
    public static ItemStack createLinkedStack(World world, BlockPos monolithPos)
    {
        ItemStack stack = new ItemStack(ModBlocksItems.INTERCEPTOR_STONE);
        bind(stack, world, monolithPos);
        return stack;
    }

    /**
     * Returns false only when the held item is not a stone or the block has no needle tile. On the
     * client it returns true without looking at the tile, so the click counts as handled while the
     * server does the work. insertStone decides whether there is room, and a refusal is shown as a
     * "stones full" status message rather than as a false result.
     */
    public static boolean installInNeedle(World world, BlockPos needlePos, EntityPlayer player, EnumHand hand)
    {
        ItemStack stack = player.func_184586_b(hand);
        if (!(stack.func_77973_b() instanceof ItemInterceptorStone)) return false;
        if (world.field_72995_K) return true;
        TileEntity raw = world.func_175625_s(needlePos);
        if (!(raw instanceof TileOtherworldNeedle)) return false;
        if (((TileOtherworldNeedle)raw).insertStone(stack, player)) {
            world.func_184133_a(null, needlePos, SoundEvents.field_193781_bp, SoundCategory.BLOCKS, 0.8F, 1.2F);
        } else {
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.otherworld_needle.stones_full"), true);
        }
        return true;
    }

    /**
     * Once the held item is a stone, every path returns true, including a missing monolith tile,
     * so the click is always consumed. The checks run in order: sneak-unbind, tile present, stone
     * not linked, monolith empty, and only after all of them pass is the monolith marked and one
     * stone used up.
     */
    public static boolean installInMonolith(World world, BlockPos monolithPos, EntityPlayer player, EnumHand hand)
    {
        ItemStack stack = player.func_184586_b(hand);
        if (!(stack.func_77973_b() instanceof ItemInterceptorStone)) return false;
        if (world.field_72995_K) return true;
        // Sneaking with a linked stone unbinds it before the tile is looked up, so this works on
        // any block position.
        if (player.func_70093_af() && isLinked(stack)) {
            clearLink(stack);
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.unbound"), true);
            return true;
        }
        TileEntity tile = world.func_175625_s(monolithPos);
        if (!(tile instanceof TileAnomalousMonolith)) return true;
        TileAnomalousMonolith monolith = (TileAnomalousMonolith)tile;
        if (isLinked(stack)) {
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.already_linked"), true);
            return true;
        }
        if (monolith.hasInterceptorStone()) {
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.monolith_occupied"), true);
            return true;
        }
        // installInterceptorStone is not handed the stack, so it is consumeOne that takes the
        // stone away from the player.
        monolith.installInterceptorStone();
        consumeOne(player, stack);
        world.func_184133_a(null, monolithPos, SoundEvents.field_190021_aL, SoundCategory.BLOCKS, 0.7F, 0.85F);
        player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.monolith_installed"), true);
        return true;
    }

    /**
     * Right-click in the air: an unlinked stone starts the timed use that ends in onItemUseFinish.
     * A linked stone either unbinds when the player is sneaking (SUCCESS) or shows "already
     * linked" and returns FAIL, so no use starts and a link can't be overwritten without clearing
     * it first. NBT changes and messages happen only on the server, while the client returns the
     * same result.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand)
    {
        ItemStack stack = player.func_184586_b(hand);
        if (isLinked(stack)) {
            if (player.func_70093_af()) {
                if (!world.field_72995_K) {
                    clearLink(stack);
                    player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.unbound"), true);
                }
                return new ActionResult<>(EnumActionResult.SUCCESS, stack);
            }
            if (!world.field_72995_K) {
                player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.already_linked"), true);
            }
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        player.func_184598_c(hand);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * Right-click on a block: a needle tile takes priority and receives the stone through
     * installInNeedle. Otherwise a sneaking player with a linked stone unbinds it. Every other
     * case returns PASS, which lets the game go on to the ordinary right-click handling and so
     * start the binding use.
     */
    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ)
    {
        ItemStack stack = player.func_184586_b(hand);
        TileEntity tile = world.func_175625_s(pos);
        if (tile instanceof TileOtherworldNeedle) return installInNeedle(world, pos, player, hand)
                ? EnumActionResult.SUCCESS : EnumActionResult.FAIL;
        if (player.func_70093_af() && isLinked(stack)) {
            if (!world.field_72995_K) {
                clearLink(stack);
                player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.unbound"), true);
            }
            return EnumActionResult.SUCCESS;
        }
        return EnumActionResult.PASS;
    }

    @Override
    public int func_77626_a(ItemStack stack)
    {
        return LINK_DURATION;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack)
    {
        // The bow pose shows the player channelling during the 40 ticks.
        return EnumAction.BOW;
    }

    /**
     * Runs when the 40-tick use completes; on the client, for non-player users and for stones that
     * are already linked, the stack comes back unchanged. The loop walks every loaded tile entity,
     * skips invalid ones and monoliths without an installed stone, and keeps the closest one by
     * squared distance from the player's coordinates to the block position. The threshold starts
     * at LINK_RANGE_SQ and shrinks to each better match, and because of <= a tie goes to the later
     * tile in the list. For example, monoliths at squared distances 50 and 30 leave the one at 30,
     * while a single one at 70 is ignored and "no monolith" is shown.
     */
    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entity)
    {
        if (world.field_72995_K || !(entity instanceof EntityPlayer) || isLinked(stack)) return stack;
        EntityPlayer player = (EntityPlayer)entity;
        TileAnomalousMonolith nearest = null;
        double nearestDistance = LINK_RANGE_SQ;
        for (TileEntity tile : world.field_147482_g) {
            if (!(tile instanceof TileAnomalousMonolith) || tile.func_145837_r()) continue;
            if (!((TileAnomalousMonolith)tile).hasInterceptorStone()) continue;
            double distance = tile.func_174877_v().func_177954_c(player.field_70165_t, player.field_70163_u, player.field_70161_v);
            if (distance <= nearestDistance) {
                nearest = (TileAnomalousMonolith)tile;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.no_monolith"), true);
            return stack;
        }
        // The same stack is changed and returned, so the hand keeps its stone, now linked.
        bind(stack, world, nearest.func_174877_v());
        world.func_184133_a(null, player.func_180425_c(), SoundEvents.field_187604_bf, SoundCategory.PLAYERS, 0.7F, 0.65F);
        player.func_146105_b(new TextComponentTranslation("thaumicattempts.interceptor_stone.bound"), true);
        return stack;
    }

    /**
     * The enchantment glint marks linked stones.
     */
    @Override
    public boolean func_77636_d(ItemStack stack)
    {
        return isLinked(stack);
    }

    /**
     * The first line shows for any linked stone; holding Shift adds the stored world name and the
     * unpacked x, y, z.
     */
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World world, List<String> tooltip, ITooltipFlag flag)
    {
        NBTTagCompound link = getLink(stack);
        if (link == null) return;
        tooltip.add(TextFormatting.AQUA + new TextComponentTranslation("thaumicattempts.interceptor_stone.linked_tooltip").func_150254_d());
        if (GuiScreen.func_146272_n()) {
            BlockPos pos = BlockPos.func_177969_a(link.func_74763_f(TAG_POSITION));
            tooltip.add(TextFormatting.DARK_AQUA + link.func_74779_i(TAG_WORLD) + " " + pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p());
        }
    }

    /**
     * Writes a new link compound, replacing any earlier link on the stack. When the dimension type
     * name is null or empty, the stored name falls back to "Dim " plus the id, for example "Dim
     * -1" for dimension -1.
     */
    private static void bind(ItemStack stack, World world, BlockPos pos)
    {
        NBTTagCompound link = new NBTTagCompound();
        link.func_74768_a(TAG_DIMENSION, world.field_73011_w.getDimension());
        link.func_74772_a(TAG_POSITION, pos.func_177986_g());
        String worldName = world.field_73011_w.func_186058_p().func_186065_b();
        link.func_74778_a(TAG_WORLD, worldName == null || worldName.isEmpty() ? "Dim " + world.field_73011_w.getDimension() : worldName);
        stack.func_77983_a(TAG_LINK, link);
    }

    /**
     * Removes the link and drops the whole compound if nothing else is left, so an unbound stone
     * carries no NBT at all rather than an empty tag, which item stack comparisons treat as
     * different.
     */
    private static void clearLink(ItemStack stack)
    {
        if (!stack.func_77942_o()) return;
        stack.func_77978_p().func_82580_o(TAG_LINK);
        if (stack.func_77978_p().func_150296_c().isEmpty()) stack.func_77982_d(null);
    }

    @Nullable
    private static NBTTagCompound getLink(ItemStack stack)
    {
        if (stack == null || stack.func_190926_b() || !stack.func_77942_o() || !stack.func_77978_p().func_150297_b(TAG_LINK, Constants.NBT.TAG_COMPOUND)) return null;
        return stack.func_77978_p().func_74775_l(TAG_LINK);
    }

    /**
     * Players in creative mode keep the stone; all others lose one from the held stack.
     */
    private static void consumeOne(EntityPlayer player, ItemStack stack)
    {
        if (!player.field_71075_bZ.field_75098_d) stack.func_190918_g(1);
    }
}

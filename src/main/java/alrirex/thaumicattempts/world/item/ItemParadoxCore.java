/*
 * Extends the amethyst into a 2500-capacity core that can be tuned to a nearby
 * TileOtherworldNeedle holding a captured rift, and later used to join that needle to a
 * TileRiftWell. Using an untuned core starts a timed use through func_184598_c that lasts
 * BIND_DURATION. When it completes, func_77654_b picks the closest qualifying needle in range and
 * stores its dimension, packed position and world name in a NeedleLink compound on the stack.
 * establishDroppedLink reads that compound back, asks LeyNetworkWorldData to link needle and well,
 * and removes the compound on success. Paradoxum is filtered out of the aspect list here because
 * the larger capacity makes ParadoxumContainer keep the charge in its own integer tag.
 */
package alrirex.thaumicattempts.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.integration.ley.LeyNetworkWorldData;
import alrirex.thaumicattempts.world.tile.TileOtherworldNeedle;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

public class ItemParadoxCore extends ItemRiftAmethyst {

    /**
     * Hides the parent's 250 constant. The parent's getTextureStage compares against
     * ItemRiftAmethyst.MAX_PARADOXUM by name, so a core already shows the top texture stage at 250
     * of its 2500.
     */
    public static final int MAX_PARADOXUM = 2500;

    /**
     * Compound key holding the tuning; its presence alone marks the core as tuned. The inner keys
     * below are written by bind and read by establishDroppedLink and the tooltip.
     */
    private static final String TAG_NEEDLE_LINK = "NeedleLink";
    private static final String TAG_DIMENSION = "Dimension";
    private static final String TAG_POSITION = "Position";
    private static final String TAG_WORLD = "World";

    /**
     * Returned from func_77626_a as the length of the timed use that ends in binding.
     */
    private static final int BIND_DURATION = 60;
    /**
     * Starting value for the best distance in findNearestNeedle, so a needle beyond it is never
     * picked.
     */
    private static final double BIND_RANGE_SQ = 64.0D;  // 8 blocks squared

    public ItemParadoxCore() {
        func_77625_d(1);
    }

    @Override
    public int getParadoxumCapacity(ItemStack stack) {
        return MAX_PARADOXUM;
    }

    /**
     * True only when the key holds a compound; a NeedleLink entry of another NBT type counts as
     * untuned.
     */
    public static boolean isNeedleLinked(ItemStack stack) {
        return getCompound(stack, TAG_NEEDLE_LINK) != null;
    }

    /**
     * Runs the same search as the binding step, so a caller can preview which needle a finished
     * use would bind; null when no needle with a captured rift is in range.
     */
    @Nullable
    public static BlockPos getBindingNeedle(EntityPlayer player, World world) {
        TileOtherworldNeedle needle = findNearestNeedle(world, player);
        return needle == null ? null : needle.func_174877_v();
    }

    /**
     * Succeeds only when every check passes in order: field_72995_K is false, the stack is a core,
     * the link was recorded in this world's dimension, both positions pass func_175667_e, the
     * needle still has a captured rift and wellPos holds a rift well. Any failure returns false
     * and leaves the link on the stack so it can be tried again.
     */
    public static boolean establishDroppedLink(World world, BlockPos wellPos, ItemStack stack) {
        if (world == null || world.field_72995_K || wellPos == null || !(stack.func_77973_b() instanceof ItemParadoxCore)) {
            return false;
        }
        NBTTagCompound link = getCompound(stack, TAG_NEEDLE_LINK);
        if (link == null || link.func_74762_e(TAG_DIMENSION) != world.field_73011_w.getDimension()) {
            return false;
        }
        // Unpacks the long that bind wrote with func_177986_g.
        BlockPos needlePos = BlockPos.func_177969_a(link.func_74763_f(TAG_POSITION));
        if (!world.func_175667_e(needlePos) || !world.func_175667_e(wellPos)) {
            return false;
        }
        TileEntity sourceTile = world.func_175625_s(needlePos);
        if (!(sourceTile instanceof TileOtherworldNeedle) || ((TileOtherworldNeedle) sourceTile).getCapturedRift() == null) {
            return false;
        }
        if (!(world.func_175625_s(wellPos) instanceof TileRiftWell)) {
            return false;
        }

        // ALREADY_LINKED counts as success too, so a repeated attempt still consumes the tuning;
        // any other result keeps it.
        LeyNetworkWorldData.LinkResult result = LeyNetworkWorldData.get(world).linkNeedleToWell(world, needlePos, wellPos);
        if (result != LeyNetworkWorldData.LinkResult.LINKED
                && result != LeyNetworkWorldData.LinkResult.ALREADY_LINKED) {
            return false;
        }

        // Tuning is single-use: once the link exists in the network data, the stack is untuned
        // again.
        clearTag(stack, TAG_NEEDLE_LINK);
        return true;
    }

    /**
     * Acts only when func_70093_af is true; otherwise PASS leaves the click to other handling. A
     * tuned core is cleared, with tag and message handled only where field_72995_K is false, while
     * SUCCESS is returned on both sides. An untuned core starts the timed use instead.
     */
    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand,
                                          EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (!player.func_70093_af()) {
            return EnumActionResult.PASS;
        }

        ItemStack stack = player.func_184586_b(hand);
        if (isNeedleLinked(stack)) {
            if (!world.field_72995_K) {
                clearTag(stack, TAG_NEEDLE_LINK);
                player.func_146105_b(new TextComponentTranslation("thaumicattempts.paradox_core.tuning_cleared"), true);
            }
            return EnumActionResult.SUCCESS;
        }

        player.func_184598_c(hand);
        return EnumActionResult.SUCCESS;
    }

    /**
     * The combined check must come first: placed after the plain tuned check, it would leave a
     * tuned core impossible to clear from here. Without func_70093_af, a tuned core reports
     * already_tuned and returns FAIL rather than starting a second binding.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        if (player.func_70093_af() && isNeedleLinked(stack)) {
            if (!world.field_72995_K) {
                clearTag(stack, TAG_NEEDLE_LINK);
                player.func_146105_b(new TextComponentTranslation("thaumicattempts.paradox_core.tuning_cleared"), true);
            }
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }
        if (isNeedleLinked(stack)) {
            if (!world.field_72995_K) {
                player.func_146105_b(new TextComponentTranslation("thaumicattempts.paradox_core.already_tuned"), true);
            }
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        player.func_184598_c(hand);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return BIND_DURATION;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.BOW;
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entity) {
        // Every path returns the same stack, and binding only writes NBT into it. An already tuned
        // core is left alone, so a finished use cannot overwrite an existing link.
        if (world.field_72995_K || !(entity instanceof EntityPlayer) || isNeedleLinked(stack)) {
            return stack;
        }

        EntityPlayer player = (EntityPlayer) entity;
        TileOtherworldNeedle needle = findNearestNeedle(world, player);
        if (needle == null) {
            player.func_146105_b(new TextComponentTranslation("thaumicattempts.paradox_core.needle_missing"), true);
            return stack;
        }

        bind(stack, world, needle.func_174877_v());
        world.func_184133_a(null, player.func_180425_c(), SoundEvents.field_187604_bf,
                SoundCategory.PLAYERS, 0.7F, 0.65F);
        player.func_146105_b(new TextComponentTranslation("thaumicattempts.paradox_core.needle_bound"), true);
        return stack;
    }

    @Override
    public boolean func_77636_d(ItemStack stack) {
        // A tuned core always gets the effect; otherwise the parent's answer decides.
        return isNeedleLinked(stack) || super.func_77636_d(stack);
    }

    /**
     * Adds the same two entries as the parent, an empty core and one filled through
     * ParadoxumContainer.add. It is redeclared so that the static MAX_PARADOXUM resolves to 2500
     * here, giving a full core rather than one holding 250.
     */
    @Override
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        if (!func_194125_a(tab)) {
            return;
        }
        items.add(new ItemStack(this));
        ItemStack full = new ItemStack(this);
        ParadoxumContainer.add(full, MAX_PARADOXUM);
        items.add(full);
    }

    /**
     * Strips PARADOXUM from what the parent merges out of the base list and NBT, so the charge
     * never appears as an aspect. With capacity 2500 above the 500 aspect limit,
     * ParadoxumContainer reads it from its exact integer tag instead. A null parent result, as for
     * an empty stack, becomes an empty list.
     */
    @Override
    public AspectList getAspects(ItemStack stack) {
        AspectList source = super.getAspects(stack);
        AspectList out = new AspectList();
        if (source == null) {
            return out;
        }
        for (Aspect aspect : source.getAspects()) {
            if (aspect != null && aspect != TAAspects.PARADOXUM) {
                out.add(aspect, source.getAmount(aspect));
            }
        }
        return out;
    }

    /**
     * Filters PARADOXUM the same way before writing, so no caller can put charge into the aspect
     * list; a null list writes an empty one.
     */
    @Override
    public void setAspects(ItemStack stack, AspectList aspects) {
        AspectList out = new AspectList();
        if (aspects != null) {
            for (Aspect aspect : aspects.getAspects()) {
                if (aspect != null && aspect != TAAspects.PARADOXUM) {
                    out.add(aspect, aspects.getAmount(aspect));
                }
            }
        }
        super.setAspects(stack, out);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World world, List<String> tooltip, ITooltipFlag flag) {
        int stored = ParadoxumContainer.getStored(stack);
        tooltip.add(TextFormatting.LIGHT_PURPLE + new TextComponentTranslation("tooltip.thaumicattempts.paradoxum_charge",
                stored, MAX_PARADOXUM).func_150254_d());

        NBTTagCompound link = getCompound(stack, TAG_NEEDLE_LINK);
        if (link == null) {
            return;
        }

        tooltip.add(TextFormatting.AQUA + new TextComponentTranslation("thaumicattempts.paradox_core.needle_linked_tooltip").func_150254_d());
        if (GuiScreen.func_146272_n()) {
            BlockPos pos = BlockPos.func_177969_a(link.func_74763_f(TAG_POSITION));
            tooltip.add(TextFormatting.DARK_AQUA + link.func_74779_i(TAG_WORLD)
                    + " " + pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p());
        }
    }

    /**
     * Scans the world's field_147482_g list, skipping tiles for which func_145837_r is true and
     * needles without a captured rift. Because bestDistance starts at BIND_RANGE_SQ and the test
     * is <=, only needles within that bound qualify, and among equal distances the later one in
     * the list wins. For example, needles at 50 and then at 30 give the one at 30, and a needle at
     * exactly 64 still qualifies.
     */
    @Nullable
    private static TileOtherworldNeedle findNearestNeedle(World world, EntityPlayer player) {
        if (world == null || player == null) {
            return null;
        }
        TileOtherworldNeedle best = null;
        double bestDistance = BIND_RANGE_SQ;
        for (TileEntity tile : world.field_147482_g) {
            if (!(tile instanceof TileOtherworldNeedle) || tile.func_145837_r()) {
                continue;
            }
            TileOtherworldNeedle needle = (TileOtherworldNeedle) tile;
            if (needle.getCapturedRift() == null) {
                continue;
            }
            double distance = tile.func_174877_v().func_177954_c(player.field_70165_t, player.field_70163_u, player.field_70161_v);
            if (distance <= bestDistance) {
                best = needle;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Overwrites any previous NeedleLink with a fresh compound. The numeric dimension is what
     * establishDroppedLink compares; the name string is for display only and falls back to "Dim "
     * plus the number when empty, e.g. "Dim 7".
     */
    private static void bind(ItemStack stack, World world, BlockPos pos) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a(TAG_DIMENSION, world.field_73011_w.getDimension());
        tag.func_74772_a(TAG_POSITION, pos.func_177986_g());
        String dimensionName = world.field_73011_w.func_186058_p().func_186065_b();
        tag.func_74778_a(TAG_WORLD, dimensionName == null || dimensionName.isEmpty()
                ? ("Dim " + world.field_73011_w.getDimension())
                : dimensionName);
        stack.func_77983_a(TAG_NEEDLE_LINK, tag);
    }

    /**
     * Drops the whole tag when the key was its last entry, so the stack is not left holding an
     * empty compound; a stack without a tag is untouched.
     */
    private static void clearTag(ItemStack stack, String key) {
        if (!stack.func_77942_o()) {
            return;
        }
        stack.func_77978_p().func_82580_o(key);
        if (stack.func_77978_p().func_150296_c().isEmpty()) {
            stack.func_77982_d(null);
        }
    }

    /**
     * Returns null for a null or func_190926_b stack, for a stack without a tag, and for a key
     * that is missing or not a compound, so callers need only one null check.
     */
    @Nullable
    private static NBTTagCompound getCompound(ItemStack stack, String key) {
        return stack != null
                && !stack.func_190926_b()
                && stack.func_77942_o()
                && stack.func_77978_p().func_150297_b(key, Constants.NBT.TAG_COMPOUND)
                ? stack.func_77978_p().func_74775_l(key)
                : null;
    }
}

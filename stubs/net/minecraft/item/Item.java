// Stand-in for Minecraft's Item (net.minecraft.item.Item) with Forge's additions: stack size, subtypes, damage,
// translation key, creative tab, property overrides, and the use hooks (right click, use on block, hold use).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps item settings as plain fields and answers the use hooks with vanilla's default results.
 * Numeric ids differ from vanilla: func_150891_b gives each item the next number, starting at 1,
 * the first time it is asked (null gives 0), whereas vanilla returns the item's registry id.
 * isDamageable ignores stack size, where vanilla also counts a subtype item with a stack size of 1
 * as damageable. getTileEntityItemStackRenderer returns null until a renderer is set, where Forge
 * falls back to its shared default renderer.
 */
public class Item extends IForgeRegistryEntry.Impl<Item> {
    static final Map<Block, Item> BLOCK_TO_ITEM = new IdentityHashMap<>();
    private static final Map<Item, Integer> IDS = new IdentityHashMap<>();
    private final Map<ResourceLocation, IItemPropertyGetter> properties = new HashMap<>();
    protected int maxStackSize = 64;
    private int maxDamage;
    protected boolean hasSubtypes;
    private String translationKey;
    private CreativeTabs tab;

    public static int func_150891_b(Item item) { synchronized (IDS) { return item == null ? 0 : IDS.computeIfAbsent(item, i -> IDS.size() + 1); } }
    public static Item getItemFromBlock(Block block) { return block == Blocks.AIR ? Items.AIR : BLOCK_TO_ITEM.getOrDefault(block, Items.AIR); }

    // --- properties ---
    public Item func_77625_d(int size) { maxStackSize = size; return this; }
    public int getItemStackLimit(ItemStack stack) { return maxStackSize; }
    public Item func_77627_a(boolean v) { hasSubtypes = v; return this; }
    public Item func_77656_e(int damage) { maxDamage = damage; return this; }
    public int getMaxDamage(ItemStack stack) { return maxDamage; }
    public boolean isDamageable() { return maxDamage > 0 && !hasSubtypes; }
    public int func_77647_b(int damage) { return 0; }
    public int getMetadata(int damage) { return func_77647_b(damage); }
    public Item func_77655_b(String key) { translationKey = key; return this; }
    public Item setUnlocalizedName(String key) { return func_77655_b(key); }
    public String func_77667_c(ItemStack stack) { return "item." + translationKey; }
    public Item func_77637_a(CreativeTabs tab) { this.tab = tab; return this; }
    public Item setCreativeTab(CreativeTabs tab) { return func_77637_a(tab); }
    protected boolean func_194125_a(CreativeTabs target) { return tab != null && (target == CreativeTabs.field_78027_g || target == tab); }
    public void func_150895_a(CreativeTabs target, NonNullList<ItemStack> items) { if (func_194125_a(target)) items.add(new ItemStack(this)); }
    public final void func_185043_a(ResourceLocation key, IItemPropertyGetter getter) { properties.put(key, getter); }
    public IItemPropertyGetter getPropertyGetter(ResourceLocation key) { return properties.get(key); }
    // Forge's item renderer hook (client): kept and answered back.
    private net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer teisr;
    public void setTileEntityItemStackRenderer(net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer teisr) { this.teisr = teisr; }
    public final net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer getTileEntityItemStackRenderer() { return teisr; }
    public boolean func_77636_d(ItemStack stack) { return false; }
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {}
    public Set<String> getToolClasses(ItemStack stack) { return Collections.emptySet(); }

    // --- use ---
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) { return EnumActionResult.PASS; }
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) { return new ActionResult<>(EnumActionResult.PASS, player.getHeldItem(hand)); }
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) {}
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.NONE; }
    public int func_77626_a(ItemStack stack) { return 0; }
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, int count) {}
    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entity) { return stack; }
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {}

    @Override public String toString() { return "Item{" + getRegistryName() + "}"; }
}

/*
 * Item form of BlockRistCristalBlock that keeps its variant in the item damage value. Damage is
 * turned into block metadata through Variant.fromMeta. Variants other than BASE get their name
 * appended to the translation key after a dot, while BASE keeps the plain key.
 */
package alrirex.thaumicattempts.items;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

import alrirex.thaumicattempts.world.block.BlockRistCristalBlock;

public class ItemBlockRistCristalBlock extends ItemBlock {

    public ItemBlockRistCristalBlock(Block block) {
        super(block);
        func_77627_a(true);
        func_77656_e(0);
    }

    @Override
    public int func_77647_b(int damage) {
        return BlockRistCristalBlock.Variant.fromMeta(damage).getMeta();
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        BlockRistCristalBlock.Variant variant = BlockRistCristalBlock.Variant.fromMeta(stack.func_77960_j());
        if (variant == BlockRistCristalBlock.Variant.BASE) {
            return super.func_77667_c(stack);
        }
        return super.func_77667_c(stack) + "." + variant.func_176610_l();
    }
}

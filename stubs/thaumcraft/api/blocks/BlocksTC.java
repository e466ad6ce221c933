// Stand-in for Thaumcraft's BlocksTC (thaumcraft.api.blocks.BlocksTC): the Thaumcraft blocks the mod names.
package thaumcraft.api.blocks;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import thaumcraft.common.blocks.BlockTC;
import thaumcraft.common.tiles.crafting.TileInfusionMatrix;
import thaumcraft.common.tiles.crafting.TilePedestal;

public class BlocksTC {
    public static final Block pedestalEldritch = new BlockTC("pedestal_eldritch", TilePedestal::new);
    public static final Block infusionMatrix = new BlockTC("infusion_matrix", TileInfusionMatrix::new);

    static {
        // Thaumcraft registers its own blocks, each with its item; here that happens when the class loads.
        for (Block block : new Block[]{pedestalEldritch, infusionMatrix}) {
            ForgeRegistries.BLOCKS.register(block);
            ForgeRegistries.ITEMS.register(new ItemBlock(block).setRegistryName(block.getRegistryName()));
        }
    }
}

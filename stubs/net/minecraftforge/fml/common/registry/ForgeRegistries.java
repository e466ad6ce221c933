// Stand-in for Forge's ForgeRegistries (net.minecraftforge.fml.common.registry.ForgeRegistries): the registries the
// mod fills, in the order the launcher posts their RegistryEvent.Register. As after Minecraft's bootstrap, the vanilla
// blocks and items (the public constants of Blocks and Items) are in them from the start.
package net.minecraftforge.fml.common.registry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<Block>(Block.class);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<Item>(Item.class);
    public static final IForgeRegistry<EntityEntry> ENTITIES = new ForgeRegistry<EntityEntry>(EntityEntry.class);

    static {
        vanilla(Blocks.class, BLOCKS);
        vanilla(Items.class, ITEMS);
    }

    private static <V extends IForgeRegistryEntry<V>> void vanilla(Class<?> holder, IForgeRegistry<V> registry) {
        try {
            for (Field f : holder.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && registry.getRegistrySuperType().isAssignableFrom(f.getType())) {
                    registry.register(registry.getRegistrySuperType().cast(f.get(null)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Builds every block of the mod when Forge posts the block registry event, keeps the named ones in
 * static fields, and gathers them with four more unnamed blocks into the array all. When the item
 * registry event arrives later, registerItems walks that same array and gives each block that has
 * a creative tab its item. Most blocks get a plain ItemBlock, but two kinds get their own item.
 * The two handlers share all, so items can only exist for blocks that registerBlocks has already
 * built.
 */
package alrirex.thaumicattempts.init;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.items.ItemBlockRistCristalBlock;
import alrirex.thaumicattempts.world.block.*;

/**
 * The mod's blocks, filled when the block registry event registers them. Each holds its real
 * class, since callers cast them. Blocks that show in a creative tab also get an item.
 */
@Mod.EventBusSubscriber(modid = "thaumicattempts")
public final class TABlocks {
    /**
     * Each field stays null until registerBlocks runs, so no caller may read them before the block
     * registry event.
     */
    public static Block RIFT_WELL, RIFT_WELL_PART;
    public static Block OTHERWORLD_NEEDLE, OTHERWORLD_NEEDLE_PART;
    public static Block DRAINAGE_NODE, DRAINAGE_NODE_PART;
    public static Block PARADOX_DISTILLATOR, PARADOX_DISTILLATOR_PART, PARADOX_DISTILLATOR_PORT;
    public static Block ANOMALY_WELL, ANOMALY_WELL_COLLISION;
    public static Block ANOMALY_ARCHIVE, ANOMALOUS_MONOLITH, STRANGE_PEDESTAL;
    public static Block ELDRITCH_CONSTRUCTION, POLISHED_DARK_JASPER;
    public static Item ELDRITCH_CONSTRUCTION_ITEM, POLISHED_DARK_JASPER_ITEM;

    /**
     * Starts as an empty array, so registerItems called before registerBlocks loops over nothing
     * instead of failing.
     */
    private static Block[] all = new Block[0];

    private TABlocks() {
    }

    @SubscribeEvent
    public static void registerBlocks(RegistryEvent.Register<Block> event) {
        RIFT_WELL = new BlockRiftWell();
        RIFT_WELL_PART = new BlockRiftWellPart();
        OTHERWORLD_NEEDLE = new BlockOtherworldNeedle();
        OTHERWORLD_NEEDLE_PART = new BlockOtherworldNeedlePart();
        DRAINAGE_NODE = new BlockDrainageNode();
        DRAINAGE_NODE_PART = new BlockDrainageNodePart();
        PARADOX_DISTILLATOR = new BlockParadoxDistillator();
        PARADOX_DISTILLATOR_PART = new BlockParadoxDistillatorPart();
        PARADOX_DISTILLATOR_PORT = new BlockParadoxDistillatorPort();
        ANOMALY_WELL = new BlockAnomalyWell();
        ANOMALY_WELL_COLLISION = new BlockAnomalyWellCollision();
        ANOMALY_ARCHIVE = new BlockAnomalyArchive();
        ANOMALOUS_MONOLITH = new BlockAnomalousMonolith();
        STRANGE_PEDESTAL = new BlockStrangePedestal();
        ELDRITCH_CONSTRUCTION = new BlockEldritchConstarction();
        // Polished dark jasper has no class of its own: a plain Block set up inline with registry
        // name, translation key, creative tab, hardness 2, blast resistance 10 and a sound type.
        POLISHED_DARK_JASPER = new Block(Material.field_151576_e);
        POLISHED_DARK_JASPER.setRegistryName("thaumicattempts", "polished_dark_jasper");
        POLISHED_DARK_JASPER.func_149663_c("thaumicattempts.polished_dark_jasper");
        POLISHED_DARK_JASPER.func_149647_a(ThaumicAttempts.CREATIVE_TAB);
        POLISHED_DARK_JASPER.func_149711_c(2.0F);
        POLISHED_DARK_JASPER.func_149752_b(10.0F);
        POLISHED_DARK_JASPER.func_149672_a(SoundType.field_185851_d);
        // The last four blocks are made inline and kept in no field, so they can be reached only
        // through this array and the registry.
        all = new Block[]{RIFT_WELL, RIFT_WELL_PART, OTHERWORLD_NEEDLE, OTHERWORLD_NEEDLE_PART, DRAINAGE_NODE,
                DRAINAGE_NODE_PART, PARADOX_DISTILLATOR, PARADOX_DISTILLATOR_PART, PARADOX_DISTILLATOR_PORT, ANOMALY_WELL,
                ANOMALY_WELL_COLLISION, ANOMALY_ARCHIVE, ANOMALOUS_MONOLITH, STRANGE_PEDESTAL, ELDRITCH_CONSTRUCTION,
                POLISHED_DARK_JASPER, new BlockInfusionMatrixUpgrade(), new BlockRistCristalBlock(),
                new BlockAncientColumn(), new BlockAncientFire()};
        // The array order is the registration order, and registerItems later creates items in this
        // same order.
        event.getRegistry().registerAll(all);
    }

    /** Runs after the blocks, as Forge posts the block registry event before the item one. */
    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        for (Block block : all) {
            // Part, port and collision blocks show in no tab and get no item.
            if (block.func_149708_J() == null) continue;
            Item item;
            if (block == ELDRITCH_CONSTRUCTION) {
                // The item damage is the variant meta, so meta 4 places PARADOXUM and drops place back as they were.
                item = new ItemBlock(block) {
                    // Returning the stack damage unchanged makes it the metadata handed to block
                    // placement.
                    @Override public int func_77647_b(int damage) { return damage; }
                };
                // Marks the item as having subtypes, so stacks with different damage stay separate
                // and do not merge.
                item.func_77627_a(true);
                ELDRITCH_CONSTRUCTION_ITEM = item;
            } else if (block instanceof BlockRistCristalBlock) {
                // Rift crystal blocks are matched by class rather than by a field, since that
                // block is one of those kept in no field.
                item = new ItemBlockRistCristalBlock(block);
            } else {
                item = new ItemBlock(block);
            }
            // The jasper item is stored after the item is chosen, so the field holds the same
            // instance that gets registered.
            if (block == POLISHED_DARK_JASPER) POLISHED_DARK_JASPER_ITEM = item;
            // Each item takes its block's registry name, so block and item share one id.
            item.setRegistryName(block.getRegistryName());
            event.getRegistry().register(item);
        }
    }
}

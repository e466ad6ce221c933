package alrirex.thaumicattempts.data;

import net.minecraft.block.state.IBlockState;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.crafting.DustTriggerMultiblock;
import thaumcraft.api.crafting.IDustTrigger;
import thaumcraft.api.crafting.Part;

import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.block.RiftWellStructure;

/**
 * Thaumcraft blueprints of the mod's multiblocks. Layers run top first and each layer is indexed
 * [z][x], centred on half the width, as MultiblockBreakHelper reads them. Sources are polished dark
 * jasper and eldritch constructions: a Paradoxum construction under the rift well's controller, a
 * plain one under the other controllers, jasper under the other parts (air under the drainage
 * node's).
 */
public final class TAMultiblockTriggers {
    public static final ResourceLocation RIFT_WELL_MB_ID = new ResourceLocation("thaumicattempts", "rift_well");
    public static final ResourceLocation OTHERWORLD_NEEDLE_MB_ID = new ResourceLocation("thaumicattempts", "otherworld_needle");
    public static final ResourceLocation DRAINAGE_NODE_MB_ID = new ResourceLocation("thaumicattempts", "drainage_node");
    public static final ResourceLocation PARADOX_DISTILLATOR_MB_ID = new ResourceLocation("thaumicattempts", "paradox_distillator");

    private TAMultiblockTriggers() {
    }

    /** Called from init, after the blocks are registered. Salis mundus forms all but the drainage node. */
    public static void register() {
        IBlockState plain = TABlocks.ELDRITCH_CONSTRUCTION.func_176223_P();
        IBlockState paradoxum = plain.func_177226_a(BlockEldritchConstarction.VARIANT, BlockEldritchConstarction.Variant.PARADOXUM);
        Part jasperWell = new Part(TABlocks.POLISHED_DARK_JASPER, TABlocks.RIFT_WELL_PART);

        // The well: 9 wide, RiftWellStructure's cells from its base (last layer) up to dy 4.
        int r = RiftWellStructure.RADIUS, h = RiftWellStructure.HEIGHT;
        Part[][][] well = new Part[h][2 * r + 1][2 * r + 1];
        for (int y = 0; y < h; y++)
            for (int z = -r; z <= r; z++)
                for (int x = -r; x <= r; x++)
                    if (RiftWellStructure.hasPartAt(x, y, z)) well[h - 1 - y][z + r][x + r] = jasperWell;
        well[h - 1][r][r] = new Part(paradoxum, TABlocks.RIFT_WELL);
        add(RIFT_WELL_MB_ID, "TA_RIFT_WELL", well, new ItemStack(TABlocks.POLISHED_DARK_JASPER_ITEM, 72),
                new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM, 1, BlockEldritchConstarction.Variant.PARADOXUM.getMeta()));

        // The needle: its part sits directly above the controller, where BlockOtherworldNeedlePart looks first.
        add(OTHERWORLD_NEEDLE_MB_ID, "TA_OTHERWORLD_NEEDLE", new Part[][][]{
                {{new Part(TABlocks.POLISHED_DARK_JASPER, TABlocks.OTHERWORLD_NEEDLE_PART)}},
                {{new Part(plain, TABlocks.OTHERWORLD_NEEDLE)}}},
                new ItemStack(TABlocks.POLISHED_DARK_JASPER_ITEM), new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM));

        // The distillator: the controller with a part on each of the eight cells around it, and its
        // output port above it (from an empty cell, so breaking the port restores the whole).
        Part d = new Part(TABlocks.POLISHED_DARK_JASPER, TABlocks.PARADOX_DISTILLATOR_PART);
        add(PARADOX_DISTILLATOR_MB_ID, "TA_PARADOX_DISTILLATOR", new Part[][][]{
                {{null, null, null}, {null, new Part("AIR", TABlocks.PARADOX_DISTILLATOR_PORT), null}, {null, null, null}},
                {{d, d, d}, {d, new Part(plain, TABlocks.PARADOX_DISTILLATOR), d}, {d, d, d}}},
                new ItemStack(TABlocks.POLISHED_DARK_JASPER_ITEM, 8), new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM));

        // The drainage node forms itself when placed, so its blueprint only serves breaking and has
        // no trigger: its parts came from empty cells and go back to air.
        Part n = new Part("AIR", TABlocks.DRAINAGE_NODE_PART);
        ThaumcraftApi.addMultiblockRecipeToCatalog(DRAINAGE_NODE_MB_ID, new ThaumcraftApi.BluePrint(null,
                new Part[][][]{{{n}}, {{new Part(plain, TABlocks.DRAINAGE_NODE)}}, {{n}}},
                new ItemStack(TABlocks.ELDRITCH_CONSTRUCTION_ITEM)));
    }

    private static void add(ResourceLocation id, String research, Part[][][] parts, ItemStack... sources) {
        ThaumcraftApi.addMultiblockRecipeToCatalog(id, new ThaumcraftApi.BluePrint(research, parts, sources));
        IDustTrigger.registerDustTrigger(new DustTriggerMultiblock(research, parts));
    }
}

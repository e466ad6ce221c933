package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib3.core.processor.AnimationProcessor;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.client.render.RenderAnomalyArchive;

import alrirex.thaumicattempts.golemnet.block.BlockEldritchConstarction;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.world.tile.*;

/** Tile renderers draw from their tile's state: what shows draws, what does not draws nothing. The placeholder geo
 *  models have bones but no cubes, so a model shows as a draw call with no vertices. */
class TileRenderersTest {
    final ClientWorld c = new ClientWorld();
    final BlockPos at = new BlockPos(0, 64, 0);

    int items() { return c.mc.func_175599_af().itemsRendered; }

    static NBTTagCompound stack(ItemStack s) { return s.func_77955_b(new NBTTagCompound()); }

    @Test
    void eldritchConstructionGlowsPerGemAndNotAsBase() {
        TileEldritchConstruction tile = c.place(TABlocks.ELDRITCH_CONSTRUCTION, at);
        assertEquals(0, ClientWorld.draw(tile, 0));
        c.world.setBlockState(at, TABlocks.ELDRITCH_CONSTRUCTION.getDefaultState()
                .func_177226_a(BlockEldritchConstarction.VARIANT, BlockEldritchConstarction.Variant.AMBER));
        assertEquals(24, ClientWorld.draw(c.world.func_175625_s(at), 0), "one cube of six glowing faces");
    }

    @Test
    void pedestalAndNeedleShowTheirItemOnlyWhenHeld() {
        TileStrangePedestal pedestal = c.place(TABlocks.STRANGE_PEDESTAL, at);
        TileOtherworldNeedle needle = c.place(TABlocks.OTHERWORLD_NEEDLE, at.add(4, 0, 0));
        int before = items();
        ClientWorld.draw(pedestal, 0);
        assertEquals(1, Tessellator.drawCalls, "the pedestal's model");
        ClientWorld.draw(needle, 0);
        assertEquals(before, items());
        ClientWorld.sync(pedestal, tag -> tag.func_74782_a("HeldItem", stack(new ItemStack(ModBlocksItems.PARADOX_CORE))));
        ClientWorld.sync(needle, tag -> tag.func_74782_a("Pearl", stack(new ItemStack(ItemsTC.primordialPearl))));
        ClientWorld.draw(pedestal, 0);
        ClientWorld.draw(needle, 0);
        assertEquals(before + 2, items());
    }

    @Test
    void archiveHidesThePanelsItReportsHidden() {
        TileAnomalyArchive archive = c.place(TABlocks.ANOMALY_ARCHIVE, at);
        int id = archive.hideRandomVisibleBoneAndGetId();
        ClientWorld.draw(archive, 0);
        AnimationProcessor bones = ((RenderAnomalyArchive) ClientRegistry.TILE_RENDERERS.get(TileAnomalyArchive.class))
                .getGeoModelProvider().getAnimationProcessor();
        for (int i = 0; i < TileAnomalyArchive.getPanelBoneCount(); i++) {
            int bone = TileAnomalyArchive.getPanelBone(i);
            assertEquals(bone == id, bones.getBone("bone" + bone).isHidden(), "bone" + bone);
        }
    }

    @Test
    void columnAndFireDrawTheirModelWhicheverWayTheyFace() {
        for (String name : new String[]{"ancient_column", "ancient_fire"}) {
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumicattempts", name));
            for (EnumFacing facing : new EnumFacing[]{EnumFacing.NORTH, EnumFacing.EAST, EnumFacing.DOWN}) {
                if (name.equals("ancient_fire") && facing == EnumFacing.DOWN) continue;   // fire faces horizontally
                BlockPos pos = at.up(10 + facing.ordinal());
                c.world.setBlockState(pos, block.getDefaultState().func_177226_a(
                        (net.minecraft.block.properties.IProperty) block.getDefaultState().getProperties().keySet().iterator().next(), facing));
                ClientWorld.draw(c.world.func_175625_s(pos), 0);
                assertEquals(1, Tessellator.drawCalls, name + " " + facing);
            }
        }
    }

    @Test
    void theOtherModelsDraw() {
        Block[] blocks = {TABlocks.ANOMALOUS_MONOLITH, TABlocks.ANOMALY_WELL, TABlocks.DRAINAGE_NODE, TABlocks.PARADOX_DISTILLATOR};
        for (int i = 0; i < blocks.length; i++) {
            BlockPos pos = at.add(8 * i, 0, 20);
            c.place(blocks[i], pos);
            ClientWorld.draw(c.world.func_175625_s(pos), 0.5F);
            assertTrue(Tessellator.drawCalls > 0, blocks[i].toString());
        }
    }
}

/*
 * Places each of the mod's rendered tiles in a fresh client world, edits its state with
 * ClientWorld.sync as a server update would, and draws it once with its bound renderer. Results
 * come from three counters: vertices drawn, tessellator draw calls and items rendered by the item
 * renderer. Geo models add a draw call but no vertices, so vertex counts measure only the quads a
 * renderer builds itself, 4 per quad and 8 per halo-and-core flight. turned reads the model-view
 * matrix of the last draw, which lets the facing tests check a rotation without looking at pixels.
 */
package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib3.core.processor.AnimationProcessor;
import thaumcraft.api.items.ItemsTC;

import alrirex.thaumicattempts.client.particle.ParticleLiquidDeathDrip;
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

    /**
     * The item count only grows, so tests compare it before and after.
     */
    int items() { return c.mc.func_175599_af().itemsRendered; }

    /**
     * Serialises a stack into the tag form that the tiles read from their saved state.
     */
    static NBTTagCompound stack(ItemStack s) { return s.func_77955_b(new NBTTagCompound()); }

    @Test
    void eldritchConstructionGlowsPerGemAndNotAsBase() {
        TileEldritchConstruction tile = c.place(TABlocks.ELDRITCH_CONSTRUCTION, at);
        // The base variant draws no glow. The amber variant draws 24 vertices, 6 faces × 4.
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
        // With nothing held, neither the pedestal nor the needle renders an item.
        assertEquals(before, items());
        ClientWorld.sync(pedestal, tag -> tag.func_74782_a("HeldItem", stack(new ItemStack(ModBlocksItems.PARADOX_CORE))));
        ClientWorld.sync(needle, tag -> tag.func_74782_a("Pearl", stack(new ItemStack(ItemsTC.primordialPearl))));
        ClientWorld.draw(pedestal, 0);
        ClientWorld.draw(needle, 0);
        // One item each once the pedestal holds a core and the needle holds a pearl.
        assertEquals(before + 2, items());
    }

    @Test
    void archiveHidesThePanelsItReportsHidden() {
        TileAnomalyArchive archive = c.place(TABlocks.ANOMALY_ARCHIVE, at);
        // The tile hides one of its visible panels and returns that panel's bone id. After a draw,
        // exactly that bone must be hidden.
        int id = archive.hideRandomVisibleBoneAndGetId();
        ClientWorld.draw(archive, 0);
        AnimationProcessor bones = ((RenderAnomalyArchive) ClientRegistry.TILE_RENDERERS.get(TileAnomalyArchive.class))
                .getGeoModelProvider().getAnimationProcessor();
        for (int i = 0; i < TileAnomalyArchive.getPanelBoneCount(); i++) {
            int bone = TileAnomalyArchive.getPanelBone(i);
            assertEquals(bone == id, bones.getBone("bone" + bone).isHidden(), "bone" + bone);
        }
    }

    /** Where the model's axis points in the model-view matrix the last draw was made with. */
    static int[] turned(int... axis) {
        // Multiplies the upper-left 3×3 of the column-major matrix by the axis and rounds each
        // row. With the identity matrix, (0,1,0) stays (0,1,0); a half turn about x would give
        // (0,-1,0).
        int[] out = new int[3];
        for (int row = 0; row < 3; row++) {
            float v = 0;
            for (int col = 0; col < 3; col++) v += Tessellator.lastModelView[col * 4 + row] * axis[col];
            out[row] = Math.round(v);
        }
        return out;
    }

    /**
     * The facing's unit offset, for example NORTH gives (0, 0, -1).
     */
    static int[] way(EnumFacing f) { return new int[]{f.getXOffset(), f.getYOffset(), f.getZOffset()}; }

    /** Draws the named block's tile facing the given way; returns the model's up and north axes as drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    int[][] drawFacing(String name, EnumFacing facing) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumicattempts", name));
        // x depends on the name's length and y on the facing's ordinal, so each block and facing
        // gets its own position and draws do not replace each other's tiles.
        BlockPos pos = at.add(name.length(), 10 + 2 * facing.ordinal(), 0);
        // The first property of the block's default state is set to the facing. The raw cast lets
        // the EnumFacing value go through whatever the property's type is.
        c.world.setBlockState(pos, block.getDefaultState().func_177226_a(
                (IProperty) block.getDefaultState().getProperties().keySet().iterator().next(), facing));
        ClientWorld.draw(c.world.func_175625_s(pos), 0);
        assertEquals(1, Tessellator.drawCalls, name + " " + facing);
        // The model's up is +y and its north is -z. The method returns where these end up after
        // the renderer's transforms.
        return new int[][]{turned(0, 1, 0), turned(0, 0, -1)};
    }

    @Test
    void columnFireAndUpgradeDrawTheirModelTurnedToTheirFacing() {
        for (EnumFacing f : EnumFacing.values()) {
            // The column's up stays up for every facing except DOWN, where it points down.
            assertArrayEquals(way(f == EnumFacing.DOWN ? EnumFacing.DOWN : EnumFacing.UP), drawFacing("ancient_column", f)[0],
                    "the column stands upright, hanging flipped when it faces down: " + f);
            assertArrayEquals(way(f), drawFacing("infusion_matrix_upgrade", f)[1], "the upgrade faces " + f);
            if (f.func_176740_k().func_176722_c()) assertArrayEquals(way(f), drawFacing("ancient_fire", f)[1], "the fire faces " + f);
        }
    }

    @Test
    void monolithDrawsItsPortalAndItsStoneOnlyWhenInstalled() {
        TileAnomalousMonolith monolith = c.place(TABlocks.ANOMALOUS_MONOLITH, at);
        // The portal quad (4) plus a flight's halo and core (8) make 12, and an installed stone
        // adds a 4-vertex quad, making 16.
        assertEquals(4 + 8, ClientWorld.draw(monolith, 0), "the portal quad and a paradoxum flight's halo and core");
        ClientWorld.sync(monolith, tag -> tag.func_74757_a("InterceptorStoneInstalled", true));
        assertEquals(4 + 8 + 4, ClientWorld.draw(monolith, 0), "and the stone's quad");
    }

    /**
     * Each stack is tagged with its argument index as the Slot byte, so the first stack goes into
     * slot 0.
     */
    static NBTTagList inputs(ItemStack... stacks) {
        NBTTagList list = new NBTTagList();
        for (int i = 0; i < stacks.length; i++) {
            NBTTagCompound tag = stack(stacks[i]);
            tag.func_74774_a("Slot", (byte) i);
            list.func_74742_a(tag);
        }
        return list;
    }

    @Test
    void anomalyWellDrawsItsInputsAndFromItsChargesTheFluidAndDrips() {
        TileAnomalyWell well = c.place(TABlocks.ANOMALY_WELL, at);
        List<Particle> particles = c.mc.field_71452_i.particles;
        int items = items(), drips = particles.size();
        // Zero charges must leave out both the liquid surface and the drip.
        ClientWorld.sync(well, tag -> tag.func_74768_a("Charges", 0));
        assertEquals(0, ClientWorld.draw(well, 0), "no charges: no liquid surface");
        assertEquals(drips, particles.size(), "and no drip");
        ClientWorld.sync(well, tag -> {
            tag.func_74768_a("Charges", 4);
            tag.func_74782_a("Inputs", inputs(new ItemStack(ItemsTC.primordialPearl), new ItemStack(ModBlocksItems.PARADOX_CORE)));
        });
        // 8 vertices: one quad drawn on both faces.
        assertEquals(8, ClientWorld.draw(well, 0), "the liquid surface, both faces");
        assertEquals(items + 2, items(), "the inputs circling above");
        // The draw adds exactly one particle, and it must be a liquid death drip.
        assertEquals(drips + 1, particles.size());
        assertTrue(particles.get(drips) instanceof ParticleLiquidDeathDrip);
    }

    @Test
    void drainageNodeDrawsItsRunesItemArcAndTransfersAsItReports() {
        TileDrainageNode node = c.place(TABlocks.DRAINAGE_NODE, at);
        int items = items();
        assertEquals(0, ClientWorld.draw(node, 0.5F), "idle and empty: the model alone");
        ClientWorld.sync(node, tag -> tag.func_74772_a("WorkingUntil", 100));
        // While working the node draws a ring of 16 runes at 4 vertices each, 64 in all, and no
        // item.
        assertEquals(16 * 4, ClientWorld.draw(node, 0.5F), "a ring of 16 runes while working");
        assertEquals(items, items());
        // A rift well 6 blocks east with reactor size 20, which the node is pointed at through
        // WellPos.
        TileRiftWell well = ClientWorld.sync(c.place(TABlocks.RIFT_WELL, at.add(6, 0, 0)), tag -> tag.func_74780_a("ReactorSize", 20));
        NBTTagCompound transfer = new NBTTagCompound();
        // One transfer to a pedestal 3 blocks south, carrying a rift amethyst.
        transfer.func_74772_a("Pedestal", at.add(0, 0, 3).func_177986_g());
        transfer.func_74782_a("Item", stack(new ItemStack(ModBlocksItems.RIFT_AMETIST)));
        NBTTagList transfers = new NBTTagList();
        transfers.func_74742_a(transfer);
        NBTTagCompound automation = new NBTTagCompound();
        automation.func_74782_a("Transfers", transfers);
        ClientWorld.sync(node, tag -> {
            tag.func_74772_a("WellPos", well.func_174877_v().func_177986_g());
            tag.func_74772_a("LastImpactTick", 0);
            tag.func_74782_a("HeldItem", stack(new ItemStack(ModBlocksItems.RIFT_AMETIST)));
            tag.func_74782_a("PedestalAutomation", automation);
        });
        // With LastImpactTick at 0 and partial ticks 0.5, the first two arc points add 2 × 8 = 16
        // vertices to the 64 for the runes, 80 in all.
        assertEquals(16 * 4 + 2 * 8, ClientWorld.draw(node, 0.5F), "the runes and the first two points of the impact's arc");
        assertEquals(items + 2, items(), "the held item and the item in transfer");
    }

    @Test
    void distillatorDrawsItsInputsAndGrowsARuneRingOnlyForAFilledSlot() {
        TileParadoxDistillator empty = c.place(TABlocks.PARADOX_DISTILLATOR, at);
        TileParadoxDistillator filled = ClientWorld.sync(c.place(TABlocks.PARADOX_DISTILLATOR, at.add(10, 0, 0)),
                tag -> tag.func_74782_a("Inputs", inputs(new ItemStack(ModBlocksItems.RIFT_AMETIST))));
        int items = items();
        // At partial tick 0 the filled slot's ring has no runes; at 1 its first rune adds 4
        // vertices.
        assertEquals(0, ClientWorld.draw(filled, 0), "the ring starts unwritten");
        assertEquals(items + 1, items());
        assertEquals(4, ClientWorld.draw(filled, 1), "a tick on, its first rune has appeared");
        assertEquals(0, ClientWorld.draw(empty, 0) + ClientWorld.draw(empty, 1), "an empty slot writes none");
        // The filled distillator's input is drawn on both of its draws, giving +2, and the empty
        // one adds none.
        assertEquals(items + 2, items());
    }
}

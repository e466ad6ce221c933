/*
 * Covers the infusion matrix upgrade block and the S2C_ParallelEssentiaStreams message, both
 * working with Thaumcraft's TileInfusionMatrix. The upgrade is placed by right-clicking a face of
 * the matrix and faces away from it. It passes goggle text, essentia queries and caster clicks on
 * to the matrix and drops when the matrix is broken. Placing or breaking it calls
 * ta$setCheckSurroundings so the matrix rescans its pedestals on its next tick. The message goes
 * out through ThaumicAttempts.NET, whose shared received list each stream test clears and then
 * reads back. The tests expect it to reach players within 32 blocks, to carry at most 255 streams
 * and to turn a negative length into 0.
 */
package alrirex.thaumicattempts.research;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.blocks.BlocksTC;
import thaumcraft.api.items.IGogglesDisplayExtended;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.common.tiles.crafting.TileInfusionMatrix;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.TestWorld;
import alrirex.thaumicattempts.integration.infusion.IParallelInfusionMatrixAccess;
import alrirex.thaumicattempts.net.msg.S2C_ParallelEssentiaStreams;
import alrirex.thaumicattempts.world.block.BlockInfusionMatrixUpgrade;
import alrirex.thaumicattempts.world.tile.TileInfusionMatrixUpgrade;

/** The infusion matrix upgrade block, and the parallel essentia streams message. */
class ResearchMatrixTest {
    /**
     * The dispatch tests send from z 20 and z 33 so the two sources sit on either side of the
     * 32-block reach.
     */
    static final BlockPos MATRIX = new BlockPos(0, 64, 3);

    /** A matrix as the mixin issue will make it: it can be told to look around again, and shows goggle text. */
    static class ParallelMatrix extends TileInfusionMatrix implements IParallelInfusionMatrixAccess, IGogglesDisplayExtended {
        /**
         * Counts calls to ta$setCheckSurroundings: 1 after placing the upgrade, 2 after breaking
         * it.
         */
        int told;

        /**
         * Sets the matrix's own checkSurroundings flag, which makes its next tick rescan
         * pedestals; the pedestal assertions rely on that.
         */
        @Override public void ta$setCheckSurroundings(boolean check) { told++; checkSurroundings = check; }
        @Override public String[] getIGogglesText() { return new String[]{"matrix line"}; }
    }

    static Item upgradeItem() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("thaumicattempts", "infusion_matrix_upgrade"));
    }

    /**
     * The block goes in first and its tile is then replaced with a ParallelMatrix, so the test
     * holds the exact tile the world uses.
     */
    static ParallelMatrix matrix(TestWorld t) {
        t.world.setBlockState(MATRIX, BlocksTC.infusionMatrix.getDefaultState());
        ParallelMatrix matrix = new ParallelMatrix();
        t.world.setTileEntity(MATRIX, matrix);
        return matrix;
    }

    /** Clicks the given face of the block at pos holding the upgrade. */
    static EnumActionResult placeUpgrade(TestWorld t, BlockPos against, EnumFacing face) {
        ItemStack stack = new ItemStack(upgradeItem());
        t.player.func_184611_a(EnumHand.MAIN_HAND, stack);
        return t.hands.processRightClickBlock(t.player, t.world, stack, EnumHand.MAIN_HAND, against, face, 0.5F, 0.5F, 0.5F);
    }

    @Test
    void upgradeAttachesToTheMatrixAndActsForIt() {
        TestWorld t = new TestWorld();
        ParallelMatrix matrix = matrix(t);
        // Seven MAGIC as the recipe's need; the upgrade's getAspects and containerContains must
        // both report it.
        matrix.recipeEssentia = new AspectList().add(Aspect.MAGIC, 7);
        // Starts false so that any change to it comes from the upgrade alone.
        matrix.checkSurroundings = false;
        BlockPos at = MATRIX.east();
        assertEquals(EnumActionResult.SUCCESS, placeUpgrade(t, MATRIX, EnumFacing.EAST));
        assertSame(EnumFacing.EAST, t.world.getBlockState(at).getValue(BlockInfusionMatrixUpgrade.FACING), "faces away from the matrix");
        assertEquals(1, matrix.told, "placing tells the matrix to look again");
        TileInfusionMatrixUpgrade upgrade = (TileInfusionMatrixUpgrade) t.world.getTileEntity(at);
        assertArrayEquals(new String[]{"matrix line"}, upgrade.getIGogglesText());
        assertEquals(7, upgrade.getAspects().getAmount(Aspect.MAGIC));
        assertEquals(7, upgrade.containerContains(Aspect.MAGIC));
        // A basic caster used on the upgrade rather than the matrix must still set the matrix
        // active.
        t.player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemsTC.casterBasic));
        assertEquals(EnumActionResult.SUCCESS, t.click(at));
        assertTrue(matrix.active, "the caster's click reached the matrix");
        // Breaking the matrix also removes the upgrade beside it, and exactly one upgrade item
        // drops.
        assertTrue(t.hands.tryHarvestBlock(MATRIX));
        assertTrue(t.world.func_175623_d(at), "the upgrade goes with the matrix");
        assertEquals(1, drops(t.world, upgradeItem()));
    }

    /**
     * Counts live item entities holding the given item; dead ones are skipped so items already
     * picked up are not counted.
     */
    static int drops(World world, Item item) {
        int n = 0;
        for (Entity e : world.loadedEntityList) if (e instanceof EntityItem && !e.isDead && ((EntityItem) e).getItem().getItem() == item) n++;
        return n;
    }

    @Test
    void upgradeNeedsAMatrixAndBreakingItMakesTheMatrixLookAgain() {
        TestWorld t = new TestWorld();
        t.world.setBlockState(new BlockPos(5, 64, 3), alrirex.thaumicattempts.init.TABlocks.POLISHED_DARK_JASPER.getDefaultState());
        // With no matrix under the click, placement fails and nothing appears above the jasper
        // block.
        assertEquals(EnumActionResult.FAIL, placeUpgrade(t, new BlockPos(5, 64, 3), EnumFacing.UP));
        assertTrue(t.world.func_175623_d(new BlockPos(5, 65, 3)), "no matrix, no upgrade");
        // A bare tile with no world or matrix shows no goggle text and hands back all 5 MAGIC
        // offered.
        TileInfusionMatrixUpgrade lone = new TileInfusionMatrixUpgrade();
        assertEquals(0, lone.getIGogglesText().length);
        assertEquals(5, lone.addToContainer(Aspect.MAGIC, 5), "without a matrix nothing is taken");

        ParallelMatrix matrix = matrix(t);
        // An eldritch pedestal two blocks east and one below; after one tick the matrix's pedestal
        // list holds only this one.
        t.world.setBlockState(MATRIX.add(2, -1, 0), BlocksTC.pedestalEldritch.getDefaultState());
        placeUpgrade(t, MATRIX, EnumFacing.UP);
        t.tick(1);
        assertEquals(Arrays.asList(MATRIX.add(2, -1, 0)), matrix.pedestals);
        // A second pedestal added after the scan stays unseen until the matrix is told to look
        // again.
        t.world.setBlockState(MATRIX.add(-2, -1, 0), BlocksTC.pedestalEldritch.getDefaultState());
        // Harvesting the upgrade above the matrix calls ta$setCheckSurroundings a second time,
        // with true.
        assertTrue(t.hands.tryHarvestBlock(MATRIX.up()));
        assertEquals(2, matrix.told);
        assertTrue(matrix.checkSurroundings);
        t.tick(1);
        assertEquals(2, matrix.pedestals.size(), "the matrix looked again");
        assertTrue(t.world.getBlockState(MATRIX).getBlock() == BlocksTC.infusionMatrix, "breaking the upgrade leaves the matrix");
    }

    @Test
    void plainMatrixWithoutTheMixinStillTakesTheUpgrade() {
        TestWorld t = new TestWorld();
        t.world.setBlockState(MATRIX, BlocksTC.infusionMatrix.getDefaultState());
        // A plain TileInfusionMatrix implements neither interface, yet placing the upgrade still
        // succeeds and its goggle text comes back empty.
        assertEquals(EnumActionResult.SUCCESS, placeUpgrade(t, MATRIX, EnumFacing.NORTH));
        TileInfusionMatrixUpgrade upgrade = (TileInfusionMatrixUpgrade) t.world.getTileEntity(MATRIX.north());
        assertEquals(0, upgrade.getIGogglesText().length, "a matrix without goggle text shows none");
    }

    static List<S2C_ParallelEssentiaStreams> streamsReceived() {
        List<S2C_ParallelEssentiaStreams> out = new ArrayList<>();
        // Keeps only this message type from NET.received, in arrival order.
        for (IMessage m : ThaumicAttempts.NET.received) if (m instanceof S2C_ParallelEssentiaStreams) out.add((S2C_ParallelEssentiaStreams) m);
        return out;
    }

    @Test
    void streamsReachPlayersWithin32BlocksIntact() {
        TestWorld t = new TestWorld();
        // received is shared between tests, so it is emptied before counting.
        ThaumicAttempts.NET.received.clear();
        List<S2C_ParallelEssentiaStreams.Stream> streams = Arrays.asList(
                new S2C_ParallelEssentiaStreams.Stream(new BlockPos(-3, 62, 7), 0x3CD4FC, 40),
                new S2C_ParallelEssentiaStreams.Stream(new BlockPos(4, 63, -2), 0xFF5A01, 65535));
        // From z 20 the player is in reach, so exactly one message arrives, and the loop checks
        // each stream field by field, 65535 length included.
        S2C_ParallelEssentiaStreams.dispatch(t.world, new BlockPos(0, 64, 20), streams);
        assertEquals(1, streamsReceived().size());
        S2C_ParallelEssentiaStreams got = streamsReceived().get(0);
        assertEquals(new BlockPos(0, 64, 20), got.getMatrix());
        for (int i = 0; i < streams.size(); i++) {
            assertEquals(streams.get(i).getSource(), got.getStreams().get(i).getSource());
            assertEquals(streams.get(i).getColor(), got.getStreams().get(i).getColor());
            assertEquals(streams.get(i).getLength(), got.getStreams().get(i).getLength());
        }
    }

    @Test
    void streamsStayHomeWhenFarEmptyOrOnTheClientAndAreCappedAt255() {
        TestWorld t = new TestWorld();
        ThaumicAttempts.NET.received.clear();
        List<S2C_ParallelEssentiaStreams.Stream> one = Arrays.asList(new S2C_ParallelEssentiaStreams.Stream(new BlockPos(1, 60, 1), 1, -4));
        // z 33 is out of reach; an empty list and a client World send nothing either.
        S2C_ParallelEssentiaStreams.dispatch(t.world, new BlockPos(0, 64, 33), one);
        S2C_ParallelEssentiaStreams.dispatch(t.world, new BlockPos(0, 64, 3), new ArrayList<>());
        S2C_ParallelEssentiaStreams.dispatch(new World(0, true), new BlockPos(0, 64, 3), one);
        assertTrue(streamsReceived().isEmpty());
        List<S2C_ParallelEssentiaStreams.Stream> many = new ArrayList<>();
        // 300 streams whose colour and length equal their index. Only the first 255 are sent, so
        // the last one received, index 254, has colour 254.
        for (int i = 0; i < 300; i++) many.add(new S2C_ParallelEssentiaStreams.Stream(new BlockPos(i, 60, 0), i, i));
        S2C_ParallelEssentiaStreams.dispatch(t.world, new BlockPos(0, 64, 3), many);
        // A second dispatch lets the -4 length be read back from the second message received.
        S2C_ParallelEssentiaStreams.dispatch(t.world, new BlockPos(0, 64, 3), one);
        assertEquals(255, streamsReceived().get(0).getStreams().size());
        assertEquals(254, streamsReceived().get(0).getStreams().get(254).getColor());
        assertEquals(0, streamsReceived().get(1).getStreams().get(0).getLength(), "a negative length arrives as 0");
    }
}

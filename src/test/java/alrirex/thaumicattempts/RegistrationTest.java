/*
 * Checks, after the stub launcher has started the mod, that its blocks, items, tile entities and
 * entities sit in the registries under the thaumicattempts namespace. It also checks that three
 * server-to-client messages keep their fields after a trip through the mod's channel, and that the
 * Paradoxum aspect and four multiblock blueprints are registered. The TestWorld field starts the
 * launcher and supplies the player that messages are sent to, and last reads each message back
 * from the channel's received list.
 */
package alrirex.thaumicattempts;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.registry.EntityRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.launcher.StubLauncher;
import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;

import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;
import alrirex.thaumicattempts.net.msg.S2C_ParallelEssentiaStreams;
import alrirex.thaumicattempts.net.msg.S2C_RunicWardState;
import alrirex.thaumicattempts.world.tile.TileRiftWell;

/** After the launcher's steps the registries, the channel, the aspect and the blueprints hold what the mod registers. */
class RegistrationTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own world and player.
     */
    private final TestWorld test = new TestWorld();

    @Test
    void registriesHoldTheModsBlocksItemsTilesAndEntities() {
        // Block names include multiblock part, port and collision blocks; each name is the
        // assertion message, so a failure names the missing block.
        for (String name : Arrays.asList("rift_well", "rift_well_part", "otherworld_needle", "otherworld_needle_part",
                "drainage_node", "drainage_node_part", "paradox_distillator", "paradox_distillator_part",
                "paradox_distillator_port", "anomaly_well", "anomaly_well_collision", "anomaly_archive",
                "anomalous_monolith", "strange_pedestal", "eldritch_constarction", "polished_dark_jasper",
                "infusion_matrix_upgrade", "rist_cristal_block")) {
            assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("thaumicattempts", name)), name);
        }
        // assertSame needs the very instance held in TABlocks, not an equal object.
        assertSame(TABlocks.RIFT_WELL, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumicattempts", "rift_well")));
        for (String name : Arrays.asList("rift_ametist", "paradox_core", "rift_ember", "rift_briliant", "storage_bell",
                "anomaly_compass", "eldritch_constarction", "polished_dark_jasper", "rist_cristal_block", "anomaly_well")) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("thaumicattempts", name)), name);
        }
        assertSame(ModBlocksItems.PARADOX_CORE, ForgeRegistries.ITEMS.getValue(new ResourceLocation("thaumicattempts", "paradox_core")));
        // rift_well_part is registered as a block but must have no item.
        assertFalse(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("thaumicattempts", "rift_well_part")));
        assertEquals(TileRiftWell.class, GameRegistry.TILE_ENTITIES.get(new ResourceLocation("thaumicattempts", "rift_well")));
        // Only a lower bound, so adding more tile entities keeps this passing.
        assertTrue(GameRegistry.TILE_ENTITIES.size() >= 12);
        // Exactly four entity registrations must carry the mod's namespace.
        assertEquals(4, EntityRegistry.REGISTRATIONS.stream()
                .filter(r -> r.registryName.getNamespace().equals("thaumicattempts")).count());
    }

    @Test
    void messagesSurviveTheTripThroughTheChannel() {
        // The positions use negative coordinates on different axes, so a lost sign or swapped axes
        // show up as a mismatch.
        BlockPos a = new BlockPos(3, 70, -5);
        BlockPos b = new BlockPos(-8, 64, 12);
        ThaumicAttempts.NET.sendTo(new S2C_MonolithParadoxumStream(a, b), test.player);
        S2C_MonolithParadoxumStream stream = last(S2C_MonolithParadoxumStream.class);
        assertEquals(a, stream.getSource());
        assertEquals(b, stream.getTarget());

        // 12.5 and 0.25 are exact binary fractions, so comparing floats without a delta works
        // here.
        ThaumicAttempts.NET.sendTo(new S2C_RunicWardState(true, 12.5F, 40, 0.25F), test.player);
        S2C_RunicWardState ward = last(S2C_RunicWardState.class);
        assertTrue(ward.isActive());
        assertEquals(12.5F, ward.getCurrent());
        assertEquals(40, ward.getMax());
        assertEquals(0.25F, ward.getFortification());

        // Two streams with different colors and lengths; checking the second entry shows the list
        // keeps its order and every element, not just the first.
        List<S2C_ParallelEssentiaStreams.Stream> streams = Arrays.asList(
                new S2C_ParallelEssentiaStreams.Stream(a, 0x123456, 7), new S2C_ParallelEssentiaStreams.Stream(b, 0xABCDEF, 3));
        ThaumicAttempts.NET.sendTo(new S2C_ParallelEssentiaStreams(b, streams), test.player);
        S2C_ParallelEssentiaStreams parallel = last(S2C_ParallelEssentiaStreams.class);
        assertEquals(b, parallel.getMatrix());
        assertEquals(2, parallel.getStreams().size());
        assertEquals(a, parallel.getStreams().get(0).getSource());
        assertEquals(0xABCDEF, parallel.getStreams().get(1).getColor());
        assertEquals(3, parallel.getStreams().get(1).getLength());
    }

    @Test
    void aspectAndBlueprintsAreRegistered() {
        assertSame(TAAspects.PARADOXUM, Aspect.getAspect("paradoxum"));
        assertEquals(0x020A3A, TAAspects.PARADOXUM.getColor());
        for (ResourceLocation id : Arrays.asList(TAMultiblockTriggers.RIFT_WELL_MB_ID, TAMultiblockTriggers.OTHERWORLD_NEEDLE_MB_ID,
                TAMultiblockTriggers.DRAINAGE_NODE_MB_ID, TAMultiblockTriggers.PARADOX_DISTILLATOR_MB_ID)) {
            assertTrue(ThaumcraftApi.getCraftingRecipes().get(id) instanceof ThaumcraftApi.BluePrint, id.toString());
        }
        // The launcher's report must name the aspect among those added.
        assertTrue(StubLauncher.report().contains("aspects added: paradoxum"));
    }

    /**
     * Fails, printing the message, when the newest received message is of another type; an empty
     * list makes get throw before any check.
     */
    private static <T extends IMessage> T last(Class<T> type) {
        List<IMessage> received = ThaumicAttempts.NET.received;
        IMessage message = received.get(received.size() - 1);
        assertTrue(type.isInstance(message), String.valueOf(message));
        return type.cast(message);
    }
}

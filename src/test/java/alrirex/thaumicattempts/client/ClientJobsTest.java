/*
 * Checks the mod's client-side jobs: the renderer and handler bindings reported when the client
 * starts, server messages that become particles or trail requests, tooltip lines dropped for two
 * items, and the mouse click on the anomaly archive that sends a scan or harvest message. Each
 * test gets its own ClientWorld, which starts the client side, loads a world and player, and
 * clears the FX dispatcher's requests and the particle list, so every count below starts from
 * zero. Messages go out on the mod's channel to the server player that ClientWorld sets as this
 * client's player.
 */
package alrirex.thaumicattempts.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.init.Items;
import net.minecraft.item.ItemPickaxe;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.launcher.StubLauncher;
import org.junit.jupiter.api.Test;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.client.fx.FXDispatcher;
import thaumcraft.client.fx.ParticleEngine;
import thaumcraft.client.fx.other.FXEssentiaStream;

import alrirex.thaumicattempts.ThaumicAttempts;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.init.TABlocks;
import alrirex.thaumicattempts.net.msg.C2S_AnomalyArchiveInteract;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;
import alrirex.thaumicattempts.net.msg.S2C_ParallelEssentiaStreams;
import alrirex.thaumicattempts.proxy.ClientProxy;

/** The client start, server messages landing on the client, tooltips and the archive's click. */
class ClientJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test builds a fresh ClientWorld and
     * starts with empty effect lists.
     */
    final ClientWorld c = new ClientWorld();

    /**
     * The server player is the one ClientWorld sets as SimpleNetworkWrapper.CLIENT_PLAYER, so the
     * message is handled on this client.
     */
    void send(IMessage m) { ThaumicAttempts.NET.sendTo(m, c.serverPlayer); }

    @Test
    void clientStartBindsEveryRendererAndLoadsAClientWorld() {
        assertTrue(ThaumicAttempts.proxy instanceof ClientProxy);
        // The report is the launcher's text log of the start. Each expected line is matched as a
        // substring, and the report is the failure message, so a mismatch shows what was logged.
        String report = StubLauncher.report();
        assertTrue(report.contains("started on the CLIENT side"), report);
        // The numbers in parentheses fix how many handlers and renderers are registered. One
        // sample of each binding kind then checks the logged form: a tile renderer, the compass's
        // item renderer, an entity renderer and a world-render hook at LOWEST priority.
        for (String line : new String[]{"client event handlers (8)", "tile entity renderers (13)", "item renderers (1)", "entity renderers (3)",
                "TileRiftWell -> alrirex.thaumicattempts.client.render.RenderRiftWell",
                "thaumicattempts:anomaly_compass -> alrirex.thaumicattempts.client.render.RenderAnomalyCompass",
                "EntityGuidingFirefly -> alrirex.thaumicattempts.client.render.RenderGuidingFirefly",
                "LeyNodeVisionClient.renderWorld(net.minecraftforge.client.event.RenderWorldLastEvent) LOWEST"})
            assertTrue(report.contains(line), line);
        assertTrue(c.mc.field_71441_e.isRemote);
    }

    @Test
    void monolithStreamsRunFromTheTopToThePedestalInParadoxumWithAKeyEach() {
        // The monolith is 3 blocks off on x and z. The stream ends above the pedestal's centre:
        // (0,64,0) gives the target x 0 + 0.5 = 0.5 and y 64 + 1.5 = 65.5.
        BlockPos monolith = new BlockPos(3, 64, 3), pedestal = new BlockPos(0, 64, 0);
        send(new S2C_MonolithParadoxumStream(monolith, pedestal));
        // Sending the same message twice gives two effects whose colours can be compared.
        send(new S2C_MonolithParadoxumStream(monolith, pedestal));
        assertEquals(2, ParticleEngine.EFFECTS.size());
        FXEssentiaStream a = (FXEssentiaStream) ParticleEngine.EFFECTS.get(0), b = (FXEssentiaStream) ParticleEngine.EFFECTS.get(1);
        assertEquals(0.5, a.targetX);
        assertEquals(65.5, a.targetY);
        int colour = TAAspects.PARADOXUM.getColor();
        // Red is bits 16–23 of the aspect colour and blue is bits 0–7, each scaled to 0..1. The
        // float channels must follow Paradoxum, while each effect's color field must differ from
        // the other's and from the raw aspect colour.
        assertEquals(((colour >> 16) & 255) / 255.0F, a.getRedColorF());
        assertEquals((colour & 255) / 255.0F, b.getBlueColorF());
        assertNotEquals(a.color, b.color);
        assertNotEquals(colour, a.color);
    }

    @Test
    void parallelStreamsDrawOneTrailEachAndNothingWithoutAWorld() {
        BlockPos matrix = new BlockPos(0, 66, 0);
        // Two streams on opposite sides of the matrix. Each has its own colour and a number (4 and
        // 5) that ends up as the trail's last argument.
        S2C_ParallelEssentiaStreams m = new S2C_ParallelEssentiaStreams(matrix, Arrays.asList(
                new S2C_ParallelEssentiaStreams.Stream(new BlockPos(3, 64, 0), 0x123456, 4),
                new S2C_ParallelEssentiaStreams.Stream(new BlockPos(-3, 64, 0), 0x654321, 5)));
        send(m);
        // Each request lists source, target, 0, the colour in decimal (0x123456 = 1193046,
        // 0x654321 = 6636321), 0.1 and the stream's number. The target is one block below the
        // matrix at y 66, that is y 65.
        assertEquals(Arrays.asList("essentiaTrailFx BlockPos{x=3, y=64, z=0} BlockPos{x=0, y=65, z=0} 0 1193046 0.1 4",
                "essentiaTrailFx BlockPos{x=-3, y=64, z=0} BlockPos{x=0, y=65, z=0} 0 6636321 0.1 5"), FXDispatcher.INSTANCE.requests);
        // With the client world unloaded, both message kinds draw nothing. The request count stays
        // at 2 and no particle is added.
        c.mc.loadWorld(null, null);
        send(m);
        send(new S2C_MonolithParadoxumStream(matrix, matrix));
        assertEquals(2, FXDispatcher.INSTANCE.requests.size());
        assertTrue(ParticleEngine.EFFECTS.isEmpty());
    }

    @Test
    void paradoxCoreLosesItsAspectAmountsAndRiftAmethystKeepsItsName() {
        // Amount lines go whether written with "x" or "×" and even behind a colour code. The name
        // and the other lines stay.
        List<String> core = new ArrayList<>(Arrays.asList("Paradox Core", "Ordo x 5", "\u00a75Vitium \u00d712", "Unstable"));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModBlocksItems.PARADOX_CORE), c.player, core));
        assertEquals(Arrays.asList("Paradox Core", "Unstable"), core);
        // For the rift amethyst only the name and the blank line remain. Both the amount line and
        // the "lore" line after the blank are removed.
        List<String> amethyst = new ArrayList<>(Arrays.asList("Rift Amethyst", "Ordo x 5", "", "lore"));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModBlocksItems.RIFT_AMETIST), c.player, amethyst));
        assertEquals(Arrays.asList("Rift Amethyst", ""), amethyst);
        // An item of neither kind keeps all its lines, its amount line included.
        List<String> other = new ArrayList<>(Arrays.asList("Nether Star", "Ordo x 5"));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(Items.NETHER_STAR), c.player, other));
        assertEquals(2, other.size());
    }

    @Test
    void theCoresDrawnTooltipIsRedrawnWithoutAspectAmounts() {
        // Clearing the font's record first means only this tooltip's drawn lines are counted.
        c.mc.field_71466_p.drawn.clear();
        // The arguments are the stack, the lines, mouse x and y of 10, a 400×300 screen, a max
        // width of -1 and the font.
        RenderTooltipEvent.Pre pre = new RenderTooltipEvent.Pre(new ItemStack(ModBlocksItems.PARADOX_CORE),
                Arrays.asList("Paradox Core", "Ordo x 5"), 10, 10, 400, 300, -1, c.mc.field_71466_p);
        // Post returns true when the event is cancelled. The handler cancels the normal tooltip
        // and draws its own, and only the name line reaches the font.
        assertTrue(MinecraftForge.EVENT_BUS.post(pre));
        assertEquals(Arrays.asList("Paradox Core"), c.mc.field_71466_p.drawn);
        // With no amount line there is nothing to remove, so the event stays uncancelled and
        // normal drawing goes ahead.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(new ItemStack(ModBlocksItems.PARADOX_CORE),
                Arrays.asList("Paradox Core", "Unstable"), 10, 10, 400, 300, -1, c.mc.field_71466_p)), "nothing to filter");
    }

    /** Presses the button with stack in hand; returns what the archive message sent carries ("pos scan"), or null. */
    String click(int button, ItemStack stack, float yaw) {
        c.player.func_184611_a(EnumHand.MAIN_HAND, stack);
        c.player.setRotation(yaw, 0);
        // Clearing the record makes index 0 this click's message.
        ThaumicAttempts.NET.received.clear();
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new MouseEvent(button, true));
        // The mouse event is cancelled exactly when a message was sent, so a click does both or
        // neither.
        assertEquals(!ThaumicAttempts.NET.received.isEmpty(), cancelled);
        if (!cancelled) return null;
        // Writes the message out and reads it back as a long and a boolean. This relies on toBytes
        // writing the position first and the scan flag after it.
        ByteBuf buf = Unpooled.buffer();
        ((C2S_AnomalyArchiveInteract) ThaumicAttempts.NET.received.get(0)).toBytes(buf);
        return BlockPos.func_177969_a(buf.readLong()) + " " + buf.readBoolean();
    }

    @Test
    void archiveClickSendsScanOrHarvestOnlyWhenTheRayHitsWithTheRightItem() {
        // The archive is 4 blocks south of the player, who stands at (0.5, 64, 0.5), and yaw 0
        // faces south. Button 1 with a thaumometer gives scan true, and button 0 with a pickaxe
        // gives scan false.
        c.place(TABlocks.ANOMALY_ARCHIVE, new BlockPos(0, 64, 4));
        assertEquals("BlockPos{x=0, y=64, z=4} true", click(1, new ItemStack(ItemsTC.thaumometer), 0));
        assertEquals("BlockPos{x=0, y=64, z=4} false", click(0, new ItemStack(new ItemPickaxe()), 0));
        // Yaw 180 faces north, away from the archive, so the ray misses and nothing is sent.
        assertNull(click(1, new ItemStack(ItemsTC.thaumometer), 180), "looking away");
        assertNull(click(1, new ItemStack(Items.NETHER_STAR), 0), "another item");
        assertNull(click(0, new ItemStack(ItemsTC.thaumometer), 0), "a thaumometer does not harvest");
    }
}

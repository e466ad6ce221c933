/*
 * Sets up the client side and handles packets. At pre-initialization it registers client event
 * listeners, a renderer for TileOrderTerminal and the firefly entity renderer, and at
 * initialization the shared client renderers. Decoded messages from the network handlers arrive in
 * handleClientPacket, move onto the client's main thread, and are routed by type to the gem count
 * cache, the ward state, the catalog cache, mirror manager or pattern requester tile entities, or
 * particle effects. The only instance state is a counter that spawnMonolithParadoxumStream uses to
 * give each monolith stream a distinct key color.
 */
package alrirex.thaumicattempts.proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;

import thaumcraft.client.fx.FXDispatcher;
import thaumcraft.client.fx.ParticleEngine;
import thaumcraft.client.fx.other.FXEssentiaStream;

import alrirex.thaumicattempts.client.AnomalyArchiveInteractionClient;
import alrirex.thaumicattempts.client.ClientCatalogCache;
import alrirex.thaumicattempts.client.LeyNodeVisionClient;
import alrirex.thaumicattempts.client.NeedleRiftVectorEffectsClient;
import alrirex.thaumicattempts.client.OptifineCompat;
import alrirex.thaumicattempts.client.ParadoxDistillatorSlotHud;
import alrirex.thaumicattempts.client.RiftonomiconNavigationClient;
import alrirex.thaumicattempts.client.RunicWardClientState;
import alrirex.thaumicattempts.client.RunicWardHud;
import alrirex.thaumicattempts.client.TAClientRenderers;
import alrirex.thaumicattempts.client.WellNeedleFlowEffectsClient;
import alrirex.thaumicattempts.client.render.RenderGuidingFirefly;
import alrirex.thaumicattempts.client.render.RenderOrderTerminal;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.golemnet.net.msg.S2CFlyAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2CPatternRequesterAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_CatalogPage;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_DraftSnapshot;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_SnapshotCreated;
import alrirex.thaumicattempts.golemnet.tile.TileMirrorManager;
import alrirex.thaumicattempts.golemnet.tile.TileOrderTerminal;
import alrirex.thaumicattempts.golemnet.tile.TilePatternRequester;
import alrirex.thaumicattempts.net.msg.S2C_AmberCountUpdate;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;
import alrirex.thaumicattempts.net.msg.S2C_ParallelEssentiaStreams;
import alrirex.thaumicattempts.net.msg.S2C_RunicWardState;
import alrirex.thaumicattempts.util.TAGemCountCache;
import alrirex.thaumicattempts.world.EntityGuidingFirefly;

public class ClientProxy extends CommonProxy {
    /**
     * Holds the last sequence number handed out: 0 before the first call, then kept in 1..0xFFFFFF
     * by nextMonolithStreamSequence.
     */
    private int monolithStreamSequence;

    @Override
    public void init(FMLInitializationEvent e) {
        TAClientRenderers.register();
    }
    @Override
    public void postInit(FMLPostInitializationEvent e){
    }
    @Override
    public void preInit(FMLPreInitializationEvent e) {
        super.preInit(e);
        OptifineCompat.ensureSafeSettings();
        // These two listeners are registered as classes, so only their static handler methods
        // receive events, while the rest are registered as instances.
        MinecraftForge.EVENT_BUS.register(AnomalyArchiveInteractionClient.class);
        MinecraftForge.EVENT_BUS.register(RiftonomiconNavigationClient.class);
        MinecraftForge.EVENT_BUS.register(new RunicWardHud());
        MinecraftForge.EVENT_BUS.register(new LeyNodeVisionClient());
        MinecraftForge.EVENT_BUS.register(new NeedleRiftVectorEffectsClient());
        MinecraftForge.EVENT_BUS.register(new WellNeedleFlowEffectsClient());
        MinecraftForge.EVENT_BUS.register(new ParadoxDistillatorSlotHud());

        ClientRegistry.bindTileEntitySpecialRenderer(
                TileOrderTerminal.class,
                new RenderOrderTerminal()
        );
        RenderingRegistry.registerEntityRenderingHandler(
                EntityGuidingFirefly.class,
                RenderGuidingFirefly::new);
    }

    @Override
    public void handleClientPacket(IMessage message) {
        // Network handlers call this off the main thread, and scheduling the work on the client's
        // main thread keeps the world, tile entities and caches below from being touched anywhere
        // else.
        Minecraft.func_71410_x().func_152344_a(() -> handleClientPacketOnMainThread(message));
    }

    private void handleClientPacketOnMainThread(IMessage message) {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Branches test the message type in order, and a type that matches none is ignored.
        if (message instanceof S2C_AmberCountUpdate) {
            S2C_AmberCountUpdate packet = (S2C_AmberCountUpdate) message;
            TAGemCountCache.setClientAmberCount(packet.getPlayerId(), packet.getCount());
        } else if (message instanceof S2C_MonolithParadoxumStream) {
            S2C_MonolithParadoxumStream packet = (S2C_MonolithParadoxumStream) message;
            // Skipped when no client world is loaded.
            if (minecraft.field_71441_e != null) {
                this.spawnMonolithParadoxumStream(minecraft.field_71441_e, packet.getSource(), packet.getTarget());
            }
        } else if (message instanceof S2C_RunicWardState) {
            S2C_RunicWardState packet = (S2C_RunicWardState) message;
            RunicWardClientState.update(
                    packet.isActive(),
                    packet.getCurrent(),
                    packet.getMax(),
                    packet.getFortification());
        } else if (message instanceof S2C_ParallelEssentiaStreams) {
            S2C_ParallelEssentiaStreams packet = (S2C_ParallelEssentiaStreams) message;
            if (minecraft.field_71441_e == null) return;
            // All trails in one packet share the same start tick, the world's total time cast to
            // int, and each is aimed at the block directly below the matrix.
            int tick = (int) minecraft.field_71441_e.func_82737_E();
            for (S2C_ParallelEssentiaStreams.Stream stream : packet.getStreams()) {
                FXDispatcher.INSTANCE.essentiaTrailFx(
                        stream.getSource(),
                        packet.getMatrix().func_177977_b(),
                        tick,
                        stream.getColor(),
                        0.10F,
                        stream.getLength());
            }
        } else if (message instanceof S2C_DraftSnapshot) {
            S2C_DraftSnapshot pkt = (S2C_DraftSnapshot) message;
            ClientCatalogCache.setDraft(pkt.isCraftTab(),
                    pkt.getDraftStacks(),
                    pkt.getDraftCounts());
            ClientCatalogCache.setPending(pkt.isCraftTab(),
                    pkt.getPendingStacks(),
                    pkt.getPendingCounts());
        } else if (message instanceof S2C_CatalogPage) {
            S2C_CatalogPage pkt = (S2C_CatalogPage) message;

            // Count non-empty stacks among the first 35 entries
            int size = 0;
            if (pkt.getItems35() != null) {
                // Only the first PAGE_SIZE entries are counted even if the packet carries more,
                // and null or empty stacks are skipped, so entries [stone, empty, null, dirt] give
                // 2.
                for (int i = 0; i < Math.min(ClientCatalogCache.PAGE_SIZE, pkt.getItems35().size()); i++) {
                    if (pkt.getItems35().get(i) != null && !pkt.getItems35().get(i).func_190926_b()) size++;
                }
            }

            // The page number is clamped to at least 1 and the total to at least 0, so a packet
            // with page 0 is applied as page 1.
            ClientCatalogCache.applyPagePacket(
                    pkt.isCraftTab(),
                    pkt.getSnapshotId(),
                    Math.max(1, pkt.getPageNo1()),
                    Math.max(0, pkt.getTotalPages()),
                    pkt.hasMore(),

                    pkt.getItems35(),
                    pkt.getCounts(),
                    pkt.getMakeCounts(),
                    pkt.getMakePossible(),

                    size,
                    false
            );

        } else if (message instanceof S2CFlyAnim) {
            S2CFlyAnim pkt = (S2CFlyAnim) message;

            if (minecraft.field_71441_e == null) return;

            TileEntity te =
                    minecraft.field_71441_e.func_175625_s(pkt.managerPos);

            // The position may hold another block or nothing by the time this runs, so the
            // animation is only queued when a mirror manager is actually there.
            if (te instanceof TileMirrorManager) {
                ((TileMirrorManager) te).clientAddFlying(
                        pkt.stack,
                        pkt.ring,
                        pkt.slot,
                        pkt.srcRing,
                        pkt.srcSlot,
                        pkt.mode,
                        pkt.duration,
                        pkt.seed,
                        pkt.delay
                );
            }

        } else if (message instanceof S2CPatternRequesterAnim) {
            S2CPatternRequesterAnim pkt = (S2CPatternRequesterAnim) message;

            if (minecraft.field_71441_e == null) return;

            TileEntity te =
                    minecraft.field_71441_e.func_175625_s(pkt.requesterPos);

            // Same check as in the mirror manager branch, here for a pattern requester.
            if (te instanceof TilePatternRequester) {
                ((TilePatternRequester) te).clientAddFlying(
                        pkt.stack,
                        pkt.mode,
                        pkt.duration,
                        pkt.seed,
                        pkt.delay
                );
            }

        } else   if (message instanceof S2C_SnapshotCreated) {
            S2C_SnapshotCreated pkt = (S2C_SnapshotCreated) message;
            ClientCatalogCache.onSnapshotCreated(pkt.isCraftTab(), pkt.getSnapshotId());
            ClientCatalogCache.guiOpened(pkt.isCraftTab());
        }
    }

    @Override
    public void spawnMonolithParadoxumStream(World world, BlockPos source, BlockPos target) {
        // Null arguments produce no effect rather than an exception.
        if (world == null || source == null || target == null) return;

        // Falls back to the fixed color 0x020A3A when the PARADOXUM aspect is not set.
        final int essentiaColor = TAAspects.PARADOXUM == null ? 0x020A3A : TAAspects.PARADOXUM.getColor();
        // Vary the key color per stream so consecutive streams are not merged
        final int streamKeyColor = (essentiaColor ^ this.nextMonolithStreamSequence()) & 0xFFFFFF;

        double x1 = source.func_177958_n() + 0.5;
        // The stream starts 0.59375 above the source block's base and ends 1.5 above the target
        // block's base, both centered on the block in x and z.
        double y1 = source.func_177956_o() + 0.59375;
        double z1 = source.func_177952_p() + 0.5;
        double x2 = target.func_177958_n() + 0.5;
        double y2 = target.func_177956_o() + 1.5;
        double z2 = target.func_177952_p() + 0.5;

        FXEssentiaStream stream = new FXEssentiaStream(
                world,
                x1,
                y1,
                z1,
                x2,
                y2,
                z2,
                (int) world.func_82737_E(),
                streamKeyColor,
                0.10F,
                1,
                0.0D);
        // The particle is tinted with the unmodified essentia color split into channels scaled to
        // 0..1, so 0x020A3A gives 2/255, 10/255 and 58/255.
        stream.func_70538_b(
                ((essentiaColor >> 16) & 255) / 255.0F,
                ((essentiaColor >> 8) & 255) / 255.0F,
                (essentiaColor & 255) / 255.0F);
        // The effect goes straight into the particle engine for this world rather than through
        // FXDispatcher as the trails above do.
        ParticleEngine.addEffect(world, stream);
    }

    private int nextMonolithStreamSequence() {
        // Masking wraps past 0xFFFFFF back to 0, which is replaced with 1, so the value returned
        // is never zero and the XOR in spawnMonolithParadoxumStream always changes the key color.
        this.monolithStreamSequence = (this.monolithStreamSequence + 1) & 0xFFFFFF;
        if (this.monolithStreamSequence == 0) {
            this.monolithStreamSequence = 1;
        }
        return this.monolithStreamSequence;
    }

}

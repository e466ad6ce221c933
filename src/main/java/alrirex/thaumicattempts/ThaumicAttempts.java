/*
 * Forge entry point that declares the mod's shared constants and registers its content in the
 * three loading phases. Pre-init sets up the aspect, tile entities, entities, the network messages
 * and the paradox poisoning handler. Init adds multiblock triggers, research, anomaly well recipes
 * and research scans. Each phase ends by handing off to the side-specific proxy, so the proxy
 * always runs after the common registrations of that phase. The proxy and the network channel are
 * static and shared, so other classes reach them through this class.
 */
package alrirex.thaumicattempts;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.registry.EntityRegistry;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import alrirex.thaumicattempts.data.TAAnomalyWellRecipes;
import alrirex.thaumicattempts.data.TAMultiblockTriggers;
import alrirex.thaumicattempts.data.TAResearch;
import alrirex.thaumicattempts.data.research.TAAspects;
import alrirex.thaumicattempts.data.research.TAResearchScans;
import alrirex.thaumicattempts.events.ParadoxPoisoningHandler;
import alrirex.thaumicattempts.golemnet.net.msg.S2CFlyAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2CPatternRequesterAnim;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_CatalogPage;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_DraftSnapshot;
import alrirex.thaumicattempts.golemnet.net.msg.S2C_SnapshotCreated;
import alrirex.thaumicattempts.golemnet.tile.TileMirrorManager;
import alrirex.thaumicattempts.golemnet.tile.TileOrderTerminal;
import alrirex.thaumicattempts.golemnet.tile.TilePatternRequester;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.net.msg.C2S_AnomalyArchiveInteract;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconAlchemyClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconCreationClick;
import alrirex.thaumicattempts.net.msg.C2S_RiftonomiconWispClick;
import alrirex.thaumicattempts.net.msg.S2C_AmberCountUpdate;
import alrirex.thaumicattempts.net.msg.S2C_MonolithParadoxumStream;
import alrirex.thaumicattempts.net.msg.S2C_ParallelEssentiaStreams;
import alrirex.thaumicattempts.net.msg.S2C_RunicWardState;
import alrirex.thaumicattempts.proxy.CommonProxy;
import alrirex.thaumicattempts.world.EntityAnomalyWellResult;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.EntityGuidingFirefly;
import alrirex.thaumicattempts.world.tile.*;

@Mod(modid = ThaumicAttempts.MODID, name = "Thaumic Attempts", version = "1.0")
public class ThaumicAttempts {
    /**
     * Serves as the logger name, the channel name and the namespace of every tile and entity id
     * built below, for example "thaumicattempts:rift_well".
     */
    public static final String MODID = "thaumicattempts";
    public static final Logger LOGGER = LogManager.getLogger(MODID);
    /**
     * One channel carries every message; preInit gives each one a distinct discriminator.
     */
    public static final SimpleNetworkWrapper NET = NetworkRegistry.INSTANCE.newSimpleChannel(MODID);
    /** The icon is read when the tab is first drawn, after the items exist. */
    public static final CreativeTabs CREATIVE_TAB = new CreativeTabs(MODID) {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(ModBlocksItems.RIFT_AMETIST);
        }
    };

    /**
     * Forge fills this before preInit: ClientProxy on the client, CommonProxy on a dedicated
     * server. The phase methods reach side-only setup only through it.
     */
    @SidedProxy(clientSide = "alrirex.thaumicattempts.proxy.ClientProxy",
            serverSide = "alrirex.thaumicattempts.proxy.CommonProxy")
    public static CommonProxy proxy;

    /**
     * Counts entity registrations from 0; entity() takes the current value and then increments it.
     */
    private int entityId;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        LOGGER.info("Thaumic Attempts pre-init");
        // The aspect exists before any item or recipe names it; blocks and items register on
        // the registry events (TABlocks, ModBlocksItems).
        TAAspects.init();
        // Saved tiles are matched to their class by these ids, so renaming an id means tiles
        // already saved under the old name no longer match.
        tile(TileRiftWell.class, "rift_well");
        tile(TileOtherworldNeedle.class, "otherworld_needle");
        tile(TileDrainageNode.class, "drainage_node");
        tile(TileParadoxDistillator.class, "paradox_distillator");
        tile(TileParadoxDistillatorPort.class, "paradox_distillator_port");
        tile(TileAnomalyWell.class, "anomaly_well");
        tile(TileAnomalyWellCollision.class, "anomaly_well_collision");
        tile(TileAnomalyArchive.class, "anomaly_archive");
        tile(TileAnomalousMonolith.class, "anomalous_monolith");
        tile(TileStrangePedestal.class, "strange_pedestal");
        tile(TileEldritchConstruction.class, "eldritch_construction");
        tile(TileInfusionMatrixUpgrade.class, "infusion_matrix_upgrade");
        tile(TileAncientColumn.class, "ancient_column");
        tile(TileAncientFire.class, "ancient_fire");
        tile(TileRiftonomicon.class, "riftonomicon");
        tile(TileRiftonomiconCorePlaceholder.class, "riftonomicon_core_placeholder");
        tile(TileMirrorManager.class, "mirror_manager");
        tile(TilePatternRequester.class, "pattern_requester");
        tile(TileOrderTerminal.class, "order_terminal");
        // The numeric ids follow call order: anomaly_well_result 0, closed_anomaly 1,
        // flux_anomaly_burst 2, guiding_firefly 3. The last three arguments are tracking range in
        // blocks, update interval in ticks, and whether velocity is sent. The firefly is synced
        // every tick with velocity, while the two anomalies are synced every 20 ticks without it.
        entity(EntityAnomalyWellResult.class, "anomaly_well_result", 64, 20, true);
        entity(EntityClosedAnomaly.class, "closed_anomaly", 128, 20, false);
        entity(EntityFluxAnomalyBurst.class, "flux_anomaly_burst", 128, 20, false);
        entity(EntityGuidingFirefly.class, "guiding_firefly", 64, 1, true);
        // Discriminators 0 to 12 must be unique on the channel. Both sides run this same list, so
        // the numbers agree. Side.SERVER marks handlers for client-to-server messages, and
        // Side.CLIENT marks handlers for server-to-client messages.
        NET.registerMessage(C2S_AnomalyArchiveInteract.Handler.class, C2S_AnomalyArchiveInteract.class, 0, Side.SERVER);
        NET.registerMessage(S2C_MonolithParadoxumStream.Handler.class, S2C_MonolithParadoxumStream.class, 1, Side.CLIENT);
        NET.registerMessage(S2C_ParallelEssentiaStreams.Handler.class, S2C_ParallelEssentiaStreams.class, 2, Side.CLIENT);
        NET.registerMessage(S2C_RunicWardState.Handler.class, S2C_RunicWardState.class, 3, Side.CLIENT);
        NET.registerMessage(C2S_RiftonomiconAlchemyClick.Handler.class, C2S_RiftonomiconAlchemyClick.class, 4, Side.SERVER);
        NET.registerMessage(C2S_RiftonomiconCreationClick.Handler.class, C2S_RiftonomiconCreationClick.class, 5, Side.SERVER);
        NET.registerMessage(C2S_RiftonomiconWispClick.Handler.class, C2S_RiftonomiconWispClick.class, 6, Side.SERVER);
        NET.registerMessage(S2C_AmberCountUpdate.Handler.class, S2C_AmberCountUpdate.class, 7, Side.CLIENT);
        NET.registerMessage(S2C_DraftSnapshot.Handler.class, S2C_DraftSnapshot.class, 8, Side.CLIENT);
        NET.registerMessage(S2C_CatalogPage.Handler.class, S2C_CatalogPage.class, 9, Side.CLIENT);
        NET.registerMessage(S2C_SnapshotCreated.Handler.class, S2C_SnapshotCreated.class, 10, Side.CLIENT);
        NET.registerMessage(S2CFlyAnim.Handler.class, S2CFlyAnim.class, 11, Side.CLIENT);
        NET.registerMessage(S2CPatternRequesterAnim.Handler.class, S2CPatternRequesterAnim.class, 12, Side.CLIENT);
        // A single instance registered on the Forge bus receives the events for every world.
        MinecraftForge.EVENT_BUS.register(new ParadoxPoisoningHandler());
        // Called last, so side-specific setup sees every tile, entity and message above already
        // registered.
        proxy.preInit(e);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent e) {
        LOGGER.info("Thaumic Attempts init");
        // Init comes after the registry events, so the blocks and items registered there exist by
        // the time triggers, research, recipes and scans refer to them.
        TAMultiblockTriggers.register();
        TAResearch.init();
        TAAnomalyWellRecipes.register();
        TAResearchScans.register();
        proxy.init(e);
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent e) {
        LOGGER.info("Thaumic Attempts post-init");
        // Nothing common is left for this phase; only the proxy has work here.
        proxy.postInit(e);
    }

    private static void tile(Class<? extends TileEntity> type, String name) {
        // Stores the class under "thaumicattempts:" plus the name.
        GameRegistry.registerTileEntity(type, new ResourceLocation(MODID, name));
    }

    private void entity(Class<? extends Entity> type, String name, int range, int frequency, boolean velocity) {
        // Passing this mod instance links each entity to the mod. The post-increment means the
        // first entity registered gets id 0.
        EntityRegistry.registerModEntity(new ResourceLocation(MODID, name), type, name, entityId++, this, range, frequency, velocity);
    }
}

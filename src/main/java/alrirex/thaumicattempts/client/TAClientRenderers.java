/*
 * Binds renderers once. GeckoLib is initialised first, before any renderer in the list is
 * constructed. Each tile renderer is a single instance shared by every tile of its class. The two
 * anomaly entities get a factory rather than an instance, and the compass renderer is attached to
 * the item object itself. Tile classes registered by the main mod class but not listed here get no
 * special renderer from this method.
 */
package alrirex.thaumicattempts.client;

import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import software.bernie.geckolib3.GeckoLib;

import alrirex.thaumicattempts.client.render.RenderAncientColumn;
import alrirex.thaumicattempts.client.render.RenderAncientFire;
import alrirex.thaumicattempts.client.render.RenderAnomalousMonolith;
import alrirex.thaumicattempts.client.render.RenderAnomalyArchive;
import alrirex.thaumicattempts.client.render.RenderAnomalyCompass;
import alrirex.thaumicattempts.client.render.RenderAnomalyWell;
import alrirex.thaumicattempts.client.render.RenderDrainageNode;
import alrirex.thaumicattempts.client.render.RenderEldritchConstruction;
import alrirex.thaumicattempts.client.render.RenderInfusionMatrixUpgrade;
import alrirex.thaumicattempts.client.render.RenderInvisibleEntity;
import alrirex.thaumicattempts.client.render.RenderOtherworldNeedle;
import alrirex.thaumicattempts.client.render.RenderParadoxDistillator;
import alrirex.thaumicattempts.client.render.RenderRiftWell;
import alrirex.thaumicattempts.client.render.RenderStrangePedestal;
import alrirex.thaumicattempts.init.ModBlocksItems;
import alrirex.thaumicattempts.world.EntityClosedAnomaly;
import alrirex.thaumicattempts.world.EntityFluxAnomalyBurst;
import alrirex.thaumicattempts.world.tile.*;

/**
 * Client start-up that ClientProxy does not do itself: GeckoLib, every tile renderer, the compass's
 * item renderer and the renderers of the anomaly entities (the firefly's is bound by ClientProxy).
 * ClientProxy.init runs it once, after the items are registered.
 */
@SideOnly(Side.CLIENT)
public final class TAClientRenderers {
    private TAClientRenderers() {
    }

    public static void register() {
        // Must come before the renderer constructors below.
        GeckoLib.initialize();
        ClientRegistry.bindTileEntitySpecialRenderer(TileRiftWell.class, new RenderRiftWell());
        ClientRegistry.bindTileEntitySpecialRenderer(TileAnomalousMonolith.class, new RenderAnomalousMonolith());
        ClientRegistry.bindTileEntitySpecialRenderer(TileAnomalyWell.class, new RenderAnomalyWell());
        ClientRegistry.bindTileEntitySpecialRenderer(TileAnomalyArchive.class, new RenderAnomalyArchive());
        ClientRegistry.bindTileEntitySpecialRenderer(TileDrainageNode.class, new RenderDrainageNode());
        ClientRegistry.bindTileEntitySpecialRenderer(TileOtherworldNeedle.class, new RenderOtherworldNeedle());
        ClientRegistry.bindTileEntitySpecialRenderer(TileParadoxDistillator.class, new RenderParadoxDistillator());
        ClientRegistry.bindTileEntitySpecialRenderer(TileEldritchConstruction.class, new RenderEldritchConstruction());
        ClientRegistry.bindTileEntitySpecialRenderer(TileAncientColumn.class, new RenderAncientColumn());
        ClientRegistry.bindTileEntitySpecialRenderer(TileAncientFire.class, new RenderAncientFire());
        ClientRegistry.bindTileEntitySpecialRenderer(TileStrangePedestal.class, new RenderStrangePedestal());
        ClientRegistry.bindTileEntitySpecialRenderer(TileInfusionMatrixUpgrade.class, new RenderInfusionMatrixUpgrade());
        // The constructor reference is a factory: Forge calls it with the RenderManager when it
        // builds the entity renderers.
        RenderingRegistry.registerEntityRenderingHandler(EntityFluxAnomalyBurst.class, RenderInvisibleEntity::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityClosedAnomaly.class, RenderInvisibleEntity::new);
        // Reads the item field, so it needs ModBlocksItems.ANOMALY_COMPASS already constructed.
        // Otherwise this line would fail on a null item.
        ModBlocksItems.ANOMALY_COMPASS.setTileEntityItemStackRenderer(new RenderAnomalyCompass());
    }

}

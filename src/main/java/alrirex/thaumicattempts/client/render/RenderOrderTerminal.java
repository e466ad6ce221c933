package alrirex.thaumicattempts.client.render;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;

import alrirex.thaumicattempts.golemnet.tile.TileOrderTerminal;

/**
 * The special renderer ClientProxy binds to TileOrderTerminal. The terminal has no state to show,
 * so nothing is drawn beyond its block model.
 */
public class RenderOrderTerminal extends TileEntitySpecialRenderer<TileOrderTerminal> {
}

package alrirex.thaumicattempts.golemnet.tile;

import net.minecraft.tileentity.TileEntity;

/**
 * The golem network's order terminal. It holds no state in this program; RenderOrderTerminal is
 * bound to it.
 */
public class TileOrderTerminal extends TileEntity {
}

package alrirex.thaumicattempts.world.tile;

import net.minecraft.tileentity.TileEntity;

/** Plain tile of BlockEldritchConstarction; it holds no state and only gives the renderer a hook. */
public class TileEldritchConstruction extends TileEntity {
}

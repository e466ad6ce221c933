// Stand-in for Thaumcraft's own blocks (thaumcraft.common.blocks.*): a plain block named thaumcraft:<name>, optionally with a tile entity made by the given factory.
package thaumcraft.common.blocks;

import java.util.function.Supplier;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class BlockTC extends Block {
    private final Supplier<TileEntity> tile;

    public BlockTC(String name, Supplier<TileEntity> tile) {
        super(Material.ROCK);
        this.tile = tile;
        setRegistryName("thaumcraft", name);
        setUnlocalizedName("thaumcraft." + name);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return tile != null;
    }

    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return tile == null ? null : tile.get();
    }
}

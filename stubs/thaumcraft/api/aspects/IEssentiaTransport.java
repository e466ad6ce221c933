// Stand-in for Thaumcraft's IEssentiaTransport (thaumcraft.api.aspects.IEssentiaTransport): a tile that tubes can connect to, with suction and essentia moved per face.
package thaumcraft.api.aspects;

import net.minecraft.util.EnumFacing;

public interface IEssentiaTransport {
    boolean isConnectable(EnumFacing face);

    boolean canInputFrom(EnumFacing face);

    boolean canOutputTo(EnumFacing face);

    void setSuction(Aspect aspect, int amount);

    Aspect getSuctionType(EnumFacing face);

    int getSuctionAmount(EnumFacing face);

    /** Returns the amount actually taken. */
    int takeEssentia(Aspect aspect, int amount, EnumFacing face);

    /** Returns the amount actually added. */
    int addEssentia(Aspect aspect, int amount, EnumFacing face);

    Aspect getEssentiaType(EnumFacing face);

    int getEssentiaAmount(EnumFacing face);

    int getMinimumSuction();
}

package alrirex.thaumicattempts.integration.infusion;

/** Added to Thaumcraft's infusion matrix tile, so an upgrade block can make it re-check its surroundings. */
public interface IParallelInfusionMatrixAccess {
    void ta$setCheckSurroundings(boolean check);
}

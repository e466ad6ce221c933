// Stand-in for Thaumcraft's IAspectContainer (thaumcraft.api.aspects.IAspectContainer): a block or tile that holds aspects.
package thaumcraft.api.aspects;

public interface IAspectContainer {
    AspectList getAspects();

    void setAspects(AspectList aspects);

    boolean doesContainerAccept(Aspect tag);

    /** Returns what could not be added. */
    int addToContainer(Aspect tag, int amount);

    boolean takeFromContainer(Aspect tag, int amount);

    @Deprecated
    boolean takeFromContainer(AspectList aspects);

    boolean doesContainerContainAmount(Aspect tag, int amount);

    @Deprecated
    boolean doesContainerContain(AspectList aspects);

    int containerContains(Aspect tag);
}

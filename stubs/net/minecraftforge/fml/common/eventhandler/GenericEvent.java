// Stand-in for FML's GenericEvent (net.minecraftforge.fml.common.eventhandler.GenericEvent): an event for one type;
// listeners declared for GenericEvent<X> only receive it when X is that type.
package net.minecraftforge.fml.common.eventhandler;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Class<T> getGenericType() {
        return type;
    }
}

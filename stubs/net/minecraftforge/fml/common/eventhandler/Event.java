// Stand-in for FML's Event (net.minecraftforge.fml.common.eventhandler.Event): base of all bus events, with cancellation.
package net.minecraftforge.fml.common.eventhandler;

/**
 * Has only cancellation; Forge's Event also carries a Result and a phase.
 */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Cannot cancel " + getClass().getName());
        canceled = cancel;
    }
}

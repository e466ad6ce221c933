// Stand-in for FML's EventBus (net.minecraftforge.fml.common.eventhandler.EventBus): register(instance) adds its public
// non-static @SubscribeEvent methods, register(Class) its static ones. post calls every listener whose parameter type
// the event is an instance of (and whose generic argument matches for a GenericEvent), in EventPriority order, then
// registration order; once canceled, only receiveCanceled listeners still run.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no unregister, unlike Forge's EventBus, so listeners stay for the bus's whole life.
 */
public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<Object, Boolean>();

    public synchronized void register(Object target) {
        if (registered.put(target, Boolean.TRUE) != null) return;
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            listeners.add(new Listener(statics ? null : target, m, sub));
        }
        Collections.sort(listeners, (a, b) -> a.sub.priority().compareTo(b.sub.priority())); // stable: keeps order
    }

    /** Returns true when the event was canceled. */
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Listener>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.type.isInstance(event)) continue;
            if (l.generic != null && (!(event instanceof GenericEvent) || ((GenericEvent<?>) event).getGenericType() != l.generic)) continue;
            if (event.isCanceled() && !l.sub.receiveCanceled()) continue;
            // Rethrows a listener's exception directly; Forge's bus first hands it to its
            // exception handler, which logs it.
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** One line per listener, for the launcher's report. */
    public synchronized List<String> describe() {
        List<String> out = new ArrayList<String>();
        for (Listener l : listeners) {
            out.add(l.method.getDeclaringClass().getName() + "." + l.method.getName() + "("
                    + l.method.getGenericParameterTypes()[0].getTypeName() + ") " + l.sub.priority());
        }
        return out;
    }

    private static final class Listener {
        final Object target;
        final Method method;
        final SubscribeEvent sub;
        final Class<?> type;
        final Class<?> generic;

        Listener(Object target, Method method, SubscribeEvent sub) {
            this.target = target;
            this.method = method;
            this.sub = sub;
            this.type = method.getParameterTypes()[0];
            method.setAccessible(true);
            Type param = method.getGenericParameterTypes()[0];
            Class<?> g = null;
            if (param instanceof ParameterizedType && GenericEvent.class.isAssignableFrom(type)) {
                Type arg = ((ParameterizedType) param).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) g = (Class<?>) arg;
            }
            this.generic = g;
        }
    }
}

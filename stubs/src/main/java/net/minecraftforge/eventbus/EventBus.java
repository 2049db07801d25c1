/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Hands each posted event to the listeners of its type. A listener is a lambda with a typed parameter; the type
 * is learnt on the first post: a lambda of another type fails its own parameter cast before its body runs, which
 * shows as a ClassCastException thrown straight out of the call below (the lambda's frame is hidden).
 */
public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();
    private final Map<Consumer<Event>, List<Class<?>>> refused = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> consumer) { listeners.add((Consumer<Event>) consumer); }

    @Override public boolean post(Event event) {
        for (Consumer<Event> l : new ArrayList<>(listeners)) {
            List<Class<?>> no = refused.computeIfAbsent(l, k -> new ArrayList<>());
            if (no.contains(event.getClass())) continue;
            try { l.accept(event); }
            catch (ClassCastException e) {
                StackTraceElement[] st = e.getStackTrace();
                if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName())) throw e;
                no.add(event.getClass());
            }
        }
        return event.isCanceled();
    }
}

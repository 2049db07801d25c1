/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/** Hands each posted event to the listeners of its type; a lambda's event type is read from its parameter, as Forge does. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer) {}
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()), (Consumer<Event>) consumer));
    }

    @Override public boolean post(Event event) {
        for (Listener l : new ArrayList<>(listeners)) if (l.type().isInstance(event)) l.consumer().accept(event);
        return event.isCanceled();
    }
}

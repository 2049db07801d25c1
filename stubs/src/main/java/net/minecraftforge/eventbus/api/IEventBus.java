/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers a listener for the event type of its parameter. */
    <T extends Event> void addListener(Consumer<T> consumer);
    /** Hands the event to each listener of its type; true when it ends cancelled. */
    boolean post(Event event);
}

// Small stand-in replacement for the outside client.core event bus library.
package client.core.model;

/** Receives the events that Core delivers to a group it is registered in. */
public interface EventListener {
    void onEvent(Event event);
}

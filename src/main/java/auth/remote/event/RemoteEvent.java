/*
 * Contract for events sent as an event type name plus a data string.
 */
package auth.remote.event;

public interface RemoteEvent {

    String getEventType();

    String getEventData();
}

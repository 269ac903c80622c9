package com.bribelia.mp3player.events;

/**
 * Holds a core event type, given when the event is made.
 */
public class EventHolder {
    private com.bribelia.mp3player.core.events.CoreEventType eventType;

    public EventHolder(com.bribelia.mp3player.core.events.CoreEventType eventType) {
        this.eventType = eventType;
    }

    public com.bribelia.mp3player.core.events.CoreEventType getEventType() {
        return eventType;
    }
}

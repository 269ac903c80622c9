package com.bribelia.mp3player.events;

/**
 * Holds a core event type; nothing here assigns it, so getEventType returns null unless set
 * elsewhere.
 */
public class EventHolder {
    private com.bribelia.mp3player.core.events.CoreEventType eventType;

    public com.bribelia.mp3player.core.events.CoreEventType getEventType() {
        return eventType;
    }
}

package com.bribelia.mp3player.core.events;

/**
 * Play-state events that the music service posts on the event bus inside an EventHolder.
 */
public enum CoreEventType {
    STARTED,
    PAUSED
}

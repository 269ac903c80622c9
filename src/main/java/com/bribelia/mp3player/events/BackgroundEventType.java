/*
 * Event kinds for BackgroundEvent; BACKGROUND_CHANGED is the only one defined.
 */
package com.bribelia.mp3player.events;

public enum BackgroundEventType {
    BACKGROUND_CHANGED,
}

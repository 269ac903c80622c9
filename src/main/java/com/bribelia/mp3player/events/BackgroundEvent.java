/*
 * Carries a BackgroundEventType plus any varargs payload, stored as the array given; both fields
 * are final.
 */
package com.bribelia.mp3player.events;

public class BackgroundEvent {
    private final BackgroundEventType type;
    private final Object[] args;

    public BackgroundEventType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }

    public BackgroundEvent(BackgroundEventType type, Object... args) {

        this.type = type;
        this.args = args;
    }
}

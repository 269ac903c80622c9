package com.bribelia.mp3player.ui.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each lifecycle event to every registered listener, in the order they were registered.
 */
public class LifecycleDispatcher {
    private final List<LifecycleListener> listeners = new ArrayList<>();

    public void register(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void dispatch(LifecycleEvent event) {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onLifecycleEvent(event);
        }
    }
}

package com.bribelia.mp3player.ui.base.lifecycle;

/**
 * The activity lifecycle steps that BaseActivity hands to its LifecycleListeners.
 */
public enum LifecycleEvent {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}

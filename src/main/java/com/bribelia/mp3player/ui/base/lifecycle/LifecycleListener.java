package com.bribelia.mp3player.ui.base.lifecycle;

/**
 * Told of each lifecycle step of the BaseActivity it was added to.
 */
public interface LifecycleListener {
    void onLifecycleEvent(LifecycleEvent event);
}

package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Plain stand-in for a Play services task: it is complete when it is made, and a listener is told
 * on the activity's main thread.
 */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing())
                listener.onComplete(this);
        });
        return this;
    }
}

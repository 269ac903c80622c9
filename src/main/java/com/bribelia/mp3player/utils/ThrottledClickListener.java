/*
 * Drops clicks that come within one second of the previous one and passes the rest to
 * onDebouncedClick.
 */
package com.bribelia.mp3player.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime;
    @Override
    public final void onClick(View v) {

        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;

        // Updated even for dropped clicks: clicks at 5000, 5600 and 6700 ms pass, drop, pass.
        lastClickTime = currentClickTime;

        // ignore rapid fire clicks (debounce)
        if (elapsedTime <= 1000L) {
            return;
        }

        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}

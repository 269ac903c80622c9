package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the maker's utility library (not served): tells a listener when the soft keyboard
 * shows or hides, judged by how much of the window the visible frame leaves.
 */
public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        final Boolean[] shown = {null};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int screenHeight = root.getRootView().getHeight();
            boolean visible = screenHeight > 0 && screenHeight - frame.bottom > screenHeight * 0.15;
            if (shown[0] == null || shown[0] != visible) {
                shown[0] = visible;
                listener.onToggleSoftKeyboard(visible);
            }
        });
    }
}

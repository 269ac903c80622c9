package com.bribelia.mp3player.ui.custom;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide once a list has scrolled down by more than a few pixels, and onShow once it has
 * scrolled back up by as much, so a bar above the list can follow the scrolling.
 */
public abstract class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean visible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (visible && scrolledDistance > THRESHOLD) {
            onHide();
            visible = false;
            scrolledDistance = 0;
        } else if (!visible && scrolledDistance < -THRESHOLD) {
            onShow();
            visible = true;
            scrolledDistance = 0;
        }
        if ((visible && dy > 0) || (!visible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}

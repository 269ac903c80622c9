package com.bribelia.mp3player.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the list rows: bind first clears what a recycled row still shows.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clear();

    public void bind(int position) {
        clear();
    }
}

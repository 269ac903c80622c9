package com.bribelia.mp3player.ui.base;

/**
 * Base of the presenters: holds the attached view, which is null once detached, so results that
 * arrive late check getView() before they are shown.
 */
public abstract class BasePresenter<V extends BaseView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}

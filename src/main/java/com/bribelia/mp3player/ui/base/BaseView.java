package com.bribelia.mp3player.ui.base;

/**
 * Marker type of the screens (activities and fragments) that a presenter drives.
 */
public interface BaseView {
}

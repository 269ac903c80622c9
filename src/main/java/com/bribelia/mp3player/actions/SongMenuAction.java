/*
 * Lists the actions that the item menus can ask MediaItemActions to perform.
 */
package com.bribelia.mp3player.actions;

public enum SongMenuAction {

    PLAY,
    PLAY_NEXT,
    SHUFFLE_ALL,
    ADD_TO_QUEUE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    RENAME,
    EXCLUDE,
    SHARE,
    DELETE,
    SMARTSHARE
}

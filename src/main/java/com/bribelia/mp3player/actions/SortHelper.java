/*
 * Turns the sort choice for one list into stored preferences. showSortMenu reads that tag's fields
 * and current settings from AppPrefs and builds two single-choice groups: the fields, then
 * ascending and descending. A click maps back through the same fields array, writes one preference
 * and asks SortRequester to re-sort. Any tag other than "ALBUM", "ARTIST" or "PLAYLIST" is treated
 * as the song list.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.sorts.AlbumSort;
import com.bribelia.mp3player.data.models.sorts.ArtistSort;
import com.bribelia.mp3player.data.models.sorts.PlaylistSort;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;

/**
 * The sort popup of the lists tagged "SONG", "ALBUM", "ARTIST" and "PLAYLIST": the fields of that
 * list, then ascending and descending, each with the current choice checked. A choice is kept in
 * AppPrefs and SortRequester posts the list's sort event.
 */
public class SortHelper {
    /**
     * The group ids let onSortChosen tell a field choice from an order choice without looking at
     * item ids.
     */
    private static final int GROUP_FIELD = 1;
    private static final int GROUP_ORDER = 2;
    /**
     * Field items use their index as id, so these ids stay clear of them as long as a list has
     * fewer than 100 fields.
     */
    private static final int ID_ASCENDING = 100;
    private static final int ID_DESCENDING = 101;
    private final Context context;

    public SortHelper(Context context) {
        this.context = context;
    }

    public void showSortMenu(View anchor, String tag) {
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        Enum<?>[] fields = getFields(tag);
        Enum<?> current = getCurrentField(tag);
        for (int i = 0; i < fields.length; i++) {
            // The item id is the index into fields, which onSortChosen uses to read the choice
            // back; using i as the order keeps the fields in array order ahead of the two order
            // items.
            menu.add(GROUP_FIELD, i, i, getLabel(fields[i])).setChecked(fields[i] == current);
        }
        boolean desc = isDescending(tag);
        // Orders fields.length and fields.length + 1 place ascending and descending after the last
        // field; for the song list's five fields they get orders 5 and 6.
        menu.add(GROUP_ORDER, ID_ASCENDING, fields.length, R.string.sort_ascending).setChecked(!desc);
        menu.add(GROUP_ORDER, ID_DESCENDING, fields.length + 1, R.string.sort_descending).setChecked(desc);
        // Exclusive checkable groups show one check per group, so picking an item moves its
        // group's check rather than adding one.
        menu.setGroupCheckable(GROUP_FIELD, true, true);
        menu.setGroupCheckable(GROUP_ORDER, true, true);
        // The listener captures this same fields array, so an item id still points at the field it
        // was built from.
        popup.setOnMenuItemClickListener(item -> onSortChosen(tag, fields, item));
        popup.show();
    }

    private boolean onSortChosen(String tag, Enum<?>[] fields, MenuItem item) {
        if (item.getGroupId() == GROUP_FIELD) {
            // For the song list, item id 3 gives SongSort.DURATION.
            saveField(tag, fields[item.getItemId()]);
        } else {
            saveDescending(tag, item.getItemId() == ID_DESCENDING);
        }
        new SortRequester(context).requestSortByTag(tag);
        // Returning true marks the click as handled.
        return true;
    }

    private static Enum<?>[] getFields(String tag) {
        switch (tag) {
            case "ALBUM":
                return AlbumSort.values();
            case "ARTIST":
                return ArtistSort.values();
            case "PLAYLIST":
                return PlaylistSort.values();
            default:
                // The song list offers only these five SongSort values, in this order.
                return new SongSort[]{SongSort.NAME, SongSort.ALBUM, SongSort.ARTIST, SongSort.DURATION, SongSort.DATE_MODIFIED};
        }
    }

    private Enum<?> getCurrentField(String tag) {
        switch (tag) {
            case "ALBUM":
                return AppPrefs.getAlbumSort(context);
            case "ARTIST":
                return AppPrefs.getArtistSort(context);
            case "PLAYLIST":
                return AppPrefs.getPlaylistSortCase(context);
            default:
                return AppPrefs.getSongSort(context);
        }
    }

    private boolean isDescending(String tag) {
        switch (tag) {
            case "ALBUM":
                return AppPrefs.isAlbumSortDesc(context);
            case "ARTIST":
                // The artist preference stores ascending rather than descending, so it is negated
                // here and again when saved.
                return !AppPrefs.isAscending(context);
            case "PLAYLIST":
                return AppPrefs.isPlaylistSortDesc(context);
            default:
                return AppPrefs.isSongSortDesc(context);
        }
    }

    private void saveField(String tag, Enum<?> field) {
        switch (tag) {
            case "ALBUM":
                AppPrefs.setAlbumSort(context, (AlbumSort) field);
                break;
            case "ARTIST":
                AppPrefs.setArtistSort(context, (ArtistSort) field);
                break;
            case "PLAYLIST":
                AppPrefs.setPlaylistSortCase(context, (PlaylistSort) field);
                break;
            default:
                AppPrefs.setSongSort(context, (SongSort) field);
        }
    }

    private void saveDescending(String tag, boolean desc) {
        switch (tag) {
            case "ALBUM":
                AppPrefs.setAlbumSortDesc(context, desc);
                break;
            case "ARTIST":
                AppPrefs.setAscending(context, !desc);
                break;
            case "PLAYLIST":
                AppPrefs.setPlaylistSortDesc(context, desc);
                break;
            default:
                AppPrefs.setSongSortDesc(context, desc);
        }
    }

    /**
     * Matching on the constant's name lets fields of different sort enums share one label; an
     * unmatched name gets the name label.
     */
    private static int getLabel(Enum<?> field) {
        switch (field.name()) {
            case "ALBUM":
                return R.string.sort_by_album;
            case "ARTIST":
                return R.string.sort_by_artist;
            case "DURATION":
                return R.string.sort_by_duration;
            case "DATE_MODIFIED":
                return R.string.sort_by_date_modified;
            case "DATE_ADDED":
                return R.string.sort_by_date_added;
            case "NO_OF_TRACKS":
                return R.string.sort_by_no_of_tracks;
            case "NO_OF_ALBUMS":
                return R.string.sort_by_no_of_albums;
            default:
                return R.string.sort_by_name;
        }
    }
}

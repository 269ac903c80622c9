/*
 * Asks the library screens to sort again by posting a BusEvent on the default EventBus, with the
 * event type for the song, album, artist or playlist list. Several methods post identical events:
 * the four song methods all post SONG_SORT, the two album methods ALBUM_SORT and the six artist
 * methods ARTIST_SORT. The Context passed to the constructor is stored but not read by any method,
 * and the current sort settings are read by whichever subscribers receive the event.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;
import android.util.Log;

import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;

import org.greenrobot.eventbus.EventBus;

public class SortRequester {
    private Context context = null;

    public SortRequester(Context context) {
        this.context = context;
    }

    public void requestSongSort() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void requestSongSortOrder() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void requestSongSortMode() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void requestSongSortDirection() {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
    }

    public void requestAlbumSort() {
        EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
    }

    public void requestAlbumSortOrder() {
        EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
    }

    public void requestArtistSort() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void requestArtistSortOrder() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void requestArtistSortMode() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void requestArtistSortDirection() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void requestArtistSortFilter() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    public void requestArtistSortReset() {
        EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
    }

    /**
     * The tag must not be null, since equals is called on it. Only the exact, case-sensitive
     * values SONG, ALBUM, ARTIST and PLAYLIST post an event; any other tag only writes a debug log
     * line.
     */
    public void requestSortByTag(String fragmentTag) {
        if (fragmentTag.equals("SONG"))
            EventBus.getDefault().post(new BusEvent(EventType.SONG_SORT));
        Log.d("alexm", "fragmentTAg :: " + fragmentTag);
        if (fragmentTag.equals("ALBUM"))
            EventBus.getDefault().post(new BusEvent(EventType.ALBUM_SORT));
        if (fragmentTag.equals("ARTIST"))
            EventBus.getDefault().post(new BusEvent(EventType.ARTIST_SORT));
        if (fragmentTag.equals("PLAYLIST"))
            EventBus.getDefault().post(new BusEvent(EventType.PLAYLIST_SORT));
    }
}

/*
 * A MediaDetailsFragment for one artist taken from the fragment arguments. The header shows the
 * artist name and art. The songs are the DAO's songs for that artist name, in the saved song sort
 * and direction. The info line counts albums and songs.
 */
package com.bribelia.mp3player.ui.artist.details;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.MediaDetailsFragment;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.List;

/**
 * One artist's songs, shown over the artist list.
 */
public class ArtistDetailsFragment extends MediaDetailsFragment {
    private Artist artist;

    /**
     * The artist goes in as a Parcelable under "artist", read back in onCreate, so it survives the
     * fragment being recreated.
     */
    public static ArtistDetailsFragment newInstance(Artist artist) {
        Bundle args = new Bundle();
        args.putParcelable("artist", artist);
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artist = getArguments().getParcelable("artist");
    }

    @Override
    protected void bindHeader(TextView title, ImageView art) {
        title.setText(artist.getArtistName());
        AppUtils.loadImage(getContext(), artist.getAlbumArtUri(), R.drawable.ic_img_artist_default, art);
    }

    @Override
    protected List<Song> findSongs() {
        // Only the artist name is passed, so songs are matched by name.
        return DataManager.getInstance().getDbHelper().getSongListOfArtist(artist.getArtistName(),
                AppPrefs.getSongSort(getContext()), AppPrefs.isSongSortDesc(getContext()));
    }

    @Override
    protected String getInfo() {
        // 0 or 1 albums take the singular string and more take the plural. For 3 albums this gives
        // "3 ", the plural text, a comma and the song count.
        return artist.getNoOfAlbums() + " "
                + getString(artist.getNoOfAlbums() <= 1 ? R.string.info_album_one : R.string.info_album_multi) + ", "
                + getSongCount();
    }
}

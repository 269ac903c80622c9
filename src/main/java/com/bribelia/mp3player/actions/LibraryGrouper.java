/*
 * Groups a flat song list into artist and album summaries, each wrapped in an RxJava Observable.
 * The grouping runs when the Observable is subscribed, emits one list and then completes. Songs
 * are matched to existing groups by linear searches over plain lists, comparing names for exact
 * equality. An artist's track count rises for each of its songs, while its album count rises only
 * when one of its songs creates an album entry that did not exist yet. Any exception thrown by one
 * song is logged and that song is skipped, so the rest still count.
 */
package com.bribelia.mp3player.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.content.ContentUris;
import android.net.Uri;

import com.utility.DebugLog;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Song;

import java.util.ArrayList;
import java.util.List;

public class LibraryGrouper {

    public static Observable<List<Artist>> loadArtists(final List<Song> songList) {
        return Observable.create(e -> {
            fillArtists(songList, e);
        });
    }

    /**
     * Builds a private album list alongside the artist list only to decide when an artist's album
     * count goes up; that album list is discarded. Albums are keyed by name alone. Example: songs
     * (A, X), (A, Y), (B, X) give A with 2 tracks and 2 albums, and B with 1 track and 0 albums,
     * because X already existed when B's song arrived.
     */
    private static void fillArtists(List songList, ObservableEmitter e) {
        List<Artist> artistList = new ArrayList<Artist>();
        List<Album> albumList = new ArrayList<Album>();
        if (songList != null && !songList.isEmpty()) {
            final Uri albumArtBaseUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : (List<Song>) songList) {
                try {
                    // A new artist starts with 1 track and 0 albums. A null name is turned into the
                    // string "null" by String.valueOf, so it becomes its own group.
                    if (!incrementArtistTracks(String.valueOf(song.artistName), artistList, song)) {
                        Uri albumArtUri = ContentUris.withAppendedId(albumArtBaseUri, song.albumId);
                        Artist artist = new Artist(String.valueOf(song.artistName), 1, 0, albumArtUri);
                        artistList.add(artist);
                    }
                    // The album-count step passes the raw artist name, which may be null, so a
                    // song with a null artist name never adds to an album count.
                    if (!incrementAlbumTracks(String.valueOf(song.albumName), albumList, song)) {
                        Uri albumArtUri = ContentUris.withAppendedId(albumArtBaseUri, song.albumId);
                        Album album = new Album(song.albumId, String.valueOf(song.albumName), song.getArtistName(), 1, albumArtUri);
                        albumList.add(album);
                        // An artist's album count goes up only when a new album is created.
                        incrementArtistAlbums(song.artistName, artistList);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
        e.onNext(artistList);
        e.onComplete();
    }

    public static Observable<List<Album>> loadAlbums(final List<Song> songList) {
        return Observable.create(e -> {
            fillAlbums(songList, e);
        });
    }

    /**
     * Albums are keyed only by name. The first song with a given name sets the album's id, artist
     * and art URI, and each later song with the same name only adds to the track count, even if
     * its artist differs.
     */
    private static void fillAlbums(List songList, ObservableEmitter e) {
        List<Album> albumList = new ArrayList<Album>();
        if (songList != null && !songList.isEmpty()) {
            final Uri albumArtBaseUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : (List<Song>) songList) {
                try {
                    if (!incrementAlbumTracks(String.valueOf(song.albumName), albumList, song)) {
                        Uri albumArtUri = ContentUris.withAppendedId(albumArtBaseUri, song.albumId);
                        Album album = new Album(song.albumId,
                                String.valueOf(song.albumName), String.valueOf(song.artistName), 1, albumArtUri);
                        albumList.add(album);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
        e.onNext(albumList);
        e.onComplete();
    }

    /**
     * Increments the first artist whose name equals the given one and returns true, or returns
     * false when none matches so that the caller creates an entry. A null or empty name, or an
     * empty list, always returns false, so each song with an empty artist name gets an entry of
     * its own. The song is not used.
     */
    public static boolean incrementArtistTracks(String artistName, List<Artist> artistList, Song song) {
        if (artistName != null && !artistName.isEmpty() && !artistList.isEmpty()) {
            for (Artist artist : artistList) {
                if (artist != null) {
                    try {
                        if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
                            artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search as incrementArtistTracks, over albums. An empty album name never matches, so
     * each such song adds a separate album.
     */
    public static boolean incrementAlbumTracks(String albumName, List<Album> albumList, Song song) {
        if (albumName != null && !albumName.isEmpty() && !albumList.isEmpty()) {
            for (Album album : albumList) {
                if (album != null) {
                    try {
                        if (album.getAlbumName() != null && album.getAlbumName().equals(albumName)) {
                            album.setNoOfTracks(album.getNoOfTracks() + 1);
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds one album to the first artist with an equal name and stops. A null or empty name, or no
     * match, changes nothing.
     */
    public static void incrementArtistAlbums(String artistName, List<Artist> artistList) {
        if (artistName != null && !artistName.isEmpty() && !artistList.isEmpty()) {
            for (Artist artist : artistList) {
                if (artist != null) {
                    try {
                        if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
                            artist.setNoOfAlbums(artist.getNoOfAlbums() + 1);
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}

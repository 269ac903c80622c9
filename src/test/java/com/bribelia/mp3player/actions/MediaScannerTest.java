/*
 * Runs MediaScanner directly, with a listener in place of the settings screen, and checks what the
 * scan stores: tags, durations, folder records and excluded folders, and the dropping of deleted
 * files. Other tests also use scan as a blocking helper: it starts a scan and waits until the
 * listener holds the final list. The last test starts the storage rescan instead, which hands
 * unlisted files to the media scanner connection.
 */
package com.bribelia.mp3player.actions;

import android.app.Application;
import android.os.Environment;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.models.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The library scan as the Songs tab and Settings start it, and the rescan of storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Listens as SettingsFragment does and keeps the list the scan ends with. */
    static class Listener implements MediaScanner.ScanListener {
        /**
         * The test thread polls this field through runUntil; volatile makes a write made by the
         * scanning thread visible to it.
         */
        volatile List<Song> result;

        public void onScanStarted() {
        }

        public void onFileScanned(String filePath) {
        }

        public void onScanFinished(List<Song> listFiles) {
            result = listFiles;
        }
    }

    static List<Song> scan(Application app) throws Exception {
        Listener listener = new Listener();
        // startScan returns before the scan ends; the result exists only once onScanFinished has
        // fired.
        new MediaScanner(app, listener).startScan();
        HostMedia.runUntil(() -> listener.result != null);
        return listener.result;
    }

    private static GreenDAOHelper db() {
        return DataManager.getInstance().getDbHelper();
    }

    @Test
    public void scanStoresTheSongsWithTheirTagsAndFolders() throws Exception {
        File music = HostMedia.copyTestAudio(tmp.newFolder("music"));
        HostMedia.install(music);

        assertEquals(3, scan(app).size());

        Song beta = db().getSongByPath(new File(music, "beta_tone.mp3").getPath());
        assertEquals("Beta Tone", beta.title);
        assertEquals("Test Artist", beta.artistName);
        assertEquals("Test Album", beta.albumName);
        assertEquals(2, beta.trackNumber);
        assertEquals(2002, beta.year);
        assertEquals(1000, beta.duration); // the 1656 ms file's whole seconds, in ms
        assertEquals(music.getPath(), db().getFolderByPath(music.getPath()).getPath());
        // The song row refers to the folder row of its directory by that folder's id.
        assertEquals(db().getFolderByPath(music.getPath()).getId(), beta.getFolderId());
        assertEquals(3, db().getSongList().size());
    }

    @Test
    public void excludedFolderIsMarkedAndMissingFileIsDroppedOnTheNextScan() throws Exception {
        File music = HostMedia.copyTestAudio(tmp.newFolder("music"));
        File hidden = new File(music, "hidden");
        hidden.mkdir();
        Files.move(new File(music, "gamma_tone.mp3").toPath(), new File(hidden, "gamma_tone.mp3").toPath());
        // Registered before install and scan, so the scan finds the folder already excluded.
        FolderExclusion.addExcludedFolder(app, hidden.getPath());
        HostMedia.install(music);

        scan(app);
        // An excluded song is still stored, only flagged, and getSongList leaves it out, hence two
        // songs.
        assertTrue(db().getSongByPath(new File(hidden, "gamma_tone.mp3").getPath()).isExclude());
        assertTrue(db().isExcludeFolder(db().getFolderByPath(hidden.getPath()).getId()));
        assertEquals(2, db().getSongList().size());

        // Keeping alpha's id checks that the second scan updates existing rows in place, while the
        // deleted beta disappears.
        long alphaId = db().getSongByPath(new File(music, "alpha_tone.mp3").getPath()).getId();
        assertTrue(new File(music, "beta_tone.mp3").delete());
        scan(app);
        assertNull(db().getSongByPath(new File(music, "beta_tone.mp3").getPath()));
        assertEquals(alphaId, (long) db().getSongByPath(new File(music, "alpha_tone.mp3").getPath()).getId());
    }

    @Test
    public void rescanFindsAFileTheMediaDatabaseDoesNotListYet() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        HostMedia.install(HostMedia.copyTestAudio(new File(storage, "Music")));
        File download = new File(storage, "Download");
        download.mkdirs();
        File extra = new File(download, "delta.mp3");
        // delta.mp3 is copied outside Music after install, so the media database does not list it
        // yet.
        Files.copy(new File(storage, "Music/alpha_tone.mp3").toPath(), extra.toPath());

        Listener listener = new Listener();
        new MediaScanner(app, listener).startRescan();
        HostMedia.runUntil(() -> listener.result != null);

        // The rescan is expected to pass exactly the new file's path to MediaScannerConnection.
        assertEquals(Collections.singleton(extra.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(3, listener.result.size());
    }
}

/*
 * Builds a fake external storage holding a Music folder of test audio and a hidden dot-folder,
 * then checks what the folder watcher hands to the media scanner. The watcher is started either
 * through the boot broadcast or directly through BindServiceActivity. Scans are observed only
 * through the paths that ShadowMediaScannerConnection saves. Each test ends by destroying the
 * ObserverService instance that HostMedia returns.
 */
package com.bribelia.mp3player.observer;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.ui.custom.BindServiceActivity;
import com.bribelia.mp3player.ui.editor.RingtoneEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder watcher, started at boot, over a storage whose Music folder the media database lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File music;

    @Before
    public void setUp() throws Exception {
        File storage = tmp.newFolder("storage");
        music = HostMedia.copyTestAudio(new File(storage, "Music"));
        new File(storage, ".hidden").mkdirs();
        // The storage root is set before install so that the app and the watcher look at this
        // temporary tree.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        HostMedia.install(storage);
    }

    @After
    public void tearDown() {
        HostMedia.service(ObserverService.class).onDestroy();
    }

    private static boolean scanned(File file) {
        return ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath());
    }

    /**
     * Files.copy with no options throws if the target exists, so each target name is used once per
     * test.
     */
    private File copy(String song, File to) throws Exception {
        Files.copy(new File(music, song).toPath(), to.toPath());
        return to;
    }

    @Test
    public void bootStartsTheWatcher() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BindServiceActivity.class.getName(), started.getComponent().getClassName());
        // The boot receiver opens BindServiceActivity, which finishes itself right after setup.
        assertTrue(Robolectric.buildActivity(BindServiceActivity.class, started).setup().get().isFinishing());
        // Exactly two services are checked, in start order: the watcher with its start action,
        // then MusicService.
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertEquals(ObserverService.class.getName(), services.get(0).getComponent().getClassName());
        assertEquals("com.tohsoft.filemanager.start_observe", services.get(0).getAction());
        assertEquals(MusicService.class.getName(), services.get(1).getComponent().getClassName());
        HostMedia.run(200);
        ObserverService watcher = HostMedia.service(ObserverService.class);

        File song = copy("beta_tone.mp3", new File(music, "new_song.mp3"));
        HostMedia.runUntil(() -> scanned(song));
        assertTrue(scanned(song));
        // The watcher has moved itself to the foreground with this notification id.
        assertEquals(112233, shadowOf(watcher).getLastForegroundNotificationId());
    }

    @Test
    public void newAudioFileReachesTheMediaDatabaseAndTheLibrary() throws Exception {
        Robolectric.buildActivity(BindServiceActivity.class).setup();
        HostMedia.run(200);
        File folder = new File(music, "New");
        folder.mkdir();
        // The hidden file and the text file are made before the song, so by the time the song is
        // scanned the watcher has had its chance to see them too.
        File hidden = copy("alpha_tone.mp3", new File(music.getParentFile(), ".hidden/hidden.mp3"));
        File text = new File(music, "notes.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        File song = copy("gamma_tone.mp3", new File(music, "new_song.mp3"));
        HostMedia.runUntil(() -> scanned(song));
        HostMedia.run(1000); // the new folder's watcher starts on its own thread
        // A folder made after the start is watched too.
        File inFolder = copy("beta_tone.mp3", new File(folder, "in_folder.mp3"));
        HostMedia.runUntil(() -> scanned(inFolder));
        assertTrue(scanned(song));
        assertTrue(scanned(inFolder));
        // Files under a dot-folder and files that are not audio are never passed to the scanner.
        assertFalse(scanned(hidden));
        assertFalse(scanned(text));

        // The app's own files: the cutter scans its new file itself, and the watcher skips it.
        RingtoneEditActivity cutter = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath()))).setup().get();
        // Saving in the cutter writes new_song_cut.mp3 next to the source file.
        cutter.findViewById(R.id.btn_ringtone_save).performClick();
        File cut = new File(music, "new_song_cut.mp3");
        assertTrue(scanned(cut));
        // After this reset, any further scan of the cut file can only come from the watcher.
        ShadowMediaScannerConnection.reset();
        HostMedia.runUntil(cutter::isFinishing);
        HostMedia.run(1000);
        // Once the cutter has finished and another second has passed, the watcher still has not
        // scanned the cut file.
        assertFalse(scanned(cut));

        HostMedia.launch();
        // Relaunching the app brings both new files into the app's database.
        assertNotNull(DataManager.getInstance().getDbHelper().getSongByPath(song.getPath()));
        assertNotNull(DataManager.getInstance().getDbHelper().getSongByPath(inFolder.getPath()));
    }
}

package com.bribelia.mp3player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.pservices.MusicService;
import com.utility.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.FolderMediaProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the tests and of the start command: the device's media database lists the audio
 * files of one folder (FolderMediaProvider), and the MediaPlayer shadow plays each file for its real
 * duration. Robolectric starts no service by itself: the services that the app binds or starts are made
 * here and handed their intents, as Android would.
 */
public class HostMedia {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    public static final String[] TEST_AUDIO = {"alpha_tone.mp3", "beta_tone.mp3", "gamma_tone.mp3"};

    /** Copies the three tagged test MP3s into dir and returns it. */
    public static File copyTestAudio(File dir) throws Exception {
        dir.mkdirs();
        for (String name : TEST_AUDIO) {
            try (InputStream in = HostMedia.class.getResourceAsStream("/audio/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Serves the folder as the media database, plays its files, and grants storage access. */
    public static void install(File folder) {
        TAGGER_LOG.setLevel(Level.SEVERE);
        // Animation frames (the player's turning cover) would otherwise move the clock on their own.
        ShadowChoreographer.setPaused(true);
        FolderMediaProvider.folder = folder;
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs(fileOf(source)), 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        services.clear();
        MusicService music = service(MusicService.class);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                music.onBind(new Intent(RuntimeEnvironment.getApplication(), MusicService.class)));
    }

    /** The running instance of a service of the app, made (onCreate) on first use. */
    public static <T extends Service> T service(Class<T> type) {
        if (!services.containsKey(type))
            services.put(type, Robolectric.buildService(type).create());
        return type.cast(services.get(type).get());
    }

    /** Runs the app for the given time, as Android would: started services get their intents, the main looper its tasks. */
    public static void run(long millis) throws Exception {
        for (long done = 0; done < millis; done += Math.min(100, millis - done)) {
            Thread.sleep(10); // background threads (Rx io, the database) run in real time
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
        }
        deliverStartedServices();
    }

    /** Runs the app in steps of 100 ms until the condition holds (at most 30 s of app time). */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            run(100);
    }

    /** Counts the library's SONG_LIST_CHANGED events, which end each scan. */
    public static class LibraryWatcher {
        public volatile int changes;

        @Subscribe
        public void onEvent(BusEvent event) {
            if (event.getType() == EventType.SONG_LIST_CHANGED)
                changes++;
        }
    }

    /**
     * Starts the app from its launcher intent, as the launcher does, and runs it past the splash and,
     * with storage access granted, until the first library scan has ended.
     */
    public static Activity launch() throws Exception {
        LibraryWatcher watcher = new LibraryWatcher();
        EventBus.getDefault().register(watcher);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        run(10000);
        if (RuntimePermissions.checkAccessStoragePermission(app))
            runUntil(() -> watcher.changes > 0);
        EventBus.getDefault().unregister(watcher);
        return activity;
    }

    /** Hands every intent that the app started a service with to that service's onStartCommand. */
    public static void deliverStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type).onStartCommand(intent, 0, ++startId);
        }
    }

    public static int durationMs(File file) {
        try {
            return (int) Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not playable: " + file, e);
        }
    }

    /** The file behind a data source: a path, a file: Uri, or a media content: Uri. */
    static File fileOf(DataSource source) {
        String s;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            s = (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (s.startsWith("file:"))
            return new File(Uri.parse(s).getPath());
        if (s.startsWith("content:")) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(s),
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst())
                    return new File(c.getString(0));
            }
            throw new IllegalArgumentException("No such media: " + s);
        }
        return new File(s);
    }
}

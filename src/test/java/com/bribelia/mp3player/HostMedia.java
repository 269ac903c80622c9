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
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.bribelia.mp3player.actions.WriteSettingsHandler;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.observer.ObserverService;
import com.bribelia.mp3player.pservices.MediaButtonIntentReceiver;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.appwidgets.*;
import com.bribelia.mp3player.pservices.settings.PlayerSettings;
import com.bribelia.mp3player.ui.lockscreen.LockScreenManager;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.utils.AdHelper;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.RemoteConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tohsoft.lib.AdsManager;
import com.tohsoft.lib.LibSettings;
import com.utility.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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

    /**
     * The app as the tests run it (robolectric.properties names it). Each test is a new start of the app,
     * but Robolectric runs them all in one process: it resets its shadows, not the app's static fields, and
     * leaves a test's activities, windows and services alive into the next tests, where they still hear the
     * app's events and redraw (on a message queue that was emptied under them). So the app starts here with
     * the static state of a new process, and what a test leaves open is closed when it ends.
     */
    public static class App extends BaseApplication implements TestLifecycleApplication, Application.ActivityLifecycleCallbacks {
        private final List<Activity> activities = new ArrayList<>();

        @Override
        public void onCreate() {
            newProcess();
            super.onCreate();
            registerActivityLifecycleCallbacks(this);
        }

        /** Closes the app: its activities, last first (pause, stop, destroy, window removed), the windows they leaked, its services. */
        @Override
        public void afterTest(Method method) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activities.get(i)), "controller");
                if (controller != null)
                    controller.close();
            }
            for (View window : WindowManagerGlobal.getInstance().getWindowViews())
                WindowManagerGlobal.getInstance().removeView(window, true);
            // Not ServiceController.destroy(): it runs the main looper, and Robolectric would then hand the
            // broadcasts still queued to the receivers that the destroyed activities unregistered.
            for (ServiceController<? extends Service> service : services.values())
                service.get().onDestroy();
            services.clear();
        }

        @Override public void beforeTest(Method method) {}
        @Override public void prepareTest(Object test) {}
        @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
        @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    }

    /** The static fields that hold state of a running app are set as a new process has them. */
    private static void newProcess() {
        fresh(EventBus.class, "defaultInstance");
        fresh(PlaybackController.class, "musicService", "appContext", "connections");
        fresh(PlayerActivity.class, "lastLaunchTime");
        fresh(MediaButtonIntentReceiver.class, "wakeLock", "clickCount", "lastClickTime");
        for (Class<?> type : Arrays.asList(BaseApplication.class, WriteSettingsHandler.class, PlayerSettings.class,
                LockScreenManager.class, AdSlots.class, AdHelper.class, RemoteConfigManager.class, AppWidget_4x1_Card.class,
                AppWidget_4x1_Classic.class, AppWidget_4x2.class, AppWidget_4x5.class, AppWidget_5x1.class, AppWidget_5x2.class,
                AppWidget_5x5.class, ObserverService.class, AdsManager.class, LibSettings.class, FirebaseRemoteConfig.class))
            fresh(type);
    }

    /** Sets the named static fields (all that aren't final, if none is named) to null, 0 or false, and empties a static map. */
    private static void fresh(Class<?> type, String... names) {
        try {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                boolean chosen = names.length == 0 ? !Modifier.isFinal(modifiers) : Arrays.asList(names).contains(field.getName());
                if (!Modifier.isStatic(modifiers) || !chosen)
                    continue;
                field.setAccessible(true);
                if (Modifier.isFinal(modifiers))
                    ((Map<?, ?>) field.get(null)).clear();
                else
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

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

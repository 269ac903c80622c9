/*
 * Drives the Settings tab of the launched app under Robolectric and checks what each row changes:
 * preferences, other tabs, playback, started intents, alarms and dialogs. Every test calls start()
 * first, because view() needs settings to be found. tap() and waitFor() advance the app clock
 * through HostMedia.run, so posted work and background results arrive before the asserts. The
 * LocalHttpProxy rule catches any plain HTTP the app sends and answers it with 503.
 */
package com.bribelia.mp3player.ui.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.album.list.AlbumFragment;
import com.bribelia.mp3player.ui.folder.list.FolderFragment;
import com.bribelia.mp3player.ui.lockscreen.LockScreenActivity;
import com.bribelia.mp3player.ui.lockscreen.LockScreenManager;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.songs.SongsFragment;
import com.bribelia.mp3player.ui.theme.ChangeThemeActivity;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.ShareHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the Settings tab does, run in the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public LocalHttpProxy proxy = new LocalHttpProxy();
    private final Application app = RuntimeEnvironment.getApplication();
    private File music;
    private MainActivity main;
    private SettingsFragment settings;

    private void start() throws Exception {
        // Each test gets fresh copies of the test audio in its own temporary folder, so the
        // library starts the same every time.
        music = HostMedia.copyTestAudio(tmp.newFolder("music"));
        HostMedia.install(music);
        main = (MainActivity) HostMedia.launch();
        settings = fragment(main, SettingsFragment.class);
    }

    /**
     * Returns the first attached fragment of the given type from main's support manager, or null
     * when none is attached; callers then fail on getView().
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private View view(int id) {
        return settings.getView().findViewById(id);
    }

    /** A tap, then the app runs a moment (the bound clicks ignore a second tap in the same frame). */
    public static void tap(View view) throws Exception {
        view.performClick();
        HostMedia.run(200);
    }

    public static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 300 times, each time sleeping 20 ms and running the app 100 ms, which gives
        // at most about 6 s of real time and 30 s of app clock.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20); // background threads work in real time
            HostMedia.run(100);
        }
        // The message shows the latest toast, which is often how the app reports why the awaited
        // state never came.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    public static int songsShown(MainActivity main) {
        // Counts the adapter's items, not the laid-out rows, so songs scrolled off screen still
        // count.
        return ((RecyclerView) fragment(main, SongsFragment.class).getView().findViewById(R.id.rv_songs)).getAdapter().getItemCount();
    }

    @Test
    public void switchesAreSavedAndChangeWhatTheyName() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before start() so the app finds one when it registers for
        // shake events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer shadow in the order the players are created, so players.get(0)
        // is the first one made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
        // Set after start(): from here on every data source reports a 20000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));

        // Reading the current mode first lets the test pass whichever layout the album tab starts
        // in.
        boolean grid = AppPrefs.isAlbumGridMode(main);
        tap(view(R.id.ll_settings_album_type));
        assertEquals(!grid, AppPrefs.isAlbumGridMode(main));
        RecyclerView albums = fragment(main, AlbumFragment.class).getView().findViewById(R.id.rv_albums);
        assertEquals(!grid, albums.getLayoutManager() instanceof GridLayoutManager);

        tap(view(R.id.ll_settings_fade_volume));
        tap(view(R.id.ll_settings_shake_hand));
        tap(view(R.id.sw_remember_played_position));
        // Each tap must have turned its setting on, so all three are expected to start off.
        assertTrue(AppPrefs.isFadeEnabled(main) && AppPrefs.isShakeToChange(main) && AppPrefs.isRememberPosition(main));

        GreenDAOHelper db = DataManager.getInstance().getDbHelper();
        PlaybackController.openQueue(db.getSongList(), 0, true);
        // Two seconds of app time let playback start and the position move past 0.
        HostMedia.run(2000);
        Song first = PlaybackController.getCurrentSong();
        // A left volume below full means the fade-in is still ramping up.
        assertTrue(players.get(0).getLeftVolume() < 1f); // the song fades in
        // A 40 m/s² jolt on the x axis, about four times gravity, stands in for a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{40f, 0f, 0f}).build());
        HostMedia.run(200);
        // Songs are compared by file path, not by object identity.
        assertNotEquals(first.data, PlaybackController.getCurrentSong().data);
        // The song left behind by the shake must have a saved position above 0.
        assertTrue(db.getSongPlayedPosition(first) > 0);

        tap(view(R.id.sw_remember_played_position));
        // Turning remember-position off clears the positions already saved.
        assertEquals(0, db.getSongPlayedPosition(first));
    }

    @Test
    public void playOnLockScreenAsksForTheOverlayPermission() throws Exception {
        start();
        SwitchCompat lock = (SwitchCompat) view(R.id.tg_play_lockscreen);
        // try/finally turns the lock-screen feature off for later tests even when an assertion
        // fails.
        try {
            tap(view(R.id.ll_settings_play_lockscreen));
            assertFalse(lock.isChecked()); // not on while the permission is asked for
            // Pops the permission request the tap started, so the next lookup sees only later
            // requests.
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
            // The user backs out of the permission screen, so the setting must stay off.
            shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
            HostMedia.run(200);
            assertFalse(lock.isChecked() || AppPrefs.isLockScreenEnabled(main));

            tap(view(R.id.ll_settings_play_lockscreen));
            // The overlay permission is granted before the result arrives, so the fragment's
            // permission check passes.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            HostMedia.run(200);
            assertTrue(lock.isChecked() && AppPrefs.isLockScreenEnabled(main));

            PlaybackController.openQueue(DataManager.getInstance().getDbHelper().getSongList(), 0, true);
            HostMedia.run(300);
            // Earlier started activities are cleared, so the next lookup sees only what the
            // screen-off broadcast starts.
            shadowOf(app).clearNextStartedActivities();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            HostMedia.run(200);
            assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            tap(view(R.id.ll_settings_play_lockscreen));
            assertFalse(lock.isChecked() || AppPrefs.isLockScreenEnabled(main));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            HostMedia.run(200);
            // null means screen off started no activity once the setting was turned off.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            LockScreenManager.disable(app);
        }
    }

    /**
     * Taps the hide row and returns the window of the dialog fragment tagged "choose_duration", so
     * its widgets can be found by id.
     */
    private View openHideDialog() throws Exception {
        tap(view(R.id.ll_settings_hide_song));
        DialogFragment dialog = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("choose_duration");
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void hideShortSongs() throws Exception {
        start();
        // Waits until the tab lists all three test songs before changing the filter.
        waitFor(() -> songsShown(main) == 3);
        View dialog = openHideDialog();
        tap(dialog.findViewById(R.id.rd_other));
        // An empty or zero duration is refused with an error toast and leaves hiding off.
        for (String refused : new String[]{"", "0"}) {
            ((EditText) dialog.findViewById(R.id.et_orther)).setText(refused);
            tap(dialog.findViewById(R.id.btn_ok));
            assertEquals(main.getString(R.string.msg_error_input), ShadowToast.getTextOfLatestToast());
            assertFalse(AppPrefs.isHideSong(main));
        }
        ((EditText) dialog.findViewById(R.id.et_orther)).setText("2");
        tap(dialog.findViewById(R.id.btn_ok));
        waitFor(() -> songsShown(main) == 1); // the 1 s and 1.5 s songs leave, the 2 s one stays
        assertTrue(((SwitchCompat) view(R.id.sw_hide_song)).isChecked());
        assertEquals("Hide songs shorter than 2 seconds", ((TextView) view(R.id.tv_hide_short_time)).getText().toString());

        // A touch-down dispatched to the switch, not a click, is what turns hiding off here.
        view(R.id.sw_hide_song).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> songsShown(main) == 3);
        assertFalse(AppPrefs.isHideSong(main));

        dialog = openHideDialog();
        // Option 1 is 3 s, and the 1 s, 1.5 s and 2 s songs are all shorter, so the list drops to
        // 0.
        tap(dialog.findViewById(R.id.rd_option_1));
        tap(dialog.findViewById(R.id.btn_ok));
        waitFor(() -> songsShown(main) == 0);
        // Stored in milliseconds: the 3 s option is 3000.
        assertEquals(3000, AppPrefs.getTimeToHideSong(main));
    }

    @Test
    public void rescanReportsFoundAndNewSongs() throws Exception {
        start();
        // Copying alpha under a new name gives four files, one of them not yet in the database.
        Files.copy(new File(music, "alpha_tone.mp3").toPath(), new File(music, "delta_tone.mp3").toPath());
        tap(view(R.id.ll_settings_scan_music));
        waitFor(() -> ShadowToast.showedToast("Found 4 songs, including 1 new song"));
        // The done toast is shown as well as the count toast.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.lbl_rescan_audio_done)));
        waitFor(() -> songsShown(main) == 4);
    }

    @Test
    public void tabsToShow() throws Exception {
        start();
        tap(view(R.id.ll_settings_hiden_tabs));
        MaterialDialog tabs = (MaterialDialog) ShadowDialog.getLatestDialog();
        // All six tabs start selected.
        assertEquals("[0, 1, 2, 3, 4, 5]", Arrays.toString(tabs.getSelectedIndices()));
        // The first four taps deselect tabs 0 to 3, leaving 4 and 5; the fifth tap, on tab 4,
        // would leave only Settings and is refused.
        for (int i = 0; i < 5; i++)
            tap(tabs.getRecyclerView().findViewHolderForAdapterPosition(i).itemView);
        // the last tap would leave Settings alone: refused
        assertEquals(main.getString(R.string.s_number_tab_need_greater_1), ShadowToast.getTextOfLatestToast());
        tap(tabs.getActionButton(DialogAction.POSITIVE));
        ViewPager pager = main.findViewById(R.id.pager_main);
        // Two pages remain: Folders and Settings.
        assertEquals(2, pager.getAdapter().getCount());
        // the Folders page stayed: its new view is painted with the theme, as every page is
        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        assertArrayEquals(new int[]{ContextCompat.getColor(main, theme.primaryColor), ContextCompat.getColor(main, theme.accentColor)},
                ((GradientDrawable) fragment(main, FolderFragment.class).getView().getBackground()).getColors());
    }

    @Test
    public void sleepTimer() throws Exception {
        start();
        tap(view(R.id.ll_settings_sleep_timer));
        // The sleep-timer dialog is a child fragment of Settings tagged "dialog".
        View dialog = ((DialogFragment) settings.getChildFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        tap(dialog.findViewById(R.id.sw_duration));
        SeekBar minutes = dialog.findViewById(R.id.sb_timer);
        minutes.setProgress(30);
        // setProgress does not end a drag, so the stop-tracking callback is fired by hand; the
        // alarm is scheduled when that callback runs.
        shadowOf(minutes).getOnSeekBarChangeListener().onStopTrackingTouch(minutes);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // 30 minutes is 1,800,000 ms after now, checked within 1 s.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void changeTheme() throws Exception {
        start();
        // The next index wraps to 0 when the current theme is the last one.
        int next = (ThemeManager.getInstance().getCurrentThemeIndex() + 1) % ThemeManager.getInstance().getThemes().size();
        tap(view(R.id.ll_settings_change_theme));
        // The chooser is built from the intent main started, so it sees the same extras the app
        // sent.
        ChangeThemeActivity chooser = Robolectric.buildActivity(ChangeThemeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The chooser's rows are taken to follow the order of getThemes(), so child next picks
        // that theme.
        tap(((ViewGroup) chooser.findViewById(R.id.ll_themes)).getChildAt(next));
        assertTrue(chooser.isFinishing());
        assertEquals(next, ThemeManager.getInstance().getCurrentThemeIndex());
        ThemeColors theme = ThemeManager.getInstance().getThemes().get(next);
        assertArrayEquals(new int[]{ContextCompat.getColor(main, theme.primaryColor), ContextCompat.getColor(main, theme.accentColor)},
                ((GradientDrawable) main.findViewById(R.id.main_screen).getBackground()).getColors());
    }

    @Test
    public void languageFallsBackWhenTheCountryLookupFailsAndRestartsInTheChoice() throws Exception {
        start();
        tap(view(R.id.ll_settings_language));
        // The country lookup runs in the background, so the test waits for the language dialog
        // instead of tapping once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The lookup went through the proxy, which answered 503.
        assertTrue(proxy.requests.contains("GET http://gsp1.apple.com/pep/gcc HTTP/1.1"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The lookup failed, so the country is "US": English is the detected language, listed once.
        assertEquals(11, dialog.getItems().size());
        assertEquals("[Auto, English, Deutsch]", dialog.getItems().subList(0, 3).toString());

        // The language is picked by its label, so the test does not depend on the list's order.
        dialog.setSelectedIndex(dialog.getItems().indexOf("Português (Brasil)"));
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        // 3.5 s of app time covers the delay before the app restarts itself.
        HostMedia.run(3500);
        assertTrue(main.isFinishing());
        assertEquals("pt-BR", SettingsManager.getLanguage(main));
        // The relaunched activity is built from the intent main started, and it must pick up the
        // saved locale.
        Activity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(new Locale("pt", "BR"), again.getResources().getConfiguration().locale);
    }

    @Test
    public void storeShareAndFeedbackRowsOpenWhatTheyName() throws Exception {
        start();
        // The pro row is checked only in the free build, where it is shown.
        assertFalse(AppConfig.isProVersion);
        assertEquals(View.VISIBLE, view(R.id.ll_settings_get_pro_version).getVisibility());
        tap(view(R.id.ll_settings_get_pro_version));
        assertEquals("market://details?id=" + ShareHelper.appPackage, shadowOf(app).getNextStartedActivity().getDataString());
        tap(view(R.id.ll_settings_rate_us));
        // The rate row points at a fixed package id, not at appPackage.
        assertEquals("market://details?id=com.example.mp3player.music", shadowOf(app).getNextStartedActivity().getDataString());
        tap(view(R.id.ll_settings_feedback));
        // Feedback starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:" + ShareHelper.feedbackEmail));

        // A resolvable text/plain SEND target is registered, so the share row finds it and targets
        // its package.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        tap(view(R.id.ll_settings_share_app));
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        // The shared text is the store URL.
        assertEquals(ShareHelper.storeUrl, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

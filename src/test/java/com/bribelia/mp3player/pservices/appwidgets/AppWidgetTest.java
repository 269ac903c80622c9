/*
 * Robolectric tests that place each home-screen widget provider through ShadowAppWidgetManager,
 * render its views, click its buttons and compare what it shows with MusicService's state. Before
 * each test the test audio is installed and the service taken from HostMedia; the first test runs
 * all seven widget types in one app session, so the service's song, play state and modes carry
 * over from one widget to the next. assertFollows retries checkFollows while background cover
 * loads end, and the second test covers the configure screen a launcher runs before the widget is
 * shown.
 */
package com.bribelia.mp3player.pservices.appwidgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.appwidgets.base.AppWidgetBase;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seven home-screen widgets as a launcher holds them: placed with the app playing, each shows
 * the song and the player state, and its buttons drive the music service, whose changes it follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    /**
     * A fresh folder per test holding the copied test audio.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow creates the widgets and renders their current views.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * The service is read directly, giving the expected values for every widget check.
     */
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(tmp.newFolder("music")));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        service = HostMedia.service(MusicService.class);
    }

    /**
     * One provider instance per widget type; each supplies its own name and layout id to the first
     * test.
     */
    private static final AppWidgetBase[] ALL = {AppWidget_4x1_Classic.getInstance(), AppWidget_4x1_Card.getInstance(),
            AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
            AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()};

    private static int icon(View widget, int id) {
        // Compares icons by the resource id the drawable was created from, not by pixels.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(View widget, int id) throws Exception {
        widget.findViewById(id).performClick();
        // 200 ms lets the service act on the click and push the widget update.
        HostMedia.run(200);
    }

    /**
     * The widget shows what the service plays now, once the cover loads on Glide's threads have
     * ended (each cover push carries the state of its own update); the app's clock stands still.
     */
    private void assertFollows(String name, View widget) throws Exception {
        // Up to 300 attempts with 10 ms of real sleep, about 3 s for background loads to end.
        for (int i = 0; i < 300; i++) {
            try {
                checkFollows(name, widget);
                return;
            } catch (AssertionError e) {
                Thread.sleep(10);
                // Runs the tasks already due on the main looper without advancing its time.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A last attempt outside the try, so its assertion error reaches the test.
        checkFollows(name, widget);
    }

    private void checkFollows(String name, View widget) {
        Song song = service.getCurrentSong();
        // The widget's name is the assertion message, so a failure tells which widget broke.
        assertEquals(name, song.title, ((TextView) widget.findViewById(R.id.title)).getText().toString());
        // While the service plays, the button shows the pause icon; when paused, the active play
        // icon.
        assertEquals(name, service.isPlaying() ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active,
                icon(widget, R.id.button_toggle_play_pause));
        // Only layouts with a shuffle button are checked for shuffle and repeat icons.
        if (widget.findViewById(R.id.ib_shuffle) != null) {
            assertEquals(name, service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE ? R.drawable.ic_shuffle_widget_active
                    : R.drawable.ic_shuffle_widget, icon(widget, R.id.ib_shuffle));
            // The array is indexed by the repeat mode, so the modes must be 0 off, 1 all, 2 this
            // song.
            assertEquals(name, new int[]{R.drawable.ic_repeat_widget, R.drawable.ic_repeatall_widget_active,
                    R.drawable.ic_repeatone_widget_active}[service.getRepeatMode()], icon(widget, R.id.ib_repeat));
        }
        TextView endTime = widget.findViewById(R.id.endTime);
        // Layouts with an end time must show the song's duration in the app's format.
        if (endTime != null)
            assertEquals(name, AppUtils.formatDuration(song.duration), endTime.getText().toString());
        // Paused, the times and progress stand still where the player stopped.
        TextView startTime = widget.findViewById(R.id.startTime);
        if (startTime != null && !service.isPlaying())
            assertEquals(name, AppUtils.formatDuration(service.getSongProgressMillis()), startTime.getText().toString());
        ProgressBar progress = widget.findViewById(R.id.pb_playing_song);
        if (progress != null && !service.isPlaying())
            assertEquals(name, service.getSongProgressMillis() > 0, progress.getProgress() > 0);
    }

    /** The user starts the app and plays the first song of the Songs tab. */
    private void playFirstSong() throws Exception {
        Activity main = HostMedia.launch();
        RecyclerView songs = main.findViewById(R.id.rv_songs);
        // Waits until the Songs list has rows before tapping the first.
        HostMedia.runUntil(() -> songs.getChildCount() > 0);
        songs.getChildAt(0).performClick();
        HostMedia.run(300);
        // The tap must have started playback before any widget is placed.
        assertTrue(service.isPlaying());
    }

    @Test
    public void eachWidgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        playFirstSong();
        for (AppWidgetBase type : ALL) {
            String name = type.getWidgetName();
            // Creating the widget runs its provider's update with the given layout.
            int id = widgets.createWidget(type.getClass(), type.getLayoutId(app));
            HostMedia.run(300);
            View widget = widgets.getViewFor(id);
            // A song is playing, so the widget hides its no-song message.
            assertEquals(name, View.GONE, widget.findViewById(R.id.msg_no_selected_song).getVisibility());
            assertFollows(name, widget);
            // The cover is compared pixel by pixel with the decoded default widget cover.
            assertTrue(name, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image)).getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_cover_widget)));

            // The first round pauses, the others play; each ends paused on the first song.
            boolean playing = service.isPlaying();
            click(widget, R.id.button_toggle_play_pause);
            // Whatever the state, the toggle must flip it.
            assertNotEquals(name, playing, service.isPlaying());
            assertFollows(name, widget);
            long first = service.getCurrentSong().cursorId;
            // Next must change the song and start playback even from paused.
            click(widget, R.id.button_next);
            assertNotEquals(name, first, service.getCurrentSong().cursorId);
            assertTrue(name, service.isPlaying());
            assertFollows(name, widget);
            click(widget, R.id.button_prev);
            // Previous must go back to the exact song, compared by its cursor id.
            assertEquals(name, first, service.getCurrentSong().cursorId);
            assertFollows(name, widget);
            // After next the service plays, so this toggle pauses, ending every round paused.
            click(widget, R.id.button_toggle_play_pause);
            assertFalse(name, service.isPlaying());
            assertFollows(name, widget);

            if (widget.findViewById(R.id.ib_shuffle) != null) {
                // Two clicks turn shuffle on then off, leaving it as it was.
                for (int shuffle : new int[]{MusicService.SHUFFLE_MODE_SHUFFLE, MusicService.SHUFFLE_MODE_NONE}) {
                    click(widget, R.id.ib_shuffle);
                    assertEquals(name, shuffle, service.getShuffleMode());
                    assertFollows(name, widget);
                }
                // Three clicks cycle repeat through all and this song back to off, so the next
                // widget starts with the same modes.
                for (int repeat : new int[]{MusicService.REPEAT_MODE_ALL, MusicService.REPEAT_MODE_THIS, MusicService.REPEAT_MODE_NONE}) {
                    click(widget, R.id.ib_repeat);
                    assertEquals(name, repeat, service.getRepeatMode());
                    assertFollows(name, widget);
                }
            }

            widget.findViewById(R.id.widget_root).performClick();
            assertEquals(name, MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void setUpScreenDrawsTheNewWidgetAtOnce() throws Exception {
        // The widget is placed before any song plays.
        int id = widgets.createWidget(AppWidget_4x1_Classic.class, R.layout.app_widget_classic);
        HostMedia.run(100);
        View widget = widgets.getViewFor(id);
        // With no song, the widget shows only its message and hides the music controls.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.msg_no_selected_song).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.rl_control_music).getVisibility());

        playFirstSong();
        // The host hands an explicit broadcast to every receiver of its action; a device only to its target.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
            if (receiver.broadcastReceiver instanceof AppWidgetBase && !(receiver.broadcastReceiver instanceof AppWidget_4x1_Classic))
                app.unregisterReceiver(receiver.broadcastReceiver);
        // A launcher shows the bare layout until the set-up screen is done.
        RemoteViews bare = new RemoteViews(app.getPackageName(), R.layout.app_widget_classic);
        // The title is blanked so the last check proves the set-up screen redrew it.
        bare.setTextViewText(R.id.title, "");
        AppWidgetManager.getInstance(app).updateAppWidget(id, bare);
        // The configure intent carries the widget id, as a launcher passes it.
        Activity setUp = Robolectric.buildActivity(Act_4x1_Classic_DialogBlurActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        // The set-up screen shows a preview holding the widget's controls.
        assertNotNull(setUp.findViewById(R.id.button_toggle_play_pause));
        setUp.findViewById(R.id.btn_add_widget).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        // A launcher needs RESULT_OK with the same widget id to keep the widget.
        assertEquals(id, shadowOf(setUp).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(setUp.isFinishing());
        HostMedia.run(100);
        // After set-up, the widget's title shows the song the service is playing.
        assertEquals(service.getCurrentSong().title,
                ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString());
    }
}

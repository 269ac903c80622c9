/*
 * Drives PlayerActivity through the taps a user makes and checks both its views and the
 * PlaybackController state those taps change. setUp copies the test audio into a fresh temporary
 * folder and installs it. openPlayer then launches the main screen, plays the first song row and
 * opens the mini player, and builds PlayerActivity from the intent MainActivity asked to start for
 * result. The helpers text, click and dragSeekBar read views and feed input, and click lets the
 * app run after each tap before anything is asserted. tearDown takes down whichever controller the
 * test left in the field, including one rebuilt after a restart.
 */
package com.bribelia.mp3player.ui.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.pservices.PlaybackController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen as the user reaches it: a song tapped in the Songs tab, then the mini player
 * tapped, which opens PlayerActivity for result 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayerActivityTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every test starts
     * from its own copies of the audio.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept after setUp because the test for opening a file from another app builds its file URI
     * from this folder.
     */
    private File music;
    private Activity main;
    /**
     * Set by openPlayer or by a test that builds the activity itself, and replaced when a test
     * restarts the player; tearDown shuts down whatever it holds last.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        music = HostMedia.copyTestAudio(tmp.newFolder("music"));
        HostMedia.install(music);
    }

    @After
    public void tearDown() {
        // Walks the activity through pause, stop and destroy in that order; the null check covers
        // a test that fails before any player is built, such as a wrong request code in
        // openPlayer.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void openPlayer() throws Exception {
        main = HostMedia.launch();
        RecyclerView songs = main.findViewById(R.id.rv_songs);
        // Rows appear only once the library has loaded, so tapping before the list has a child
        // would throw on a missing view.
        HostMedia.runUntil(() -> songs.getChildCount() > 0);
        // Starts playback from the first row, which the first test expects to be Alpha Tone.
        songs.getChildAt(0).performClick();
        HostMedia.run(300);
        ViewGroup miniPlayer = main.findViewById(R.id.fr_player_controls);
        // The mini player's first child is the view whose tap opens the full player.
        miniPlayer.getChildAt(0).performClick();
        // Robolectric records startActivityForResult instead of starting the activity, so the test
        // takes the recorded intent and builds PlayerActivity from it on the next lines.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        // setup() takes the new activity through create, start and resume, the same steps a real
        // launch would.
        controller = Robolectric.buildActivity(PlayerActivity.class, started.intent).setup();
        player = controller.get();
        HostMedia.run(300);
    }

    private String text(int id) {
        // Throws ClassCastException when the id names a view that is not a TextView, and
        // NullPointerException when no view has that id.
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Every control tap goes through here, so the run that follows gives the tap's posted work
        // time to land before the test asserts.
        player.findViewById(id).performClick();
        HostMedia.run(200);
    }

    /**
     * Replays a touch drag on the bar: start tracking, move, stop tracking, in that order. A bare
     * setProgress reaches listeners as a change the user did not make, so code that seeks only on
     * a user drag or on release would ignore it.
     */
    private void dragSeekBar(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Draws the drawable into a 40 by 40 ARGB bitmap and reads the pixel at (20, 20). It compares
     * what is painted rather than drawable objects, so a wallpaper thumbnail and the full
     * background can match even when they are different Drawables; a view with no drawable throws
     * here.
     */
    private static int centreColour(ImageView view) {
        Drawable d = view.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 40);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void playerShowsTheSongAndItsControlsDriveTheService() throws Exception {
        openPlayer();
        ViewPager pager = player.findViewById(R.id.pager_player);
        // Page 1 is the now-playing page; page 0 holds the queue, which the test switches to
        // below.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Alpha Tone", text(R.id.tv_player_title));
        ImageView cover = player.findViewById(R.id.iv_song_avatar);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(cover.getDrawable());

        pager.setCurrentItem(0);
        HostMedia.run(200);
        RecyclerView queue = player.findViewById(R.id.rv_playing_queue);
        // One row for each of the three copied songs: Alpha, Beta and Gamma Tone.
        assertEquals(3, queue.getChildCount());
        queue.getChildAt(2).performClick();
        HostMedia.run(200);
        assertEquals("Gamma Tone", PlaybackController.getCurrentSong().getTitle());
        assertEquals("Gamma Tone", text(R.id.tv_player_title));
        TextView current = queue.getChildAt(2).findViewById(R.id.tv_queue_title);
        // The row of the song now playing is drawn in green_common, so this checks the highlight
        // moved to the tapped row.
        assertEquals(player.getResources().getColor(R.color.green_common), current.getCurrentTextColor());

        // From Gamma Tone, previous steps back one place in the queue to Beta Tone.
        click(R.id.btn_player_prev);
        assertEquals("Beta Tone", text(R.id.tv_player_title));
        // Playback has been running since the song row was tapped, so this first tap pauses it and
        // the button's label becomes "Play".
        click(R.id.btn_player_play);
        assertFalse(PlaybackController.isPlaying());
        assertEquals("Play", text(R.id.btn_player_play));
        // The seek happens while paused, so reading exactly 1000 back shows the new position was
        // taken and has not moved on since.
        dragSeekBar(player.findViewById(R.id.sb_player_progress), 1000);
        HostMedia.run(100);
        assertEquals(1000, PlaybackController.getSongProgressMillis());
        click(R.id.btn_player_play);
        assertTrue(PlaybackController.isPlaying());
        assertEquals("Pause", text(R.id.btn_player_play));
        // From Beta Tone, next moves on to Gamma Tone.
        click(R.id.btn_player_next);
        assertEquals("Gamma Tone", text(R.id.tv_player_title));
        click(R.id.btn_player_shuffle);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, PlaybackController.getShuffleMode());
        // The shuffle button shows its mode through its activated state, not through its text.
        assertTrue(player.findViewById(R.id.btn_player_shuffle).isActivated());
        click(R.id.btn_player_repeat);
        // A single tap from the player's starting mode lands on REPEAT_MODE_ALL, and the button's
        // label follows it.
        assertEquals(MusicService.REPEAT_MODE_ALL, PlaybackController.getRepeatMode());
        assertEquals("Repeat: all", text(R.id.btn_player_repeat));

        // Back closes the player. It was opened for result 12 in MainActivity's task: a singleTask
        // launch would make Android 4.x cancel that result at once.
        click(R.id.ib_player_back);
        assertTrue(player.isFinishing());
        // Reads the launch mode from the manifest entry for this component, not from the running
        // activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, player.getPackageManager().getActivityInfo(player.getComponentName(), 0).launchMode);
    }

    /**
     * Each call taps the more button again and returns the newest popup window in the app. The
     * tests call it again before each item, because tapping an item leaves the old menu behind.
     */
    private View openMoreMenu() throws Exception {
        click(R.id.ib_player_more);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens "add to playlist" from the more menu and taps the popup's entry at index (-1: the last). */
    private void choosePlaylistEntry(int index) throws Exception {
        openMoreMenu().findViewById(R.id.mi_add_to_playlist).performClick();
        HostMedia.run(200);
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Any negative index picks the last row, getCount() - 1, which is the entry that opens the
        // new-playlist dialog.
        int position = index < 0 ? items.getAdapter().getCount() - 1 : index;
        // performItemClick needs a row view, so one is built fresh from the adapter, with the
        // position passed as both position and id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        HostMedia.run(200);
    }

    /**
     * Returns the toast the submit produced and leaves the dialog to the caller, because a refused
     * name keeps that dialog open for the next try.
     */
    private String submit(MaterialDialog dialog, String name) throws Exception {
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        HostMedia.run(200);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void moreMenuAddsTheSongToAPlaylistOrANewOne() throws Exception {
        GreenDAOHelper db = DataManager.getInstance().getDbHelper();
        // Saved before the player opens, so "Gym" is already in the list when the add-to-playlist
        // popup is built.
        db.savePlayList(new Playlist(null, "Gym", false, 1, 1));
        openPlayer();
        click(R.id.btn_player_play); // paused, so the song stays the current one
        Song song = PlaybackController.getCurrentSong();
        choosePlaylistEntry(0);
        // Index 0 is "Gym", the only user playlist here.
        assertTrue(db.isExistSongInPlayList(song.getId(), db.getPlaylistByName("Gym").getId()));

        // The last entry opens a dialog for a new playlist instead of adding the song straight
        // away.
        choosePlaylistEntry(-1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A name of only spaces is refused as empty, and the toast says so.
        assertEquals("The playlist name is empty", submit(dialog, "  "));
        assertEquals("A playlist with this name already exists", submit(dialog, "Gym"));
        // The two refused names leave the same dialog showing, so "Road" is typed into it again.
        assertTrue(dialog.isShowing());
        submit(dialog, "Road");
        assertFalse(dialog.isShowing());
        assertTrue(db.isExistSongInPlayList(song.getId(), db.getPlaylistByName("Road").getId()));
    }

    @Test
    public void moreMenuFavouriteRingtoneEffectsShareAndProperties() throws Exception {
        openPlayer();
        click(R.id.btn_player_play);
        Song song = PlaybackController.getCurrentSong();
        View menu = openMoreMenu();
        // The favourite item is offered only while the song is not yet a favourite.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mi_add_to_favorite).getVisibility());
        menu.findViewById(R.id.mi_add_to_favorite).performClick();
        assertTrue(DataManager.getInstance().getDbHelper().isExistSongInFavorites(song.getId()));
        // A fresh menu hides the item once the song is in favourites.
        assertEquals(View.GONE, openMoreMenu().findViewById(R.id.mi_add_to_favorite).getVisibility());

        openMoreMenu().findViewById(R.id.mi_ringtone).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone now points at the song's media row, whose URI ends with its
        // cursorId.
        assertTrue(ringtone.toString().endsWith("/" + song.cursorId));

        // With checking on, starting an activity that nothing resolves throws instead of being
        // recorded. No effects screen is registered here, so the effects item falls back to the
        // toast asserted next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openMoreMenu().findViewById(R.id.mi_effect).performClick();
        assertEquals("This device has no audio effects", ShadowToast.getTextOfLatestToast());

        // Turned off again so the share chooser is simply recorded and can be read back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        openMoreMenu().findViewById(R.id.mi_song_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        openMoreMenu().findViewById(R.id.mi_song_properties).performClick();
        Dialog properties = ShadowDialog.getLatestDialog();
        // The properties dialog shows the song's file path, song.data, as its location.
        assertEquals(song.data, ((TextView) properties.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void sleepTimerCountsDownCancelsAndStopsPlayback() throws Exception {
        openPlayer();
        click(R.id.btn_player_repeat); // repeat all: the queue alone never ends
        // Lets Robolectric deliver alarms on its own as the clock moves past them, instead of only
        // recording them.
        ShadowAlarmManager.setAutoSchedule(true);
        click(R.id.ib_player_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar minutes = dialog.findViewById(R.id.sb_timer);
        ShadowAlarmManager alarms = shadowOf(player.getSystemService(AlarmManager.class));
        // Sets the timer to one minute.
        dragSeekBar(minutes, 1);
        HostMedia.run(2000);
        TextView countdown = dialog.findViewById(R.id.tv_timer);
        // Worked example: one minute is 60 s, and 2000 ms have run, so 58 s remain and the text
        // shows 00:58.
        assertEquals("Stop the music in 00:58 minutes", countdown.getText().toString());
        // Setting the timer schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        dialog.findViewById(R.id.sw_duration).performClick();
        // Turning the switch off cancels the alarm and stores 0 as the end time.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, AppPrefs.getSleepTimerEndTime(player));
        // The switch is turned back on and the timer set to one minute again, then 61000 ms run,
        // just past the 60 s, so the timer and not the end of the queue stops playback.
        dialog.findViewById(R.id.sw_duration).performClick();
        dragSeekBar(minutes, 1);
        HostMedia.run(61000);
        assertFalse(PlaybackController.isPlaying());
    }

    @Test
    public void backgroundChoiceIsShownAndKeptAfterARestart() throws Exception {
        openPlayer();
        click(R.id.ib_player_setting_background);
        ViewGroup choices = player.findViewById(R.id.ll_wallpapers);
        // The colour is read before the tap, because choosing a wallpaper removes the chooser; the
        // next assertion checks that.
        int chosen = centreColour((ImageView) choices.getChildAt(2));
        choices.getChildAt(2).performClick();
        HostMedia.run(500);
        assertNull(player.findViewById(R.id.ll_wallpapers));
        ImageView background = player.findViewById(R.id.iv_player_background);
        assertEquals(chosen, centreColour(background));

        // A full destroy, then a rebuild with no intent, so the colour seen below must come from a
        // stored choice and not from the old activity.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        player = controller.get();
        HostMedia.run(500);
        assertEquals(chosen, centreColour(player.findViewById(R.id.iv_player_background)));
    }

    @Test
    public void audioFileOpenedFromAnotherAppPlays() throws Exception {
        // An ACTION_VIEW intent for an audio/mpeg file URI, the kind another app sends to open a
        // song.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(music, "beta_tone.mp3")), "audio/mpeg");
        // Resolution goes through the manifest's intent filters, so this checks that
        // PlayerActivity is declared to handle such files.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PlayerActivity.class.getName(), target);
        controller = Robolectric.buildActivity(PlayerActivity.class, view).setup();
        player = controller.get();
        HostMedia.run(500);
        // The song now playing is the opened file itself, matched by its path.
        assertEquals(new File(music, "beta_tone.mp3").getPath(), PlaybackController.getCurrentSong().data);
        assertTrue(PlaybackController.isPlaying());
        // After handling the file, the activity no longer carries its URI in the intent.
        assertNull(player.getIntent().getData());
    }
}

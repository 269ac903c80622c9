/*
 * Drives the main screen from a real launch, over a temporary folder of three test songs installed
 * in setUp. Library scans and list loads finish on background threads, so runUntil lets the app
 * run in 100 ms steps until a list reaches its expected size. Several tests build on
 * launchWithLibrary, which waits for the songs list to fill. Dialogs are read through
 * ShadowDialog, and the tests that count dialogs reset it first so earlier dialogs are not
 * counted.
 */
package com.bribelia.mp3player.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.ui.theme.ChangeThemeActivity;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.permission.PermissionHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher starts it: splash, tabs and library, storage permission, the pro
 * prompt, the mini player, back and exit, and the tab and theme settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both storage permissions are denied and granted together, and the result arrays below follow
     * this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HostMedia.install(HostMedia.copyTestAudio(tmp.newFolder("music")));
    }

    /** Runs the app until the condition holds: the scan and the lists load on background threads. */
    private static void runUntil(BooleanSupplier condition) throws Exception {
        // Runs at most 300 rounds of 100 ms, 30 s of run time in all. It returns quietly if the
        // condition never holds, so callers assert afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            HostMedia.run(100);
    }

    /**
     * Counts the adapter items of the list with the given id; it throws a NullPointerException if
     * that view is not in the activity.
     */
    private static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Launches the app and waits until the songs list shows the three installed songs.
     */
    private static Activity launchWithLibrary() throws Exception {
        Activity activity = HostMedia.launch();
        runUntil(() -> rows(activity, R.id.rv_songs) == 3);
        return activity;
    }

    /**
     * Null when no dialog has been shown since the last reset. The cast fails if the latest dialog
     * is not a MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsSplashThenTabsWithTheLibrary() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to MainActivity, so the test starts the same screen the
        // launcher would.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // Only onCreate runs first, so the splash and loading indicator can be checked before the
        // rest of the lifecycle.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, launch).create();
        Activity activity = start.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_loading).getVisibility());

        // The ads stand-in reports no ad, so the splash ends at once; a pending ad would hold it for 7 s.
        start.start().postCreate(null).resume().visible();
        HostMedia.run(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());

        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Six tabs, with Songs at index 0 and Settings at index 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Songs", pager.getAdapter().getPageTitle(0));
        assertEquals("Settings", pager.getAdapter().getPageTitle(5));
        runUntil(() -> rows(activity, R.id.rv_songs) == 3);
        assertEquals(3, rows(activity, R.id.rv_songs));
    }

    @Test
    public void storagePermissionIsAskedAndGrantingLoadsTheLibrary() throws Exception {
        // Permissions are denied before launch so that the activity asks for them as it starts.
        shadowOf(app).denyPermissions(STORAGE);
        Activity activity = HostMedia.launch();
        // The request is kept so it can be compared by identity later: a different object after
        // the grant tap shows the permission was asked again.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionHelper.REQUEST_STORAGE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, rows(activity, R.id.rv_songs));

        // The result is delivered by hand because Robolectric does not answer the request. A
        // denial shows a toast and a snackbar with a grant action.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_STORAGE_PERMISSION, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        HostMedia.run(500);
        assertEquals(app.getString(R.string.lbl_alert_storage_permission_denied), ShadowToast.getTextOfLatestToast());
        Button grant = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.lbl_grant), grant.getText().toString());

        grant.performClick();
        HostMedia.run(500);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Granting in the shadow application first makes later permission checks pass, so the
        // granted result can load the library.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_STORAGE_PERMISSION, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        runUntil(() -> rows(activity, R.id.rv_songs) == 3);
        assertEquals(3, rows(activity, R.id.rv_songs));
    }

    @Test
    public void proPromptOnThirdLaunchAndEveryFifth() throws Exception {
        // The prompt only concerns the non-pro build, so this precondition guards the loop.
        assertFalse(AppConfig.isProVersion);
        for (int launch = 1; launch <= 5; launch++) {
            // Resetting before each launch keeps a prompt from an earlier launch from being
            // counted.
            ShadowDialog.reset();
            Activity activity = HostMedia.launch();
            MaterialDialog prompt = latestDialog();
            boolean shown = prompt != null && prompt.isShowing();
            // Across launches 1 to 5 the prompt shows on 3 and 5 only. Its negative button
            // dismisses it.
            assertEquals("launch " + launch, launch == 3 || launch == 5, shown);
            if (shown) {
                assertEquals(app.getString(R.string.lbl_get_full_version), prompt.getTitleView().getText().toString());
                prompt.getActionButton(DialogAction.NEGATIVE).performClick();
            }
            // Finishing each launch keeps the five activities from piling up.
            activity.finish();
        }
    }

    @Test
    public void miniPlayerFollowsTheSongAndOpensThePlayer() throws Exception {
        Activity activity = launchWithLibrary();
        // The mini player is the first child of the player controls frame.
        PlayerSongView mini = (PlayerSongView) ((ViewGroup) activity.findViewById(R.id.fr_player_controls)).getChildAt(0);
        TextView title = mini.findViewById(R.id.tv_mini_player_title);

        ((RecyclerView) activity.findViewById(R.id.rv_songs)).findViewHolderForAdapterPosition(0).itemView.performClick();
        HostMedia.run(300);
        assertEquals("Alpha Tone", title.getText().toString());
        assertEquals(app.getString(R.string.lbl_pause), ((Button) mini.findViewById(R.id.btn_mini_player_play)).getText().toString());
        mini.findViewById(R.id.btn_mini_player_next).performClick();
        HostMedia.run(300);
        assertEquals("Beta Tone", title.getText().toString());

        // The system drops the music service and binds it again: the mini player comes back and follows the song.
        ComponentName name = new ComponentName(app, MusicService.class);
        // Each bound connection is told of the disconnect, which hides the mini player. onBind of
        // the running service then yields a binder that reconnects them all.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) c.onServiceDisconnected(name);
        assertEquals(View.GONE, mini.getVisibility());
        IBinder binder = HostMedia.service(MusicService.class).onBind(new Intent(app, MusicService.class));
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) c.onServiceConnected(name, binder);
        assertEquals(View.VISIBLE, mini.getVisibility());
        mini.findViewById(R.id.btn_mini_player_next).performClick();
        HostMedia.run(300);
        assertEquals("Gamma Tone", title.getText().toString());

        // A tap on the mini player starts PlayerActivity.
        mini.performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesInnerScreenThenConfirmsExit() throws Exception {
        Activity activity = launchWithLibrary();
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Tab 2 holds the albums list; the test songs make two albums.
        pager.setCurrentItem(2);
        runUntil(() -> rows(activity, R.id.rv_albums) == 2);
        ((RecyclerView) activity.findViewById(R.id.rv_albums)).findViewHolderForAdapterPosition(0).itemView.performClick();
        HostMedia.run(500);
        Fragment albums = ((MainPagerAdapter) pager.getAdapter()).getFragment(2);
        // Opening an album adds one entry to the tab fragment's child back stack.
        assertEquals(1, albums.getChildFragmentManager().getBackStackEntryCount());

        // The first back pops that entry and shows no dialog.
        activity.onBackPressed();
        HostMedia.run(500);
        assertEquals(0, albums.getChildFragmentManager().getBackStackEntryCount());
        assertNull(ShadowDialog.getLatestDialog());

        // With nothing left to pop, back opens the exit dialog and the activity does not finish
        // yet.
        activity.onBackPressed();
        HostMedia.run(500);
        MaterialDialog exit = latestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        ((CheckBox) exit.findViewById(R.id.cb_exit_dont_ask)).setChecked(true);
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        // "Don't ask again": the next start ends at the first back, without the dialog.
        ShadowDialog.reset();
        Activity next = HostMedia.launch();
        next.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(next.isFinishing());
    }

    @Test
    public void hidingTabsRebuildsThePagerAndThemeRepaints() throws Exception {
        Activity activity = HostMedia.launch();
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // Tab 5 is Settings.
        pager.setCurrentItem(5);
        HostMedia.run(500);
        activity.findViewById(R.id.ll_settings_hiden_tabs).performClick();
        MaterialDialog tabs = latestDialog();
        // Indices 0, 1, 3, 4 and 5 are kept, dropping the tab at 2. The pager then has 5 tabs and
        // the next one, Artists, moves into index 2.
        tabs.setSelectedIndices(new Integer[]{0, 1, 3, 4, 5});
        tabs.getActionButton(DialogAction.POSITIVE).performClick();
        HostMedia.run(500);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Artists", pager.getAdapter().getPageTitle(2));
        // the tabs kept get their views anew, and their lists load again
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_songs)).isRefreshing());

        activity.findViewById(R.id.ll_settings_change_theme).performClick();
        Intent themes = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeThemeActivity.class.getName(), themes.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ChangeThemeActivity.class, themes).setup().get();
        // Picks a theme other than the current one, so that the repaint is a real change: 1 when
        // the current index is 0, otherwise 0.
        int other = ThemeManager.getInstance().getCurrentThemeIndex() == 0 ? 1 : 0;
        ((ViewGroup) chooser.findViewById(R.id.ll_themes)).getChildAt(other).performClick();
        HostMedia.run(300);
        ThemeColors theme = ThemeManager.getInstance().getThemes().get(other);
        // The main screen's gradient now holds the chosen theme's primary and accent colours,
        // without main being resumed.
        assertArrayEquals(new int[]{app.getColor(theme.primaryColor), app.getColor(theme.accentColor)},
                ((GradientDrawable) activity.findViewById(R.id.main_screen).getBackground()).getColors());
    }
}

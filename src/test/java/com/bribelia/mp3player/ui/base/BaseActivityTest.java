package com.bribelia.mp3player.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.actions.SongOperation;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.editor.RingtoneEditActivity;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.settings.SettingsFragment;
import com.bribelia.mp3player.ui.settings.SettingsManager;
import com.bribelia.mp3player.ui.songs.SongsFragment;
import com.bribelia.mp3player.ui.theme.ChangeThemeActivity;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;

    @Before
    public void setUp() throws Exception {
        music = HostMedia.copyTestAudio(tmp.newFolder("sdcard", "Music"));
        HostMedia.install(music);
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static void assertThemed(Context context, View view, ThemeColors theme) {
        int[] colors = ((GradientDrawable) view.getBackground()).getColors();
        assertEquals(context.getColor(theme.primaryColor), colors[0]);
        assertEquals(context.getColor(theme.accentColor), colors[1]);
    }

    @Test
    public void screensTakeTheChosenThemeAndRepaintWhenItChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        HostMedia.run(10000);
        MainActivity main = controller.get();
        View songs = fragment(main, SongsFragment.class).getView();
        ThemeColors first = ThemeManager.getInstance().getThemes().get(0);
        assertThemed(main, main.findViewById(R.id.main_screen), first);
        assertThemed(main, songs, first);
        assertEquals(main.getColor(first.accentColor), main.getWindow().getStatusBarColor());

        // Settings, "Change theme": the theme screen opens in the current theme, toolbar included.
        fragment(main, SettingsFragment.class).getView().findViewById(R.id.ll_settings_change_theme).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity themes = Robolectric.buildActivity(ChangeThemeActivity.class, intent).setup().get();
        assertThemed(themes, themes.findViewById(R.id.ll_change_theme_root), first);
        assertThemed(themes, themes.findViewById(R.id.toolbar), first);

        ((LinearLayout) themes.findViewById(R.id.ll_themes)).getChildAt(2).performClick();
        HostMedia.run(100);
        assertTrue(themes.isFinishing());
        ThemeColors third = ThemeManager.getInstance().getThemes().get(2);
        assertThemed(main, main.findViewById(R.id.main_screen), third);
        assertEquals(main.getColor(third.accentColor), main.getWindow().getStatusBarColor());
        controller.pause().resume(); // back from the theme screen
        assertThemed(main, songs, third);
    }

    @Test
    public void theLanguageSetInTheSettingsAppliesToEveryScreen() throws Exception {
        Locale before = Locale.getDefault();
        SettingsManager.setLanguage(RuntimeEnvironment.getApplication(), "pt-BR");
        try {
            Activity main = HostMedia.launch();
            Locale chosen = new Locale("pt", "BR");
            assertEquals(chosen, main.getResources().getConfiguration().getLocales().get(0));
            assertEquals(chosen, fragment(main, SongsFragment.class).getResources().getConfiguration().getLocales().get(0));
            Activity themes = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
            assertEquals(chosen, themes.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void dialogsShowAndHideAndATapOutsideTheFieldHidesTheKeyboard() throws Exception {
        BaseActivity main = (BaseActivity) HostMedia.launch();
        SongsFragment songs = fragment(main, SongsFragment.class);
        songs.showMessage("Scanning");
        MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        songs.showMessage("Scanning alpha_tone.mp3");
        assertSame(message, ShadowDialog.getLatestDialog());
        assertEquals("Scanning alpha_tone.mp3", message.getContentView().getText().toString());
        songs.hideMessage();
        assertFalse(message.isShowing());

        main.showProgressDialog("Please wait");
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        main.hideProgress();
        assertFalse(progress.isShowing());

        // The ringtone cutter: the name field has the focus and the keyboard; a tap on it keeps
        // the keyboard, a tap elsewhere hides it.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(new File(music, HostMedia.TEST_AUDIO[0]).getPath()));
        Activity cutter = Robolectric.buildActivity(RingtoneEditActivity.class, edit).setup().get();
        HostMedia.run(100);
        EditText name = cutter.findViewById(R.id.et_ringtone_name);
        name.requestFocus();
        shadowOf(cutter).setCurrentFocus(name); // Robolectric keeps the activity's focus apart from the window's
        InputMethodManager keyboard = (InputMethodManager) cutter.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(name, 0);
        int[] at = new int[2];
        name.getLocationOnScreen(at);
        cutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        cutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + name.getHeight() + 200, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** The host's storage has a second volume (an SD card) at the temporary folder's "sdcard". */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class SdCardContext extends ShadowContextImpl {
        static File sdCard;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(sdCard, "Android/data/files")};
        }
    }

    private static final Uri SD_CARD_TREE = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");

    private static Song song(String file) {
        for (Song song : DataManager.getInstance().getDbHelper().getSongList())
            if (song.data.endsWith(file)) return song;
        throw new AssertionError(file);
    }

    private static ShadowActivity.IntentForResult storageRequest(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(1006, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        return request;
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void aRenameOnTheSdCardRunsAgainOnceTheUserGrantsAccess() throws Exception {
        SdCardContext.sdCard = music.getParentFile();
        Activity main = HostMedia.launch();
        PlaybackController.renameSong(main, song(HostMedia.TEST_AUDIO[1]));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Renamed");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult request = storageRequest(main);
        assertTrue(new File(music, HostMedia.TEST_AUDIO[1]).exists());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(SD_CARD_TREE));
        HostMedia.run(500);
        assertFalse(new File(music, HostMedia.TEST_AUDIO[1]).exists());
        assertTrue(new File(music, "Renamed.mp3").exists());
        assertEquals(main.getString(R.string.msg_rename_song_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = SdCardContext.class)
    public void aRefusedGrantShowsTheFailureOfThePendingOperation() throws Exception {
        SdCardContext.sdCard = music.getParentFile();
        BaseActivity main = (BaseActivity) HostMedia.launch();
        Song song = song(HostMedia.TEST_AUDIO[0]);
        Object[][] cases = {
                {SongOperation.OperationType.DELETE, R.string.msg_delete_song_failed},
                {SongOperation.OperationType.RENAME, R.string.msg_rename_song_failed},
                {SongOperation.OperationType.EDITAG, R.string.edit_tag_fail}};
        for (Object[] c : cases) {
            main.performOperation(new SongOperation((SongOperation.OperationType) c[0], song, "x", "y"));
            shadowOf(main).receiveResult(storageRequest(main).intent, Activity.RESULT_CANCELED, null);
            assertEquals(main.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(new File(music, HostMedia.TEST_AUDIO[0]).exists());
    }
}

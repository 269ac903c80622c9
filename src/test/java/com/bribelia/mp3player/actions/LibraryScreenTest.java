/*
 * Base for the screen tests. Before each test it lays out a library of two folders, installs it as
 * the device's media, launches the app and waits until the Songs list shows a row. Subclasses then
 * drive the UI as a chain: a row is found by its text, its more button opens a popup, a popup item
 * may open a dialog, and the dialog is answered. Results are read back through the database, the
 * file tags and the list texts. Every helper relies on the fields that startApp sets, so startApp
 * must run first.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.music.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app on copies of the test MP3s (lib/Songs: alpha, beta; lib/Other: gamma), used as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row of the lists on the screen
public abstract class LibraryScreenTest {
    /**
     * Ids of the Songs tab's list and of each song row's more button, shared by the subclasses.
     */
    protected static final int SONGS = R.id.rv_songs, SONG_MORE = R.id.ib_item_song_more;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * lib is the library root. alpha and beta stay in lib/Songs, and gamma is moved to lib/Other,
     * so the library has two folders.
     */
    protected File lib, alpha, beta, gamma;
    protected Activity main;

    @Before
    public void startApp() throws Exception {
        lib = tmp.newFolder("lib");
        // copyTestAudio puts all three MP3s into lib/Songs; the steps below move gamma out.
        HostMedia.copyTestAudio(new File(lib, "Songs"));
        alpha = new File(lib, "Songs/alpha_tone.mp3");
        beta = new File(lib, "Songs/beta_tone.mp3");
        gamma = new File(lib, "Other/gamma_tone.mp3");
        // renameTo cannot move a file into a folder that does not exist, so Other is created
        // first.
        gamma.getParentFile().mkdirs();
        new File(lib, "Songs/gamma_tone.mp3").renameTo(gamma);
        HostMedia.install(lib);
        AppPrefs.setAlbumGridMode(RuntimeEnvironment.getApplication(), false); // list rows have the menu
        main = HostMedia.launch();
        // Waiting for a row means the Songs list is filled before any test begins; row throws if
        // the row never appears.
        row(SONGS, "Gamma Tone");
    }

    /** The row of the list that shows the text, once the list shows it. */
    protected View row(Activity activity, int list, String text) throws Exception {
        // A one-element array lets the lambda store the row it finds. When several children match,
        // the last one wins.
        View[] row = new View[1];
        // runUntil checks this condition again while the app runs, so a list that fills later, or
        // that is not inflated yet (rv is null), is waited for.
        HostMedia.runUntil(() -> {
            RecyclerView rv = activity.findViewById(list);
            for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) row[0] = rv.getChildAt(i);
            }
            return row[0] != null;
        });
        // Covers the case where runUntil stops without a match, so the failure names the missing
        // text instead of showing up later as a null view.
        if (row[0] == null) throw new AssertionError("No row shows " + text);
        return row[0];
    }

    protected View row(int list, String text) throws Exception {
        return row(main, list, text);
    }

    protected View menu(int list, String text, int more) throws Exception {
        row(list, text).findViewById(more).performClick();
        // Robolectric's application shadow returns the latest popup, which is the menu just opened
        // only if no other popup has appeared since.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the item of the row's menu; returns the latest dialog, which the item may have opened. */
    protected MaterialDialog tap(int list, String text, int more, int item) throws Exception {
        menu(list, text, more).findViewById(item).performClick();
        // Gives the chosen action 300 ms to run. An item that opens no dialog returns whichever
        // dialog was latest before.
        HostMedia.run(300);
        return dialog();
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void answer(MaterialDialog dialog, String input) throws Exception {
        // A null input confirms without typing, as for delete confirmations.
        if (input != null) dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // This wait is longer than tap's, so the confirmed action and the list refresh can finish
        // before the assertions.
        HostMedia.run(1500);
    }

    protected void tab(int position) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(position, false);
        HostMedia.run(1000);
    }

    /**
     * Collects the text of the given view from each row currently attached to the list, skipping
     * rows that lack that view. Rows not laid out are missing, which the h1000dp qualifier is
     * there to prevent.
     */
    protected List<String> texts(int list, int view) {
        List<String> texts = new ArrayList<>();
        RecyclerView rv = main.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(view);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    protected static GreenDAOHelper db() {
        return DataManager.getInstance().getDbHelper();
    }

    protected static Playlist savePlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(name);
        db().savePlayList(playlist);
        return playlist;
    }

    protected static Uri mediaUri(File file) {
        // Builds the MediaStore audio content URI from the song's stored cursorId; share and
        // ringtone results are compared with it.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db().getSongByPath(file.getPath()).cursorId);
    }

    protected static Tag tags(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

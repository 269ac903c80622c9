package com.bribelia.mp3player.ui.editor;

import android.app.Activity;
import android.media.RingtoneManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.actions.LibraryScreenTest;
import com.bribelia.mp3player.music.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RingtoneEditActivityTest extends LibraryScreenTest {

    @Test
    public void cutRingtoneFromSongMenuSaveAndSetIt() throws Exception {
        tap(SONGS, "Gamma Tone", SONG_MORE, R.id.pw_make_ringtone);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, request.requestCode);
        RingtoneEditActivity cutter = Robolectric.buildActivity(RingtoneEditActivity.class, request.intent).setup().get();

        ((SeekBar) cutter.findViewById(R.id.sb_ringtone_start)).setProgress(500);
        ((SeekBar) cutter.findViewById(R.id.sb_ringtone_end)).setProgress(1500);
        TextView play = cutter.findViewById(R.id.btn_ringtone_play);
        play.performClick();
        assertEquals(string(R.string.lbl_stop), play.getText().toString());
        HostMedia.run(1100);
        assertEquals(string(R.string.lbl_play), play.getText().toString());

        cutter.findViewById(R.id.btn_ringtone_save).performClick();
        assertTrue(await(cutter::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        File cut = new File(gamma.getParentFile(), "gamma_tone_cut.mp3");
        assertEquals(1008, HostMedia.durationMs(cut)); // the 14 frames of 72 ms that start in 0.5-1.5 s

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        tap(SONGS, "gamma_tone_cut", SONG_MORE, R.id.pw_set_as_ringtone);
        assertEquals(mediaUri(cut), RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
    }
}

/*
 * onCreate reads the whole song into memory and has RingtoneSupport.readFrames list its frames,
 * and the last frame's end time sets the range of both seek bars in milliseconds. The bar listener
 * keeps start at or before end and stops any preview. togglePreview plays through a MediaPlayer
 * and posts a timed stop on the handler, which stopPreview cancels. save copies the chosen frames'
 * bytes out of the in-memory audio, titles the new file and starts a scan; onScanFinished then
 * returns RESULT_OK and closes the screen.
 */
package com.bribelia.mp3player.ui.editor;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.utility.DebugLog;
import com.bribelia.mp3player.actions.MediaScanner;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.observer.ObserverService;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ringtone cutter, started with ACTION_EDIT and a song's path: the user picks a start and an
 * end, hears that part, and saves it beside the song as a new MP3 made of the whole frames between
 * the two times. The library is scanned again before the result goes back, so the new file is
 * listed and can be set as the ringtone.
 */
public class RingtoneEditActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, MediaScanner.ScanListener {

    private String path;
    /**
     * save copies frame bytes straight out of this array, so it must stay the exact bytes that
     * frames was parsed from.
     */
    private byte[] audio;
    /**
     * Each entry is {offset, length, start, end} from readFrames, times in microseconds, in file
     * order.
     */
    private List<long[]> frames;
    private SeekBar sbStart, sbEnd;
    private TextView tvStart, tvEnd;
    private EditText etName;
    private Button btnPlay, btnSave;
    /**
     * Non-null only while a preview plays; togglePreview uses this to choose between starting and
     * stopping.
     */
    private MediaPlayer player;
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks in stopPreview can cancel the timed stop that
     * togglePreview posted.
     */
    private final Runnable stopPreview = this::stopPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        sbStart = findViewById(R.id.sb_ringtone_start);
        sbEnd = findViewById(R.id.sb_ringtone_end);
        tvStart = findViewById(R.id.tv_ringtone_start);
        tvEnd = findViewById(R.id.tv_ringtone_end);
        etName = findViewById(R.id.et_ringtone_name);
        btnPlay = findViewById(R.id.btn_ringtone_play);
        btnSave = findViewById(R.id.btn_ringtone_save);

        Uri uri = getIntent().getData();
        // A file URI becomes its plain path; any other URI is kept as its full string.
        path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        File file = new File(path);
        try {
            audio = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(audio);
            in.close();
        } catch (IOException e) {
            DebugLog.loge(e);
            // A failed read leaves an empty array, which yields no frames, so the screen closes
            // just below.
            audio = new byte[0];
        }
        frames = RingtoneSupport.readFrames(audio);
        if (frames.isEmpty()) {
            AppUtils.showToast(this, R.string.msg_not_support_edit_audio_file);
            finish();
            return;
        }
        // The last frame's end in microseconds becomes milliseconds, the unit of both bars.
        // Example: 7,000 frames of 1152 samples at 44100 Hz end at 182,857,143 microseconds,
        // giving 182857.
        int durationMs = (int) (frames.get(frames.size() - 1)[3] / 1000);
        ((TextView) findViewById(R.id.tv_ringtone_file)).setText(file.getName());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "song.mp3" becomes "song_cut"; a name without a dot, or with its only dot first, is kept
        // whole before the suffix.
        etName.setText((dot > 0 ? name.substring(0, dot) : name) + "_cut");
        sbStart.setMax(durationMs);
        sbEnd.setMax(durationMs);
        // The start bar stays at 0, so the whole song is selected at first.
        sbEnd.setProgress(durationMs);
        sbStart.setOnSeekBarChangeListener(this);
        sbEnd.setOnSeekBarChangeListener(this);
        btnPlay.setOnClickListener(v -> togglePreview());
        btnSave.setOnClickListener(v -> save());
        showTimes();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end: moving one past the other moves both.
        if (seekBar == sbStart && progress > sbEnd.getProgress()) {
            // setProgress calls back into this method for the other bar, whose check then fails,
            // so the bounce stops after one step.
            sbEnd.setProgress(progress);
        } else if (seekBar == sbEnd && progress < sbStart.getProgress()) {
            sbStart.setProgress(progress);
        }
        // Any move stops a running preview, since its scheduled stop was timed for the old marks.
        stopPreview();
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showTimes() {
        tvStart.setText(getString(R.string.lbl_ringtone_start, formatTime(sbStart.getProgress())));
        tvEnd.setText(getString(R.string.lbl_ringtone_end, formatTime(sbEnd.getProgress())));
    }

    private static String formatTime(int ms) {
        // Minutes, seconds and tenths: 75,340 ms gives "1:15.3".
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    /**
     * Plays the song from the start to the end mark, or stops a preview that is playing.
     */
    private void togglePreview() {
        if (player != null) {
            stopPreview();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            // seekTo takes milliseconds, the same unit as the bar values.
            player.seekTo(sbStart.getProgress());
            player.start();
        } catch (Exception e) {
            DebugLog.loge(e);
            // Releases the half-set-up player so the next tap starts again instead of being taken
            // as a stop.
            stopPreview();
            AppUtils.showToast(this, R.string.msg_ringtone_play_failed);
            return;
        }
        // Stops after the marked length: a start of 10,000 and an end of 40,000 stop playback 30
        // seconds later.
        handler.postDelayed(stopPreview, sbEnd.getProgress() - sbStart.getProgress());
        btnPlay.setText(R.string.lbl_stop);
    }

    private void stopPreview() {
        handler.removeCallbacks(stopPreview);
        if (player != null) {
            player.release();
            player = null;
        }
        btnPlay.setText(R.string.lbl_play);
    }

    /**
     * Writes the frames that start between the two marks to a new file beside the song, titles it
     * with the given name and scans the library again.
     */
    private void save() {
        String name = etName.getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showToast(this, R.string.msg_ringtone_name_empty);
            return;
        }
        // Bar values in milliseconds become microseconds to match the frame times.
        long startUs = sbStart.getProgress() * 1000L, endUs = sbEnd.getProgress() * 1000L;
        List<long[]> cut = new ArrayList<>();
        for (long[] frame : frames) {
            // A frame is kept by its start time only, so the last one can run past the end mark:
            // with frames of about 26,122 microseconds and the end at 1,000,000, the frame
            // starting at 992,653 is kept and ends at 1,018,776.
            if (frame[2] >= startUs && frame[2] < endUs) cut.add(frame);
        }
        // A start equal to the end, or both marks between two frame starts, selects nothing.
        if (cut.isEmpty()) {
            AppUtils.showToast(this, R.string.msg_ringtone_empty_range);
            return;
        }
        stopPreview();
        File folder = new File(path).getParentFile();
        // Characters such as slashes, colons and quotes become underscores in the file name only;
        // the title tag keeps the name as typed.
        String fileName = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        File out = new File(folder, fileName + ".mp3");
        // Never overwrites: with "song_cut.mp3" taken it tries "song_cut 2.mp3", then 3, and so
        // on.
        for (int i = 2; out.exists(); i++) {
            out = new File(folder, fileName + " " + i + ".mp3");
        }
        ObserverService.untrack(this, out.getAbsolutePath());
        try {
            FileOutputStream stream = new FileOutputStream(out);
            for (long[] frame : cut) {
                // Only frame bytes are copied, so the source's ID3 tag and info frame are left
                // behind and the new file has no tag until the step below.
                stream.write(audio, (int) frame[0], (int) frame[1]);
            }
            stream.close();
        } catch (IOException e) {
            DebugLog.loge(e);
            // Removes a partly written file so a failed save leaves nothing beside the song.
            out.delete();
            AppUtils.showToast(this, R.string.msg_ringtone_save_failed);
            return;
        }
        try {
            TagOptionSingleton.getInstance().setAndroid(true);
            AudioFile audioFile = AudioFileIO.read(out);
            // The cut holds no tag, so a default one is created here and titled with the trimmed
            // name.
            audioFile.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, name);
            audioFile.commit();
        } catch (Exception e) {
            // The cut plays without a title tag too; the library then shows its file name.
            DebugLog.loge(e);
        }
        // Blocks a second save while the scan runs; the screen only closes in onScanFinished.
        btnSave.setEnabled(false);
        MediaStoreNotifier.scanFile(this, out.getAbsolutePath());
        // This activity is the scan's listener, so the scan's end arrives in onScanFinished.
        new MediaScanner(this, this).startScan();
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onFileScanned(String filePath) {
    }

    @Override
    public void onScanFinished(List<Song> listFiles) {
        AppUtils.showToast(this, R.string.msg_ringtone_saved);
        // The caller gets RESULT_OK only after a save and scan; leaving by back gives the default
        // canceled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timed stop and frees the player so neither outlives the screen.
        if (btnPlay != null) stopPreview();
        super.onDestroy();
    }
}

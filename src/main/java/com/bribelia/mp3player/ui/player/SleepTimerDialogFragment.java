/*
 * Runs a sleep timer of 0 to 120 minutes, picked on a seek bar that a switch shows or hides.
 * Releasing the bar on a non-zero value does three things: it stores an end time through
 * TimerCallback, sets a wakeup alarm that sends a quit action to MusicService, and starts a
 * one-second Handler loop that counts the bar and text down. Touching the bar, turning the switch
 * off or releasing at zero sets the end time to 0 and cancels the alarm. onStop stops the loop and
 * onStart rebuilds it from the callback's end time, so the callback holds the timer state between
 * visits.
 */
package com.bribelia.mp3player.ui.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.Locale;

public class SleepTimerDialogFragment extends DialogFragment {
    private TimerCallback listener;
    private SeekBar timerSeekBar;

    private TextView durationText;
    /**
     * Posts tickRunnable; the no-argument constructor ties it to the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Keeps this instance, including listener and the countdown fields, across activity
     * recreation; onDestroyView checks this flag.
     */
    public SleepTimerDialogFragment() {
        setRetainInstance(true);
    }

    public void setListener(TimerCallback listener) {
        this.listener = listener;
    }

    /**
     * Wraps the value in HTML bold between the two string resources; the null check covers calls
     * made before onCreateDialog has found the view.
     */
    private void setDurationText(String text) {
        if (durationText != null) {
            durationText.setText(Html.fromHtml(getString(R.string.duration_enable) + " <b>" + text + "</b> " + getString(R.string.minute)));
            durationText.setSelected(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_stop_timer, null);
        applyBackground(dialogLayout);
        timerSeekBar = dialogLayout.findViewById(R.id.sb_timer);
        timerSeekBar.getThumb().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.green_common), PorterDuff.Mode.SRC_IN);
        // The seek bar's progress is read as whole minutes everywhere else, so this caps the timer
        // at 120 minutes.
        timerSeekBar.setMax(120);
        durationText = dialogLayout.findViewById(R.id.tv_timer);

        RelativeLayout rl_timer = dialogLayout.findViewById(R.id.rl_timer);
        SwitchCompat sw_duration = dialogLayout.findViewById(R.id.sw_duration);
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Extra top margin for the switch on API 17 and below
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sw_duration.getLayoutParams();
            // setMargins takes pixels, so the extra 150 is not scaled by screen density.
            params.setMargins(params.leftMargin, params.topMargin + 150, params.rightMargin, params.bottomMargin);
            sw_duration.requestLayout();
        }
        sw_duration.getThumbDrawable().setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);

        sw_duration.setOnCheckedChangeListener((buttonView, isChecked) -> onTimerSwitchChanged(rl_timer, buttonView, isChecked));
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is shown with the default_position text instead of the number 0.
                if (progress == 0) {
                    setDurationText(getString(R.string.default_position));
                } else {
                    setDurationText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Any touch fully tears down the running timer: end time 0, alarm cancelled, loop
                // stopped. A new timer exists only after release.
                if (listener != null) {
                    listener.setEndTime(0L);
                }
                updateAlarm(false);
                cancelTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Zero on release means no timer; the loop was already cancelled when the touch
                // began.
                if (progress == 0) {
                    if (listener != null) {
                        listener.setEndTime(0L);
                    }
                    updateAlarm(false);
                } else {
                    if (listener != null) {
                        listener.setEndTime(computeEndTime(progress));
                    }
                    updateAlarm(true);
                    // Minutes to milliseconds, e.g. 30 gives 1,800,000; the largest value, 120,
                    // gives 7,200,000, which fits in an int.
                    startTimer(progress * 60 * 1000);
                }
                setDurationText(String.valueOf(progress));
            }
        });

        // customView's false argument means the layout is not wrapped in a scroll view.
        return new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).customView(dialogLayout, false).build();
    }

    /**
     * Turning the switch on only shows the bar at 0 and starts no timer; turning it off does the
     * same teardown as a touch on the bar.
     */
    private void onTimerSwitchChanged(RelativeLayout rl_timer, CompoundButton buttonView, boolean isChecked) {
        setDurationText(getString(R.string.default_position));
        if (isChecked) {
            rl_timer.setVisibility(View.VISIBLE);
            timerSeekBar.setProgress(0);
        } else {
            if (listener != null) {
                listener.setEndTime(0L);
            }
            updateAlarm(false);
            rl_timer.setVisibility(View.GONE);
            cancelTimer();
        }
    }

    /**
     * The end time is on the SystemClock.elapsedRealtime() clock, and 0 means no timer;
     * getRemainingMillis reads it back.
     */
    public interface TimerCallback {
        void setEndTime(long endTimeInMillis);
        long getEndTime();
    }

    /**
     * e.g. 15 minutes at an elapsed time of 1,000,000 gives 1,900,000.
     */
    private long computeEndTime(int timeInMinutes) {
        return SystemClock.elapsedRealtime() + timeInMinutes * 60 * 1000;
    }

    /**
     * Countdown state, meaningful only while timerRunning is true.
     */
    long remainingMillis = 0;
    boolean timerRunning = false;

    /**
     * Subtracts a second before it draws, so the first tick, which is posted with no delay, shows
     * one second less. Starting from 600,000 it shows 09:59 with progress 9. It reposts itself
     * until the value reaches 0 or below.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remainingMillis -= 1000;
            timerSeekBar.setProgress((int) (remainingMillis / 60000));
            // Must follow setProgress, because setProgress can fire onProgressChanged, which
            // writes the minute-only text that this line replaces.
            setDurationText(formatTime(remainingMillis));
            if (remainingMillis <= 0) {
                setDurationText(getString(R.string.default_position));
                // The bar already reads 0 here, so the text and the bar both show no timer.
                timerRunning = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Does not remove a tick that is already posted. When called from onStopTrackingTouch,
     * cancelTimer has already run in onStartTrackingTouch.
     */
    private void startTimer(long millis) {
        remainingMillis = millis;
        timerRunning = true;
        handler.post(tickRunnable);
    }

    /**
     * Does nothing when no loop is running, so it is fine to call it on every teardown path.
     */
    private void cancelTimer() {
        if (timerRunning) {
            handler.removeCallbacks(tickRunnable);
            this.timerRunning = false;
            remainingMillis = 0;
        }
    }

    /**
     * Rebuilds the countdown from the stored end time each time the fragment starts, because onStop()
     * stops the loop while the dialog is hidden.
     */
    private void restoreTimer() {
        // e.g. 754,000 ms left sets progress 12 (the minutes are floored) and shows 12:34.
        long millis = getRemainingMillis();
        timerSeekBar.setProgress((int) millis / 60000);
        setDurationText(formatTime(millis));
        if (millis > 0) {
            startTimer(millis);
        }
    }

    private String formatTime(long millis) {
        // Minutes do not roll over into hours, so 120 minutes shows as 120:00.
        long minutes = millis / 60000;
        long seconds = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns 0 when there is no listener, when no end time is set (0 or less) and when the end
     * time has passed.
     */
    private long getRemainingMillis() {
        long endTime = (listener == null) ? 0L : listener.getEndTime();
        if (endTime <= 0L) {
            return 0L;
        }
        long remainMillis = endTime - SystemClock.elapsedRealtime();
        if (remainMillis <= 0L) {
            return 0L;
        }
        return remainMillis;
    }

    @Override
    public void onStart() {
        super.onStart();
        restoreTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Clears the dismiss message when the instance is retained (setRetainInstance(true) in the constructor),
        // so the dialog does not dismiss itself on recreation.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Cancels any earlier quit alarm first; FLAG_NO_CREATE returns null when none exists. The new
     * trigger time comes from the bar's progress on the same elapsed clock as computeEndTime, so
     * it matches the stored end time.
     */
    private void updateAlarm(boolean enable) {
        PendingIntent pending = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        }
        if (enable) {
            PendingIntent newPending = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
            long triggerTime = SystemClock.elapsedRealtime();
            int current = timerSeekBar.getProgress();
            triggerTime += (current * 60 * 1000);
            ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, newPending);
        }
    }

    private PendingIntent createPendingIntent(int flag) {
        // The same request code and intent each time make every call refer to one PendingIntent,
        // which is how the FLAG_NO_CREATE lookup finds the one set earlier.
        return PendingIntent.getService(getActivity(), 0, createQuitIntent(), flag);
    }

    private Intent createQuitIntent() {
        return new Intent(getActivity(), MusicService.class).setAction("com.tohsoft.music.mp3.mp3player.quitservice");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Paints a background in the current theme's secondary color with its dialog corner radius; a
     * null view is ignored.
     */
    protected void applyBackground(View dialogView) {
        if (dialogView != null) {
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            dialogView.setBackground(AppUtils.getBackgroundDrawable(getActivity(), colors.secondary_color, colors.corner_dialog_radius));
        }
    }
}

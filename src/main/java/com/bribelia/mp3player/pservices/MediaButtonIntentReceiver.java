/*
 * Turns media button key events into action intents that start MusicService as a foreground
 * service. Most keys map to an action on their first ACTION_DOWN. The headset hook counts taps
 * that fall within 600 ms of each other, and a Handler message, delayed until that window closes,
 * chooses play/pause, skip or rewind for one, two or three taps. A partial wake lock capped at ten
 * seconds keeps the device awake until the delayed message runs. The click count, last click time
 * and wake lock are static, so every instance and every direct caller of handleMediaButton shares
 * them.
 */
package com.bribelia.mp3player.pservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
  public static final String TAG = "MediaButtonIntentReceiver";
  /**
   * Created lazily by sendClickMessage and nulled once no click message is pending.
   */
  private static PowerManager.WakeLock wakeLock;
  private static int clickCount = 0;
  private static long lastClickTime;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (handleMediaButton(context, intent)) {
      // abortBroadcast is only valid for ordered broadcasts, and it stops lower-priority receivers
      // from handling the same button.
      if (isOrderedBroadcast()) {
        abortBroadcast();
      }
    }
  }

  /**
   * Returns true only when it consumed the first ACTION_DOWN of a known key; releases, repeats,
   * unknown keys and missing key events return false.
   */
  public static boolean handleMediaButton(Context context, Intent intent) {
    if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      if (event == null) {
        return false;
      }
      int keycode = event.getKeyCode();
      int action = event.getAction();
      long eventTime = event.getEventTime();
      String command = null;
      switch (keycode) {
        case KeyEvent.KEYCODE_MEDIA_STOP:
          command = "com.tohsoft.music.mp3.mp3player.stop";
          break;
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
          command = "com.tohsoft.music.mp3.mp3player.togglepause";
          break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
          command = "com.tohsoft.music.mp3.mp3player.skip";
          break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
          command = "com.tohsoft.music.mp3.mp3player.rewind";
          break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
          command = "com.tohsoft.music.mp3.mp3player.play";
          break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
          command = "com.tohsoft.music.mp3.mp3player.pause";
          break;
      }
      if (command != null) {
        if (action == KeyEvent.ACTION_DOWN) {
          if (event.getRepeatCount() == 0) {
            // Only consider the first event in a sequence, not the repeat events
            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
              // Taps at 0, 400 and 800 ms count 1, 2 and 3, while taps at 0 and 700 ms start a new
              // count at the second tap.
              if (eventTime - lastClickTime >= 600) {
                clickCount = 0;
              }

              clickCount += 1;
              // Dropping the pending message means only the latest count fires, so two quick taps
              // skip a track instead of toggling pause.
              clickHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
              Message msg =
                  clickHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, clickCount, 0,
                      context);
              // One or two taps wait out the 600 ms window in case another tap follows; a third
              // tap fires at once and resets the count, so arg1 never exceeds 3.
              long delay = clickCount < 3 ? 600 : 0;

              if (clickCount >= 3) {
                clickCount = 0;
              }
              lastClickTime = eventTime;
              sendClickMessage(context, msg, delay);
            }
            else {
              sendMediaAction(context, command);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  private static void sendMediaAction(final Context context,
      final String what) {
    Intent intent = new Intent(context, MusicService.class);
    intent.setAction(what);
    android.support.v4.content.ContextCompat.startForegroundService(context, intent);
  }

  private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

  @SuppressLint("HandlerLeak")
  private static Handler clickHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      String command = null;
      switch (msg.what) {
        case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
          switch (msg.arg1) {
            // arg1 is the tap count captured when the message was built: one tap toggles pause,
            // two skip and three rewind.
            case 1:
              command = "com.tohsoft.music.mp3.mp3player.togglepause";
              break;
            case 2:
              command = "com.tohsoft.music.mp3.mp3player.skip";
              break;
            case 3:
              command = "com.tohsoft.music.mp3.mp3player.rewind";
              break;
            default:
              break;
          }

          if (command != null) {
            sendMediaAction((Context) msg.obj, command);
          }
          break;
      }
      // Runs after any message, but releases only when no further click message is still waiting.
      releaseWakeLockIfIdle();
    }
  };

  @SuppressLint("InvalidWakeLockTag")
  private static void sendClickMessage(Context context, Message msg,
      final long delay) {
    if (wakeLock == null) {
      wakeLock =
          ((PowerManager) context.getApplicationContext().getSystemService(
              Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
              "Phonograph headset button");
      // Not reference counted, so one release frees the lock however many times it was acquired.
      wakeLock.setReferenceCounted(false);
    }

    // Make sure we don't indefinitely hold the wake lock under any circumstances
    wakeLock.acquire(10000);

    // The wake lock is acquired before the delayed message is queued, so the device cannot sleep
    // while it waits.
    clickHandler.sendMessageDelayed(msg, delay);
  }

  private static void releaseWakeLockIfIdle() {
    if (clickHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
      return;
    }
    if (wakeLock != null) {
      wakeLock.release();
      // Nulled so the next click builds a fresh lock.
      wakeLock = null;
    }
  }
}

/*
 * Whatever broadcast this receiver gets, it launches BindServiceActivity in a new task, and any
 * failure to start it is logged and swallowed.
 */
package com.bribelia.mp3player.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.bribelia.mp3player.ui.custom.BindServiceActivity;

public class StartupReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    try {
      Intent newIntent = new Intent(context, BindServiceActivity.class);
      // The new-task flag is needed because a receiver's context is not an activity.
      newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(newIntent);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }
}

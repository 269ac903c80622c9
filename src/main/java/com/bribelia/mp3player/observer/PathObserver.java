/*
 * Watches a single folder and turns file events into start intents for ObserverService.
 * ObserverService creates each observer and starts it, and onEvent runs on FileObserver's own
 * thread.
 */
package com.bribelia.mp3player.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.utility.DebugLog;

public class PathObserver extends FileObserver {
  /**
   * The watched folder; the path given to onEvent is relative to it.
   */
  String path;

  Context context;

  public PathObserver(Context context, String path) {
    super(path);
    this.path = path;
    this.context = context;
  }

  @Override public void onEvent(int event, String path) {
    Intent intent = new Intent(context.getApplicationContext(), ObserverService.class);

    // The mask drops flag bits such as the is-directory bit, so the switch matches on the event
    // type alone.
    switch (event & FileObserver.ALL_EVENTS) {
      case FileObserver.CREATE:
      case FileObserver.CLOSE_WRITE: {  // file created or written in folder
        DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
        intent.setAction("com.tohsoft.filemanager.add_path");
        // Joins the folder and the relative name, so "/sdcard/Music" and "a.mp3" become
        // "/sdcard/Music/a.mp3".
        intent.putExtra("path", this.path + "/" + path);
        android.support.v4.content.ContextCompat.startForegroundService(context, intent);
        break;
      }
      // Moves into and out of the folder are logged but cause no action.
      case FileObserver.MOVED_FROM: {
        DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
        break;
      }
      case FileObserver.MOVED_TO: {
        DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
        break;
      }
      case FileObserver.DELETE_SELF: {
        DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
        intent.setAction("com.tohsoft.filemanager.remove_path");
        // Sends this folder's own path, so the service stops and drops this observer once the
        // folder is deleted.
        intent.putExtra("path", this.path);
        android.support.v4.content.ContextCompat.startForegroundService(context, intent);
        break;
      }
    }
  }
}

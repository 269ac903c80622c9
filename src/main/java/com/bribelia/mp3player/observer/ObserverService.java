/*
 * A foreground Android service keeps a FileObserver on each storage folder and asks the media
 * scanner to index new media files. startWatchingAll walks the storage roots depth-first and
 * creates a PathObserver for each non-hidden valid folder. Events from those observers come back
 * as start intents with add_path or remove_path actions, and onStartCommand dispatches them. The
 * observers map and the observing flag are shared between the main thread and threads started by
 * addPathInBackground, so the methods that change them are synchronized. The static running flag
 * lets untrack send nothing when the service is not alive.
 */
package com.bribelia.mp3player.observer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.bribelia.mp3player.ui.settings.SettingsManager;
import com.bribelia.mp3player.utils.files.FileOperations;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {
  /**
   * Keyed by absolute folder path, one watcher per folder; stays null until the first successful
   * startWatchingAll.
   */
  private HashMap<String, FileObserver> observers;
  /**
   * True from a successful startWatchingAll until stopWatchingAll; it stops a second full walk and
   * makes addObserver fall back to one.
   */
  private boolean observing = false;
  /**
   * Synchronized because untrack intents add entries on the main thread while addObserver reads
   * the list on background threads.
   */
  private List<String> untrackedPaths = Collections.synchronizedList(new ArrayList<>());
  /**
   * Any path containing this has a hidden component somewhere, so
   * "/storage/emulated/0/.thumbnails/x" is skipped along with the rest of that subtree.
   */
  String hiddenMarker = "/.";
  /**
   * A fixed id, so repeated startForeground calls reuse one notification.
   */
  private int notificationId = 112233;
  private Notification notification = null;
  /** Set while the watcher runs, so the app's own writes can tell it to skip their files. */
  private static boolean running;

  /**
   * The app calls this before it writes a file of its own: the watcher, if it runs, then leaves
   * that file, half written while the write goes on, to the writer's own scan.
   */
  public static void untrack(Context context, String path) {
    // When the service is not running nothing is sent, so untrack never starts the service by
    // itself.
    if (running) {
      context.startService(new Intent(context, ObserverService.class)
          .setAction("com.tohsoft.filemanager.untrack_path").putExtra("path", path));
    }
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(SettingsManager.wrapContext(base));
  }

  @Override public IBinder onBind(Intent intent) {
    // Returns null, so the service cannot be bound and is driven only by start intents.
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    running = true;
    startForegroundNotification();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // Repeated on every command because PathObserver launches this service with
    // startForegroundService, which on Android O and later needs a startForeground call soon after
    // each start.
    startForegroundNotification();
    String action;
    // The system passes a null intent when it restarts a START_STICKY service, so watching resumes
    // as if start_observe had been sent.
    if (intent == null) {
      action = "com.tohsoft.filemanager.start_observe";
    }
    else {
      action = intent.getAction();
    }

    if ("com.tohsoft.filemanager.start_observe".equals(action)) {
      startWatchingAll();
    }
    else if ("com.tohsoft.filemanager.stop_observe".equals(action)) {
      stopWatchingAll();
    }
    else if ("com.tohsoft.filemanager.add_path".equals(action)) {
      // Runs on a new thread because addObserver may walk the whole storage tree or trigger a
      // media scan.
      addPathInBackground(intent.getStringExtra("path"));
    }
    else if ("com.tohsoft.filemanager.remove_path".equals(action)) {
      removeObserver(intent.getStringExtra("path"));
    }
    else if ("com.tohsoft.filemanager.untrack_path".equals(action)) {
      untrackPath(intent.getStringExtra("path"));
    }
    else if ("com.tohsoft.filemanager.remove_untrack_path".equals(action)) {
      if (untrackedPaths != null) {
        untrackedPaths.clear();
      }
    }
    return START_STICKY;
  }

  private synchronized void removeObserver(String path) {
    // Stops the watcher before dropping it from the map, so the removed observer sends no further
    // events.
    if (path != null && observers != null && observers.containsKey(path)) {
      observers.get(path).stopWatching();
      observers.remove(path);
    }
  }

  private void addPathInBackground(final String path) {
    new Thread(() -> addObserver(path)).start();
  }

  private synchronized void addObserver(String path) {
    // Before watching has started, the given path is ignored and a full walk runs instead; that
    // walk covers the new folder if it passes the same filters.
    if (!observing) {
      startWatchingAll();
      return;
    }
    if (path != null) {
      File file = new File(path);
      // A new folder gets its own started observer; a plain file goes to the media scanner only if
      // it was not untracked and FileOperations counts it as media.
      if (file.isDirectory()) {
        DebugLog.loge("addObserve : " + path);
        PathObserver observer =
            new PathObserver(getApplicationContext(), path);
        observer.startWatching();
        observers.put(path, observer);
      }
      else if (!isUntracked(path)) {
        // scan media
        if (FileOperations.isMediaFile(file)) {
          MediaStoreNotifier.scanFile(getApplicationContext(), path);
        }
      }
    }
  }

  private void untrackPath(String path) {
    DebugLog.loge("ACTION_UNTRACK_PATH:" + path);
    // The contains check keeps one entry per path; entries stay until a remove_untrack_path action
    // clears the list.
    if (!untrackedPaths.contains(path)) {
      untrackedPaths.add(path);
    }
  }

  private boolean isUntracked(String path) {
    return untrackedPaths.contains(path);
  }

  private synchronized void startWatchingAll() {
    if (observing) {
      return;
    }
    // Without storage permission it returns with observing still false, so a later start command
    // tries again.
    if (!RuntimePermissions.checkAccessStoragePermission(this)) {
      return;
    }
    DebugLog.loge("startFileObserve");
    observing = true;
    if (observers == null) {
      observers = new HashMap<>();
    }

    String sdCardRoot = FileOperations.getSecondaryStoragePath(this);
    String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    // A stack gives depth-first order; the SD card root is pushed last, so it is walked first.
    Stack<String> stack = new Stack<>();
    stack.push(storageRoot);
    if (sdCardRoot != null) {
      stack.push(sdCardRoot);
    }

    List<String> visited = new ArrayList<>();
    do {
      String path = stack.pop();
      if (path.endsWith("Screenshot")) {
        DebugLog.logd("Track Screenshot Vivo6.0.1!");
      }
      // Every popped folder, including each root, gets an observer here, but none starts until the
      // whole walk ends.
      observers.put(path, new PathObserver(this, path));
      File currentFolder = new File(path);
      try {
        // listFiles returns null for unreadable folders; continue in a do-while jumps to the
        // condition check, so the loop still ends once the stack empties.
        if (currentFolder.listFiles() == null) {
          continue;
        }
        for (File folder : currentFolder.listFiles()) {
          // Skip hidden folders and excluded folders
          String absolutePath = folder.getAbsolutePath();
          if (!absolutePath.contains(hiddenMarker)
              && folder.isDirectory()
              && FileOperations.isValidFolder(folder)) {
            // A folder already in visited, or one FileOperations excludes, is recorded in visited
            // and not pushed, so its subtree gets no observers.
            if (visited.contains(absolutePath) || FileOperations.isExcludedFolder(folder)) {
              visited.add(absolutePath);
            } else {
              stack.push(absolutePath);
            }
          }
        }
      } catch (Exception e) {
          // An exception ends the listing of that one folder, but the walk goes on with the rest
          // of the stack.
          DebugLog.loge(e);
      }
    } while (!stack.isEmpty());

    // Started only after the walk, so every observer in the map begins watching at the same point.
    for (FileObserver observer : observers.values()) {
      observer.startWatching();
    }
  }

  public void startForegroundNotification() {
    // Before Android O the service does not go foreground; from O on, the channel and an empty
    // notification are built once and cached, with minimum importance and no badge.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = "ForegroundService";
      if (notification == null) {
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setShowBadge(false);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).build();
      }
      startForeground(notificationId, notification);
    }
  }

  private synchronized void stopWatchingAll() {
    DebugLog.loge("stopObserve");
    observing = false;
    if (observers != null) {
      for (FileObserver observer : observers.values()) {
        observer.stopWatching();
      }
      // Clearing the map means a later startWatchingAll rebuilds every observer from a fresh walk.
      observers.clear();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Cleared first so untrack stops sending intents to a service that is shutting down.
    running = false;
    stopWatchingAll();
  }
}

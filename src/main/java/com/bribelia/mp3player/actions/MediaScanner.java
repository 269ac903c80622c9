/*
 * Builds the app's song library from the Android MediaStore on a background thread and reports
 * progress and results to a ScanListener on the main thread. startScan zips the MediaStore query,
 * which also rewrites folder and song records in the database, with a pass that deletes records
 * for missing files, then hands the songs to finishScan. startRescan instead walks primary and
 * secondary storage for audio files, asks the MediaStore to index those it lacks, and falls back
 * to a full scan when the two counts differ. The scanning flag is set at each start and cleared
 * only in finishScan.
 */
package com.bribelia.mp3player.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.utility.DebugLog;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperations;
import com.bribelia.mp3player.utils.files.MediaStoreNotifier;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

public class MediaScanner {
  /**
   * Volatile so that isScanning sees writes made by the starting thread and by finishScan on the
   * main thread.
   */
  private volatile boolean scanning = false;
  private final Context context;
  private final ScanListener listener;

  public MediaScanner(final Context context, ScanListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public boolean isScanning() {
    return scanning;
  }

  public void startScan() {
    scanning = true;
    DebugLog.loge("Start");
    if(listener != null) listener.onScanStarted();
    // zip waits for both sources, and identityList drops the Boolean from the removal pass, so
    // subscribers get only the song list. Both sources are synchronous and subscribed in order on
    // the same io thread, so the MediaStore query finishes before missing songs are deleted.
    Observable.zip(songsObservable(), removedSongsObservable(), (songs, removed) -> identityList(songs, removed))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::onSongsScanned, this::onScanError);
  }

  private void onSongsScanned(List<Song> songs) {
    finishScan(songs);
  }

  /**
   * Any failure still ends the scan with an empty list, so the listener and the scanning flag are
   * not left in a started state.
   */
  private void onScanError(Throwable throwable) {
    AppUtils.showToast(context, throwable.getMessage());
    finishScan(new ArrayList<>());
  }

  public void startRescan() {
    scanning = true;
    DebugLog.loge("Start");
    if(listener != null) listener.onScanStarted();
    // The MediaStore song list and the storage walk are zipped, so syncMediaStore runs once both
    // are complete.
    Observable.zip(songsObservable(), pathsObservable(), this::syncMediaStore)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::onRescanFinished, this::onRescanError);
  }

  /**
   * Returns the songs only when the walk found exactly as many files as the MediaStore holds.
   * Otherwise the empty list makes onRescanFinished run a full startScan. Example: 120 MediaStore
   * songs and 125 files found sends five paths to the MediaStore scanner and returns an empty
   * list.
   */
  private List<Song> syncMediaStore(List<Song> songs, List<String> paths) {
    if(songs != null) {
      // Tell the Android MediaStore about every found file it does not know yet
      List<String> mediaStorePaths = new ArrayList<>();
      for(int i=0; i<songs.size(); i++) {
        mediaStorePaths.add(songs.get(i).getData());
      }

      for(int j=0; j<paths.size(); j++) {
        if(!mediaStorePaths.contains(paths.get(j))) {
          DebugLog.logd("tellAndroidAboutFile:\n" + paths.get(j));
          MediaStoreNotifier.scanFile(context, paths.get(j));
        }
      }
    }

    if(songs != null && paths.size() == songs.size()) {
      return songs;
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * An empty list restarts with a full scan, which calls onScanStarted a second time. This happens
   * on a count mismatch and also when the library is simply empty.
   */
  private void onRescanFinished(List<Song> songs) {
    DebugLog.loge("End Scan - shouldRescanMusic: " + (songs == null));
    if(songs.isEmpty()) {
      startScan();
    } else {
      finishScan(songs);
    }
  }

  private void onRescanError(Throwable throwable) {
    AppUtils.showToast(context, throwable.getMessage());
    finishScan(new ArrayList<>());
  }

  private Observable<List<Song>> songsObservable() {
    return Observable.create(this::emitSongs);
  }

  /**
   * queryMediaStore runs synchronously on the subscribing thread; its result is dropped if the
   * subscriber has already disposed.
   */
  private void emitSongs(ObservableEmitter<List<Song>> emitter) {
    List<Song> songs = queryMediaStore();
    if (!emitter.isDisposed()) {
      emitter.onNext(songs);
      emitter.onComplete();
    }
  }

  private Observable<Boolean> removedSongsObservable() {
    return Observable.create(emitter -> removeMissingSongs(emitter));
  }

  /**
   * Deletes database songs whose files are gone, then signals completion with a single true.
   */
  private static void removeMissingSongs(ObservableEmitter<Boolean> emitter) {
      DataManager.getInstance().getDbHelper().scanAndDeleteSongsDoestNotExist();

      if (!emitter.isDisposed()) {
        emitter.onNext(true);
        emitter.onComplete();
      }
  }


  private Observable<List<String>> pathsObservable() {
    return Observable.create(this::scanStorage);
  }

  /**
   * Walks primary external storage first, then the secondary storage path when one is reported. An
   * exception stops the walk, but the paths collected so far are still emitted.
   */
  private void scanStorage(ObservableEmitter<List<String>> emitter) {
    ArrayList<String> list = new ArrayList<>();
    try {
      File f = Environment.getExternalStorageDirectory();
      String path = FileOperations.getSecondaryStoragePath(context);
      this.scanDirectory(f, list);
      if(path != null && !path.isEmpty()) {
        this.scanDirectory(new File(path), list);
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }

    if (!emitter.isDisposed()) {
      emitter.onNext(list);
      emitter.onComplete();
    }
  }

  /**
   * Recursive through scanEntry. Each directory visited is reported to the listener on the UI
   * thread, but only when the context is an Activity.
   */
  public void scanDirectory(File f, final List<String> list) {
    if(this.context instanceof Activity)
      ((Activity) this.context).runOnUiThread(() -> notifyDirectoryScanning(f));

    // The filter walks the tree and collects audio paths; the returned array is not used
    FilenameFilter filter = (dir, name) -> this.scanEntry(list, dir, name);
    try {
      f.listFiles(filter);
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  private void notifyDirectoryScanning(File f) {
    if(this.listener != null)
      this.listener.onFileScanned(f.getAbsolutePath());
  }

  /**
   * Decides for one entry of dir and returns true when the entry passes the filters. A passing
   * subfolder is recursed into, and a passing media file is added to list. An entry is skipped
   * when dir is unreadable, hidden or excluded, or when the path has a dot-prefixed segment or an
   * Android folder. For example, "/sdcard/Android/media/a.mp3" and "/sdcard/.cache/b.mp3" are both
   * skipped.
   */
  private boolean scanEntry(List list, File dir, String name) {
    StringBuilder entryPath = new StringBuilder();
    entryPath.append(dir.getAbsolutePath());
    entryPath.append("/");
    entryPath.append(name);
    if(dir.canRead() && !dir.isHidden() && !entryPath.toString().contains("/.") && !entryPath.toString().contains("/Android/") && !entryPath.toString().endsWith("/Android") && !this.isExcluded(dir)) {
      File f = new File(dir, name);
      if(f.isDirectory()) {
        this.scanDirectory(f, list);
      } else if(FileOperations.isMediaFile(f)) {
        list.add(f.getPath());
        if(this.context instanceof Activity)
          ((Activity) this.context).runOnUiThread(() -> this.notifyFileFound(f));
      }

      return true;
    } else {
      return false;
    }
  }

  private void notifyFileFound(File f) {
    if(this.listener != null)
      this.listener.onFileScanned(f.getPath());
  }

  /**
   * A folder is excluded when its name starts with a dot or it holds a .nomedia file. Errors while
   * checking count as not excluded.
   */
  public boolean isExcluded(File dir) {
    try {
      if(dir.getName().startsWith(".")) {
        return true;
      } else {
        return new File(dir, ".nomedia").exists();
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Clears the flag before notifying. If the listener throws, it is called a second time with an
   * empty list, and an exception from that second call propagates.
   */
  protected void finishScan(List<Song> listFiles) {
    DebugLog.loge("End");
    this.scanning = false;
    try {
      if(listener != null)
        listener.onScanFinished(listFiles);
    } catch (Exception e) {
      DebugLog.loge(e);
      if(listener != null)
        listener.onScanFinished(new ArrayList<>());
    }
  }

  /**
   * Rebuilds the folder table and saves every song whose file exists. Returns null only when there
   * is no context, and an empty or partial list when the query fails.
   */
  private List<Song> queryMediaStore() {
    if(context == null) return null;
    ContentResolver cr = context.getContentResolver();
    List<Song> songs = new ArrayList<>();
    List<Folder> folders = new ArrayList<>();

    // Folders are deleted before the query, so each run saves them anew, one per distinct parent
    // directory.
    DataManager.getInstance().getDbHelper().deleteAllFolders();

    try {
      Cursor cursorSongs = cr.query(
          android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
          new String[]{
              android.provider.MediaStore.Audio.AudioColumns._ID,// 0
              android.provider.MediaStore.Audio.AudioColumns.TITLE, //1
              android.provider.MediaStore.Audio.AudioColumns.TRACK, // 2
              android.provider.MediaStore.Audio.AudioColumns.YEAR, // 3
              android.provider.MediaStore.Audio.AudioColumns.DURATION, // 4
              android.provider.MediaStore.Audio.AudioColumns.DATA,  // 5
              android.provider.MediaStore.Audio.AudioColumns.DATE_MODIFIED, // 6
              android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID,      // 7
              android.provider.MediaStore.Audio.AudioColumns.ALBUM,         // 8
              android.provider.MediaStore.Audio.AudioColumns.ARTIST_ID,     // 9
              android.provider.MediaStore.Audio.AudioColumns.ARTIST,       // 10
          },
          null,
          null,
          null);

      DebugLog.loge("Start");
      if (cursorSongs != null) {
        List<String> listExcluded = FolderExclusion.getExcludedFolders(context);

        // The column indexes below follow the order of the projection above.
        cursorSongs.moveToFirst();
        while (!cursorSongs.isAfterLast()) {
          try {
            int _id = cursorSongs.getInt(0);
            String title = cursorSongs.getString(1);
            int track = cursorSongs.getInt(2);
            int year = cursorSongs.getInt(3);
            long duration = cursorSongs.getLong(4);
            String data = cursorSongs.getString(5);
            long dateModified = cursorSongs.getLong(6);
            int albumId = cursorSongs.getInt(7);
            String albumName = cursorSongs.getString(8);
            int artistId = cursorSongs.getInt(9);
            String artistName = cursorSongs.getString(10);

            File f = new File(data);
            // MediaStore rows whose file no longer exists are logged and left out of both the list
            // and the database.
            if (f.exists()) {
              try {
                if (FileOperations.isTagUnsupported(context, data)) {
                  // For formats with unsupported tags, the file name minus its extension becomes
                  // the title; for example, "Track 01.ogg" gives "Track 01". A name with no dot
                  // throws here, and the catch keeps the MediaStore title and duration.
                  title = f.getName().substring(0, f.getName().lastIndexOf("."));
                }
                AudioFile audioFile = AudioFileIO.read(f);
                // The header gives whole seconds, so the MediaStore duration is replaced by
                // seconds × 1000; for example, 215 s becomes 215000 ms.
                duration = audioFile.getAudioHeader().getTrackLength() * 1000;
              } catch (Exception e) {
                e.printStackTrace();
              }

              Song song = new Song(_id, title, track, year, duration, data, dateModified, albumId,
                  albumName == null ? "<unknown>" : albumName, artistId,
                  artistName == null ? "<unknown>" : artistName);

              try {
                File folderFile = new File(data).getParentFile();
                // Excluded folders from FolderExclusion are compared as plain paths, and matching
                // songs are marked rather than dropped.
                if (listExcluded.contains(folderFile.getPath())) {
                  song.setExclude(true);
                }
                // A new Folder is saved and its id stored on the song only for a parent path that
                // isFolderAdded does not report as already in folders.
                if (folderFile.exists() && !AppUtils.isFolderAdded(folderFile.getPath(), folders, song)) {
                  Folder folder = new Folder(folderFile.getName(), folderFile.getPath(), folderFile.lastModified());
                  DataManager.getInstance().getDbHelper().saveFolder(folder);
                  song.setFolderId(folder.getId());
                  folders.add(folder);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

              songs.add(song);
            } else {
              DebugLog.loge("Path not exist: " + data);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          cursorSongs.moveToNext();
        }
        cursorSongs.close();
      }

      // All songs are saved in one call after the cursor is closed.
      DataManager.getInstance().getDbHelper().saveSongs(songs);
    } catch (Exception e) {
      DebugLog.loge(e);
    }

    return songs;
  }

  /**
   * Zip combiner that keeps the song list and ignores the removal flag.
   */
  private static List identityList(List list, Boolean removed) {
    return list;
  }

  /**
   * onScanFinished is delivered on the main thread. onScanStarted runs on the thread that called
   * startScan or startRescan. onFileScanned is called only when the context is an Activity.
   */
  public interface ScanListener {
    void onScanStarted();
    void onFileScanned(String filePath);
    void onScanFinished(List<Song> listFiles);
  }

}

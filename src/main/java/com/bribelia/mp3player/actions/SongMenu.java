/*
 * Shows a popup of per-song actions next to a list row and carries out the chosen one.
 * showSongMenu inflates the menu and places it above or below the anchor through positionPopup. It
 * then wires each row to playback, ringtone, share, playlist, favorite, rename, delete, tag
 * editing or properties, and every handler dismisses the popup first. The anchor view's tag, read
 * as a long, switches the playlist row between add and remove and hides delete when negative. Only
 * one popup is kept, because a new call dismisses the previous one held in popupWindow. Deletion
 * goes through confirmDelete, which hands over to PlaybackController when the direct delete fails.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.ui.editor.RingtoneEditActivity;
import com.bribelia.mp3player.ui.editor.RingtoneSupport;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.bribelia.mp3player.ui.tageditor.DialogEditTagSong;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperations;

import java.io.File;
import java.util.ArrayList;

/**
 * The context must be an Activity for positionPopup, which casts it to read the display metrics.
 */
public class SongMenu {
  private final Context context;
  private String menuTag = "";
  private FragmentManager fragmentManager;
  private PopupWindow popupWindow;
  /**
   * Created once per menu, so every Set-as-ringtone tap reuses it.
   */
  private final WriteSettingsHandler ringtoneSetter;

  public SongMenu(final Context context, FragmentManager fragmentManager) {
    this.context = context;
    ringtoneSetter = new WriteSettingsHandler(context);
    this.fragmentManager = fragmentManager;
  }

  /**
   * Builds the focusable popup and chooses a side. The anchor rect is taken in screen coordinates,
   * and the popup needs room for six item heights above it. Example: a threshold of 48 px gives
   * popupHeight 288; an anchor at top 200 with height 60 has 200 < 348, so the popup opens below.
   */
  private void positionPopup(@NonNull final View anchor, final View contentView) {
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setOutsideTouchable(true);
    AppUtils.setOverlapAnchor(popupWindow, false);
    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ImageView arrowUp = contentView.findViewById(R.id.pw_song_arrow_up);
    ImageView arrowDown = contentView.findViewById(R.id.pw_song_arrow_down);
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    Rect rect = new Rect();
    rect.left = location[0];
    rect.top = location[1];
    rect.right = rect.left + anchor.getWidth();
    rect.bottom = rect.top + anchor.getHeight();
    DisplayMetrics metrics = new DisplayMetrics();

    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int popupHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 6;
    int popupArrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
    // Not enough space above, so the popup is shown below with the up arrow. Its top edge is
    // raised by the arrow size so the arrow meets the anchor's bottom, and with RIGHT gravity the
    // x offset counts in from the right edge.
    if (rect.top < popupHeight + anchor.getHeight()) {
      arrowDown.setVisibility(View.GONE);
      arrowUp.setVisibility(View.VISIBLE);
      popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
          anchor.getWidth() / 2, rect.bottom - popupArrow);
    } else {
      // Otherwise the popup is shown above. With BOTTOM gravity the y offset counts up from the
      // screen bottom; for example, height 1920, top 1500 and arrow 24 give 396.
      arrowDown.setVisibility(View.VISIBLE);
      arrowUp.setVisibility(View.GONE);
      popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT,
          anchor.getWidth() / 2, metrics.heightPixels - rect.top - popupArrow);
    }

  }

  /**
   * The anchor view must carry a Long tag. position indexes songs for the Play action.
   */
  public void showSongMenu(final View view, final Song song, final int position,
                           final ArrayList<Song> songs) {
    // Dismisses a popup still open from an earlier call before popupWindow is replaced.
    if(popupWindow != null) {
      popupWindow.dismiss();
    }

    View contentView = LayoutInflater.from(context).inflate(R.layout.popup_more_song, null);
    positionPopup(view, contentView);
    ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
    contentView.findViewById(com.utility.R.id.container).setBackgroundResource(theme.itemBackground);

    LinearLayout layoutPlay = contentView.findViewById(R.id.pw_song_play);
    layoutPlay.setBackgroundResource(theme.itemBackground);
    layoutPlay.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Replaces the queue with songs and starts at position, the tapped row's index.
        PlaybackController.openQueue(songs, position, true);
      }
    });

    LinearLayout layoutPlayNext = contentView.findViewById(R.id.pw_song_play_next);
    layoutPlayNext.setBackgroundResource(theme.itemBackground);
    layoutPlayNext.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Compared by cursorId, so the current song cannot be queued after itself.
        if(PlaybackController.getCurrentSong().cursorId != song.cursorId)
          PlaybackController.playNext(song);
        else
          AppUtils.showToast(context, R.string.msg_cannot_playnext_playing_song);
      }
    });

    LinearLayout layoutAddQueue = contentView.findViewById(R.id.pw_add_song_to_queue);
    layoutAddQueue.setBackgroundResource(theme.itemBackground);
    layoutAddQueue.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        PlaybackController.enqueue(song);
      }
    });

    LinearLayout layoutMakeRingtone = contentView.findViewById(R.id.pw_make_ringtone);
    layoutMakeRingtone.setBackgroundResource(theme.itemBackground);
    layoutMakeRingtone.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Only formats that RingtoneSupport accepts open in the editor, with the song path as the
        // intent data.
        if(RingtoneSupport.isSupported(song.data)) {
          Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
          intent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());
          // From MainActivity the editor is started for result with request code 1234, so
          // MainActivity can handle its return. Other contexts start it without a result.
          if(context instanceof MainActivity)
            ((MainActivity) context).startActivityForResult(intent, 1234);
          else context.startActivity(intent);
        } else {
          AppUtils.showToast(context, R.string.msg_not_support_edit_audio_file);
        }
      }
    });

    LinearLayout layoutSetRingtone = contentView.findViewById(R.id.pw_set_as_ringtone);
    layoutSetRingtone.setBackgroundResource(theme.itemBackground);
    layoutSetRingtone.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        ringtoneSetter.setAsRingtone(song);
      }
    });

    LinearLayout layoutShare = contentView.findViewById(R.id.pw_share_song);
    layoutShare.setBackgroundResource(theme.itemBackground);
    layoutShare.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        AppUtils.shareSong(context, song);
      }
    });

    LinearLayout layoutAddPlaylist = contentView.findViewById(R.id.pw_song_add_playlist);
    layoutAddPlaylist.setBackgroundResource(theme.itemBackground);
    // A positive tag is a playlist id, so the row becomes Remove from playlist with a minus icon
    // and removes from that playlist.
    if((long)view.getTag() > 0) {
      TextView tvRemovePlaylist = contentView.findViewById(R.id.tv_song_add_playlist);
      ImageButton ibAddPlaylist = contentView.findViewById(R.id.ib_add_song_to_playlist);
      tvRemovePlaylist.setText(R.string.mi_remove_from_playlist);
      ibAddPlaylist.setImageResource(R.drawable.ic_more_sub);
      layoutAddPlaylist.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
          PlaybackController.removeFromPlaylist(song, (long) view.getTag());
        }
      });
    } else {
      // Otherwise the song id goes to SongToPlaylistActivity as the SONG_ID extra, so the user can
      // choose a playlist.
      layoutAddPlaylist.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
          Intent intent = new Intent(context, SongToPlaylistActivity.class);
          intent.putExtra("SONG_ID", song.getId());
          context.startActivity(intent);
        }
      });
    }


    LinearLayout layoutAddFavorite = contentView.findViewById(R.id.pw_song_add_favorite);
    layoutAddFavorite.setBackgroundResource(theme.itemBackground);

    layoutAddFavorite.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        PlaybackController.addToFavorites(song);
      }
    });

    LinearLayout layoutRename = contentView.findViewById(R.id.pw_song_rename);
    layoutRename.setBackgroundResource(theme.itemBackground);
    layoutRename.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        // Renaming is refused only while the song is both current and playing; a paused current
        // song can be renamed.
        if(PlaybackController.isPlaying() && PlaybackController.getCurrentSong().cursorId == song.cursorId) {
          AppUtils.showToast(context, R.string.msg_song_playing_song_rename);
        } else {
          PlaybackController.renameSong(context, song);
        }
      }
    });

    LinearLayout layoutDelete = contentView.findViewById(R.id.pw_song_delete);
    View spDelete = contentView.findViewById(R.id.spDeleteSong);
    layoutDelete.setBackgroundResource(theme.itemBackground);
    // A negative tag hides the delete row and its separator. Zero and positive tags keep them.
    if((long)view.getTag() < 0) {
      layoutDelete.setVisibility(View.GONE);
      spDelete.setVisibility(View.GONE);
    } else {
      layoutDelete.setVisibility(View.VISIBLE);
      spDelete.setVisibility(View.VISIBLE);
      layoutDelete.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
          confirmDelete(song);
        }
      });
    }

    LinearLayout layoutEditTag = contentView.findViewById(R.id.pw_edit_tag);
    View spEditTag = contentView.findViewById(R.id.spEditTag);
    // Tag editing is offered only for formats whose tags FileOperations can handle.
    if(FileOperations.isTagUnsupported(context, song.getData())) {
      layoutEditTag.setVisibility(View.GONE);
      spEditTag.setVisibility(View.GONE);
    } else {
      layoutEditTag.setVisibility(View.VISIBLE);
      spEditTag.setVisibility(View.VISIBLE);
      layoutEditTag.setBackgroundResource(theme.itemBackground);
      layoutEditTag.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          popupWindow.dismiss();
          showEditTagDialog(song);
        }
      });
    }

    LinearLayout layoutProperties = contentView.findViewById(R.id.pw_song_properties);
    layoutProperties.setBackgroundResource(theme.itemBackground);
    layoutProperties.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
        showProperties(context, song);
      }
    });
  }

  /**
   * Static, so it can be used without a menu instance. The size comes from File.length, which is 0
   * for a missing file, and the date uses the context's date format.
   */
  public static void showProperties(Context context, Song song) {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_properties_song, null);
    TextView tvName = view.findViewById(R.id.tv_song_name);
    TextView tvAlbum = view.findViewById(R.id.tv_album_name);
    TextView tvArtist = view.findViewById(R.id.tv_artist_name);
    TextView tvLocation = view.findViewById(R.id.tv_location);
    TextView tvSize = view.findViewById(R.id.tv_file_size);
    TextView tvType = view.findViewById(R.id.tv_file_type);
    TextView tvModified = view.findViewById(R.id.tv_file_modified);

    tvName.setText(song.title);
    tvAlbum.setText(song.albumName);
    tvArtist.setText(song.artistName);
    tvLocation.setText(song.data);
    tvSize.setText(FileOperations.formatFileSize(new File(song.data).length()));
    tvType.setText(FileOperations.getFileType(song.data));
    tvModified.setText(FileOperations.getModifiedDate(song.data, FileOperations.getDateFormat(context)));

    new MaterialDialog.Builder(context)
        .title(R.string.tt_file_properties)
        .customView(view, true)
        .positiveText(R.string.ok)
        .show();
  }

  /**
   * Requires the FragmentManager passed to the constructor.
   */
  public void showEditTagDialog(final Song song) {
    DialogEditTagSong.newInstance(song).show(fragmentManager, "EditSongTag");
  }

  /**
   * Asks for confirmation before deleting the file.
   */
  public void confirmDelete(final Song song) {
    new MaterialDialog.Builder(context)
        .content(R.string.confirm_delete_song)
        .negativeText(R.string.msg_cancel)
        .positiveText(R.string.mi_delete)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // On success, performOperation and a media change notice run only when the context is
            // a BaseActivity. When the direct delete fails, PlaybackController.requestDeleteSong
            // takes over.
            if(FileOperations.deleteSong(context, song)) {
              if(context instanceof BaseActivity) {
                ((BaseActivity) context).performOperation(new SongOperation(SongOperation.OperationType.DELETE, song));
                FileOperations.notifyMediaChanged(context);
              }
            } else {
              PlaybackController.requestDeleteSong(context, song);
            }
          }
        }).build().show();
  }

}

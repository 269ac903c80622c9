package com.bribelia.mp3player.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.icu.util.ULocale;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.BaseApplication;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.custom.glide.model.SongModel;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.utils.files.FileOperations;
import com.bumptech.glide.Glide;
import com.utility.UtilsLib;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: messages, keyboard, images, drawables, durations,
 * sharing, ringtone and language.
 */
public class AppUtils {

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        UtilsLib.showOrHideKeyboard(activity, visible);
    }

    /**
     * Loads a picture (a path, Uri or drawable id) into the view; a path of an audio file shows
     * the cover embedded in it. The placeholder shows while loading and when there is none.
     */
    public static void loadImage(Context context, Object model, int placeholderRes, ImageView imageView) {
        if (model instanceof String && FileOperations.isMediaFile(new File((String) model))) {
            model = new SongModel((String) model);
        }
        Glide.with(context).load(model).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    /** Shows the cover embedded in an audio file. */
    public static void loadArtwork(Context context, String audioPath, ImageView imageView) {
        loadImage(context, audioPath, R.drawable.ic_img_song_default, imageView);
    }

    /** The theme's left-to-right gradient between two colour resources. */
    public static Drawable createGradientDrawable(Context context, int startColorRes, int endColorRes) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)});
    }

    /** A rounded background in a colour resource, with the corner radius in pixels. */
    public static Drawable getBackgroundDrawable(Context context, int colorRes, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static MaterialDialog createProgressDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long durationMs) {
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The progress in percent of the duration, 0 when the duration is unknown. */
    public static int getProgressPercentage(long progressMs, long durationMs) {
        if (durationMs <= 0)
            return 0;
        return (int) (progressMs * 100 / durationMs);
    }

    /**
     * True when the folder of that path is in the list already; the song then takes that
     * folder's id.
     */
    public static boolean isFolderAdded(String folderPath, List<Folder> folders, Song song) {
        for (Folder folder : folders) {
            if (folder.getPath().equals(folderPath)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    /** The id the ad library gives this device for test ads: MD5 of the Android id, upper case. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /** The widgets stop their refresh ticks while the main screen is in front. */
    public static void refreshState(Activity activity) {
        if (activity instanceof MainActivity) {
            BaseApplication.widgetRefreshPaused = !((MainActivity) activity).paused;
        }
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Opens the system screen that grants writing settings; the result comes back as request 10. */
    public static void requestWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Uri songUri(Song song) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId);
    }

    public static void setRingtone(Context context, Song song) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, songUri(song));
        showToast(context, context.getString(R.string.msg_set_ringtone_success, song.title));
    }

    public static void shareSong(Context context, Song song) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, songUri(song));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_share_song)));
    }

    public static void shareSongs(Context context, List<Song> songs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Song song : songs) {
            uris.add(songUri(song));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_share_song)));
    }

    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        PopupWindowCompat.setOverlapAnchor(popupWindow, overlapAnchor);
    }

    /**
     * The supported language key (R.array.key_language_support) for a country code: a key naming
     * that country, else the country's main language, else "en".
     */
    public static String resolveLanguage(Context context, String countryCode) {
        String[] keys = context.getResources().getStringArray(R.array.key_language_support);
        for (String key : keys) {
            if (key.toUpperCase(Locale.US).endsWith("-" + countryCode.toUpperCase(Locale.US)))
                return key;
        }
        String language = "en";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = ULocale.addLikelySubtags(new ULocale("und", countryCode)).getLanguage();
        }
        for (String key : keys) {
            if (key.equalsIgnoreCase(language))
                return key;
        }
        return "en";
    }

    /** The name with its first letter in upper case, e.g. "français" gives "Français". */
    public static String formatDisplayName(String name) {
        if (name == null || name.isEmpty())
            return name;
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}

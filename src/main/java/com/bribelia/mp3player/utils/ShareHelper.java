/*
 * Opens other apps for the user: an email client for feedback, the store listing for rating, and a
 * share chooser limited to a few named apps. Each builds an implicit intent and catches the
 * failure thrown when no app handles it, falling back to a toast, a web URL or silence. Sharing
 * asks createShareIntent, once per name fragment, for an ACTION_SEND intent bound to the first
 * installed app whose package or class matches, then offers those in one chooser. The public
 * static fields hold the address, package, name and link these intents use.
 */
package com.bribelia.mp3player.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.bribelia.mp3player.music.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static String feedbackEmail = "contact@mail.example";
    public static String appPackage = "com.example.mp3player.musicpro";
    public static String appName = "Music Player";
    public static String storeUrl = "http://play.google.com/store/apps/details?id=com.example.mp3player.music";

    public static void sendFeedback(Context context) {
        // The opaque part is replaced so only the subject text is encoded after the address;
        // SENDTO with a mailto URI limits the chooser to email apps.
        Uri uri = Uri.parse("mailto:" + feedbackEmail)
                .buildUpon()
                .encodedOpaquePart(feedbackEmail + "?subject=" + Uri.encode(context.getString(R.string.feedback_title)))
                .build();

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.lbl_send_feedback)));
        } catch (ActivityNotFoundException e) {
            // No email handler is installed, so a toast replaces the chooser.
            AppUtils.showToast(context, R.string.msg_no_email_app);
        }
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The store app's scheme is tried first; when no app handles it the same intent is
            // retried with the web URL, and a second failure is ignored.
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                context.startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Same steps as rateApp, but with a fixed package instead of appPackage.
     */
    public static void rateAppDirect(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.example.mp3player.music"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.mp3player.music"));
                context.startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    public static void shareApp(Context context) {
        if (context == null) return;

        List<Intent> targetShareIntents = new ArrayList<>();

        // Name fragments matched against installed share targets; each one that matches yields one
        // intent, in this order.
        String[] pkgs = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String pkg : pkgs) {
            Intent shareIntent = createShareIntent(context, pkg);
            if (shareIntent != null) {
                targetShareIntents.add(shareIntent);
            }
        }

        if (!targetShareIntents.isEmpty()) {
            try {
                // The first found intent becomes the chooser's main target and the rest go in as
                // extra initial entries; remove(0) keeps it from appearing twice. Example: three
                // matches give one main intent plus two initial entries.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), context.getString(R.string.lbl_share_app));
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception ignored) {
                // Do nothing here
            }
        }
    }

    private static Intent createShareIntent(Context context, String name) {
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        // The gmail fragment queries with a wildcard type, the others with plain text.
        if (name.equals("gmail")) {
            targetShareIntent.setType("*/*");
        } else {
            targetShareIntent.setType("text/plain");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(targetShareIntent, 0);
        if (!resInfos.isEmpty()) {
            boolean found = false;
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                String className = resInfo.activityInfo.name;
                // Substring match on lowercased names, and the first hit wins, so any package
                // containing the fragment, such as line inside online, counts.
                if (packageName.toLowerCase().contains(name) || className.toLowerCase().contains(name)) {
                    found = true;
                    targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    targetShareIntent.putExtra(Intent.EXTRA_TEXT, storeUrl);
                    // Binding to the package sends the intent straight to that app.
                    targetShareIntent.setPackage(packageName);
                    break;
                }
            }
            // Null tells shareApp to skip this name, here because no handler matched.
            if (!found) {
                targetShareIntent = null;
            }
        } else {
            // No app handles the type at all, so this name is skipped too.
            targetShareIntent = null;
        }

        return targetShareIntent;
    }
}

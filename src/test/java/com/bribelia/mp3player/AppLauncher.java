package com.bribelia.mp3player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bribelia.mp3player.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app in Robolectric the way Android does, from its launcher
 * intent, with the media database on the folder given as -Dmusic.dir (default: the test MP3s), runs the
 * main looper past the splash, and writes a PNG screenshot of each tab to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir");
        File folder = dir != null ? new File(dir) : HostMedia.copyTestAudio(new File("target/music"));
        HostMedia.install(folder.getAbsoluteFile());

        Activity activity = HostMedia.launch();
        ViewPager pager = activity.findViewById(R.id.pager_main);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            HostMedia.run(1000);
            screenshot(activity.getWindow().getDecorView(), "main-" + tab + "-" + pager.getAdapter().getPageTitle(tab));
        }
    }

    static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}

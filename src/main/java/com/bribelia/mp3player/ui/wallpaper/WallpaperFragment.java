/*
 * Shows one thumbnail per entry of BACKGROUNDS and marks the saved one as selected. A tap stores
 * that thumbnail's index, posts the matching drawable and pops the back stack. getBackground lets
 * other screens read the saved choice without opening the chooser.
 */
package com.bribelia.mp3player.ui.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribelia.mp3player.events.BackgroundEvent;
import com.bribelia.mp3player.events.BackgroundEventType;
import com.bribelia.mp3player.music.R;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * Chooser of the player's background. The choice is kept in the preferences, and a
 * BackgroundEvent tells the open player to show it; then the chooser closes.
 */
public class WallpaperFragment extends Fragment {
    private static final String PREF_BACKGROUND = "com.tohsoft.music.mp3.mp3playerPLAYER_BACKGROUND";
    /**
     * The preference holds an index into this array, not a drawable id, so reordering the array
     * changes which picture a saved choice shows.
     */
    private static final int[] BACKGROUNDS = {R.drawable.bg_player_1, R.drawable.bg_player_2,
            R.drawable.bg_player_3, R.drawable.bg_player_4};

    public static WallpaperFragment newInstance() {
        return new WallpaperFragment();
    }

    /**
     * The drawable of the chosen background (the first one until the user chooses).
     */
    public static int getBackground(Context context) {
        return BACKGROUNDS[SharedPreference.getInt(context, PREF_BACKGROUND, 0)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        view.findViewById(R.id.btn_wallpaper_back).setOnClickListener(v -> close());
        LinearLayout llWallpapers = view.findViewById(R.id.ll_wallpapers);
        int chosen = SharedPreference.getInt(getContext(), PREF_BACKGROUND, 0);
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            // attachToRoot is false so that inflate returns the ImageView itself; with true it
            // would return the parent and the cast would fail. addView below attaches it.
            ImageView item = (ImageView) inflater.inflate(R.layout.item_wallpaper, llWallpapers, false);
            item.setImageResource(BACKGROUNDS[i]);
            // A saved index of 2 selects only the third thumbnail.
            item.setSelected(i == chosen);
            // i changes on each pass, so the lambda captures this per-item copy.
            final int index = i;
            item.setOnClickListener(v -> choose(index));
            llWallpapers.addView(item);
        }
        return view;
    }

    private void choose(int index) {
        // The choice is saved before the post, so a subscriber that calls getBackground already
        // reads the new choice.
        SharedPreference.setInt(getContext(), PREF_BACKGROUND, index);
        EventBus.getDefault().post(new BackgroundEvent(BackgroundEventType.BACKGROUND_CHANGED, BACKGROUNDS[index]));
        close();
    }

    private void close() {
        // Pops the top back-stack entry, so the fragment must have been added to the back stack
        // for this to close it.
        getFragmentManager().popBackStack();
    }
}

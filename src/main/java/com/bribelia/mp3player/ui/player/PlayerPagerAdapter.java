/*
 * Supplies a two-page pager: position 0 gets the queue fragment, and every other position gets the
 * playing-song fragment.
 */
package com.bribelia.mp3player.ui.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bribelia.mp3player.ui.player.fragments.player.PlayingPlayerFragment;
import com.bribelia.mp3player.ui.player.fragments.playing.PlayingListFragment;

/**
 * The player's two pages: the queue (0) and the cover of the playing song (1).
 */
public class PlayerPagerAdapter extends FragmentPagerAdapter {

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment is held for that page yet, so a
        // new instance on each call does no harm.
        return position == 0 ? PlayingListFragment.newInstance() : PlayingPlayerFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}

package com.bribelia.mp3player.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.album.list.AlbumFragment;
import com.bribelia.mp3player.ui.artist.list.ArtistFragment;
import com.bribelia.mp3player.ui.folder.list.FolderFragment;
import com.bribelia.mp3player.ui.playlist.list.PlaylistFragment;
import com.bribelia.mp3player.ui.settings.SettingsFragment;
import com.bribelia.mp3player.ui.songs.SongsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main tabs, in the order of R.array.titles: songs, playlists, albums, artists, folders and
 * settings. Only the tabs that the preferences show are paged; settings is always the last one.
 * Each tab keeps its index as item id, so after a rebuild the pager finds its live fragment again.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private static final int TAB_SETTINGS = 5;

    private final String[] titles;
    private final List<Integer> tabs = new ArrayList<>();
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.titles);
        for (Integer tab : AppPrefs.getShownTabs(context)) {
            if (tab != TAB_SETTINGS)
                tabs.add(tab);
        }
        tabs.add(TAB_SETTINGS);
    }

    @Override
    public Fragment getItem(int position) {
        switch (tabs.get(position)) {
            case 0:
                return SongsFragment.newInstance();
            case 1:
                return PlaylistFragment.newInstance();
            case 2:
                return AlbumFragment.newInstance();
            case 3:
                return ArtistFragment.newInstance();
            case 4:
                return FolderFragment.newInstance();
            default:
                return SettingsFragment.newInstance();
        }
    }

    @Override
    public long getItemId(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[tabs.get(position)];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The live fragment of the page, or null before the pager has created it.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * The settings tab, the last page, or null before the pager has created it.
     */
    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment) fragments.get(tabs.size() - 1);
    }
}

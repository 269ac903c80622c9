/*
 * Screen that hosts the folder exclude/include fragments and keeps the toolbar and a single save
 * action in step with whichever one is showing. onCreate inflates the layout, binds views, gives
 * the toolbar a scrolling title and places ExcludeFoldersFragment in fr_exclude_folder. A
 * back-stack listener and menu creation both call updateMenuState. It looks first for an
 * IncludeFoldersFragment in fr_normal_folder, then for the exclude fragment, and sets the title,
 * the save icon and its visibility from that. The save action calls hideSelected or showSelected
 * on whichever fragment the same lookup finds, and back or Up navigation reloads the exclude list.
 */
package com.bribelia.mp3player.ui.exclude;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.exclude.item.exclude.ExcludeFoldersFragment;
import com.bribelia.mp3player.ui.exclude.item.include.IncludeFoldersFragment;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.lang.reflect.Field;

public class ExcludeSongActivity extends BaseMusicServiceActivity {

    private Context activityContext;
    /**
     * Null until onCreateOptionsMenu runs, so every method that touches it checks for null first.
     */
    private MenuItem saveMenuItem;
    @BindView(R.id.toolbar)
    Toolbar toolbarExcludeSongs;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(com.utility.R.id.container)
    View container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclude_songs);
        // Must follow setContentView so the bound ids exist in the inflated layout; initViews
        // relies on the bound toolbar and container.
        ButterKnife.bind(this);

        activityContext = this;
        initViews();
    }

    private void initViews() {
        setSupportActionBar(toolbarExcludeSongs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show back button
        // Create textview to scroll title (if need)
        try {
            // Reads the Toolbar's private title view by reflection; if the field is absent or
            // inaccessible, the empty catch blocks leave the default, non-scrolling title.
            Field titleField = toolbarExcludeSongs.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView titleTextView = (TextView) titleField.get(toolbarExcludeSongs);
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
            // A marquee only scrolls while its TextView is focused or selected and single-line,
            // hence the focus, single-line and selected calls; a repeat limit of -1 scrolls
            // indefinitely.
            titleTextView.requestFocus();
            titleTextView.setSingleLine(true);
            titleTextView.setSelected(true);
            titleTextView.setMarqueeRepeatLimit(-1);
            // Scaled pixels, so the title follows the user's font size.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        getSupportActionBar().setTitle(R.string.act_title_exclude_song);
        applyTheme(container);
        // Initial fragment; updateMenuState and refreshExcludeFolders find it by this container
        // id.
        FragmentUtils.addFragment(ExcludeFoldersFragment.newInstance(), false, "FOLDER_EXCLUDE", getSupportFragmentManager(), R.id.fr_exclude_folder);

        // Any push or pop re-runs updateMenuState, so the title and save icon follow the fragment
        // now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(this::onFolderChanged);
    }

    private void onFolderChanged() {
        updateMenuState();
    }

    private void updateMenuState() {
        // Update menu item name and tittle for exclude or include folders
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
        // The include fragment takes precedence: if both containers hold fragments, the title
        // becomes the include title with the ic_hide icon. In either branch the save item is
        // hidden while that fragment's folder list is empty.
        if (fragment != null && fragment instanceof IncludeFoldersFragment) {
            getSupportActionBar().setTitle(R.string.act_title_include_song);
            if (saveMenuItem != null) {
                saveMenuItem.setIcon(R.drawable.ic_hide);
                saveMenuItem.setVisible(!((IncludeFoldersFragment) fragment).isFolderListEmpty());
            }
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
            if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
                getSupportActionBar().setTitle(R.string.act_title_exclude_song);
                if (saveMenuItem != null) {
                    saveMenuItem.setIcon(R.drawable.ic_show);
                    saveMenuItem.setVisible(!((ExcludeFoldersFragment) fragment).isFolderListEmpty());
                }
            }
        }
    }

    /**
     * For callers outside this class; it does nothing before the menu exists.
     */
    public void setMenuHidden(boolean hidden) {
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(!hidden);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_include_exclude, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Re-run here because earlier back-stack changes happened while saveMenuItem was still
        // null and could not update it.
        updateMenuState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Uses the same lookup order as updateMenuState, so the action matches the icon shown:
        // ic_hide calls hideSelected and ic_show calls showSelected. Other items, or no matching
        // fragment, fall through to super.
        if (id == R.id.action_save) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_normal_folder);
            if (fragment != null && fragment instanceof IncludeFoldersFragment) {
                ((IncludeFoldersFragment) fragment).hideSelected();
                return true;
            } else {
                fragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
                if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
                    ((ExcludeFoldersFragment) fragment).showSelected();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        //When user back to previous activity, maybe exclude/include folders must be updated
        onBackPressed();
        // onBackPressed has already popped and refreshed; the exclude list is then reloaded from
        // the current state of fr_exclude_folder.
        refreshExcludeFolders();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void initBanners() {
        // Banner ads for this screen go into the bottom LinearLayout.
        showBanner(llBannerBottom);
    }

    /**
     * Reloads the exclude fragment's folders; it does nothing when fr_exclude_folder holds no
     * ExcludeFoldersFragment.
     */
    public void refreshExcludeFolders() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_exclude_folder);
        if (fragment != null && fragment instanceof ExcludeFoldersFragment) {
            ((ExcludeFoldersFragment) fragment).refreshFolders();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first, or finishes the activity when the stack is empty, so
        // the refresh that follows sees the fragment left in place.
        super.onBackPressed();
        refreshExcludeFolders();
    }
}

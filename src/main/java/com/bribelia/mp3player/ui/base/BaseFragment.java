/*
 * Base for the app's fragments, tied to the BaseActivity they attach to. It caches that activity,
 * forwards message and progress hiding to it, and repaints its view with the current theme. Back
 * handling walks down the child fragment managers until one fragment handles it. The ad row is
 * laid out for each orientation as in BaseActivity, and adapter refreshes are retried through a
 * Handler until the RecyclerView allows them.
 */
package com.bribelia.mp3player.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.player.fragments.player.PlayingPlayerFragment;
import com.bribelia.mp3player.ui.player.fragments.playing.PlayingListFragment;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.List;

/**
 * Base fragment to refresh the theme
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Set only when the attached context is a BaseActivity; otherwise it stays null, and the
     * helpers that check it do nothing.
     */
    private BaseActivity activity; // Basic activity holding this fragment
    /**
     * Last theme applied by applyViewTheme to the current view, compared against the current one
     * to skip repainting.
     */
    private ThemeColors currentTheme;
    /**
     * Created together with the fragment, so it posts to the Looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu( false );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a BaseActivity leaves activity null and skips onFragmentAttached.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onFragmentAttached();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As in BaseActivity, when llAdsRoot is bound the other two ad views must be bound too;
        // landscape shares the width 1 to 2, and portrait stacks them at full width.
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((android.widget.LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2f;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentTheme = null; // a new view, as after a pager rebuild, is not painted yet
        if (!(this instanceof PlayingPlayerFragment) && !(this instanceof PlayingListFragment)) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied to the view returned by getView() each time onResume() runs;
        // applyViewTheme skips it when nothing changed.
        applyViewTheme(getView());
    }

    /**
     * Get the base activity
     *
     * @return The BaseActivity class
     */
    public BaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Show a message
     *
     * @param message The message
     */
    public void showMessage(String message) {
        // Unlike hideMessage this does not check activity, so it may only be called once a
        // BaseActivity is attached.
        activity.showMessage(message);
    }

    /**
     * Hide the message
     */
    public void hideMessage() {
        if (activity != null) {
            activity.hideMessage();
        }
    }

    /**
     * Called when the fragment is visible to the user
     */
    public void onVisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint( isVisibleToUser );
        // onVisible runs only for true once the view exists (each screen calls it again when its
        // data arrives); false calls nothing.
        if (isVisibleToUser && getView() != null) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        // The activity's dialogs are hidden before super.onDestroy() whenever activity is set.
        if (activity != null) {
            activity.hideProgress();
        }
        if (activity != null) {
            activity.hideMessage();
        }
        super.onDestroy();
    }

    /**
     * Static method to handle back on the children of the given
     * fragment manager
     *
     * @param fragmentManager The fragmentManager
     * @return Whether the action was handled
     */
    public static boolean handleBackInChildren(FragmentManager fragmentManager) {
        // Returns true at the first child that handles the back press; the remaining children are
        // not asked.
        final List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            // Null entries and fragments whose getUserVisibleHint() is false are skipped.
            if (fragment == null || !fragment.getUserVisibleHint()) {
                continue;
            }

            if (fragment instanceof BaseFragment &&
                    ((BaseFragment) fragment).handleBack()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handle the back press
     *
     * @return Whether the action was handled
     */
    protected boolean handleBack() {
        final FragmentManager fragmentManager = getChildFragmentManager();

        // When getUserVisibleHint() is false or getBackStackEntryCount() reports zero or fewer, the
        // request passes to the children of this fragment's own manager getChildFragmentManager();
        // otherwise popBackStack() is called and the press counts as handled.
        if (!getUserVisibleHint() || fragmentManager.getBackStackEntryCount() <= 0) {
            // Nothing to pop here, delegate to the children
            return handleBackInChildren(fragmentManager);
        }

        // Pop the fragment
        fragmentManager.popBackStack();

        return true;
    }

    protected void applyViewTheme(View view) {
        final ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        // Repaints only when the theme changed and a view is given; the two player fragments are
        // never repainted and never record currentTheme.
        if ((currentTheme == null || !theme.equals(currentTheme)) && view != null && !(this instanceof PlayingListFragment) && !(this instanceof PlayingPlayerFragment)) {//update background except of Playing player fragment
            currentTheme = theme;
            view.setBackground(AppUtils.createGradientDrawable(activity, theme.primaryColor, theme.accentColor));

            if (view.findViewById(R.id.toolbar) != null)
                view.findViewById(R.id.toolbar).setBackground(AppUtils.createGradientDrawable(activity, theme.primaryColor, theme.accentColor));

            // The root, the toolbar and the search box, when present, all get the same
            // primary-to-accent gradient built with activity as the context.
            if(view.findViewById(R.id.box_search) != null)
                view.findViewById(R.id.box_search).setBackground(AppUtils.createGradientDrawable(activity, theme.primaryColor, theme.accentColor));
        }
    }

    /**
     * Posts instead of refreshing at once; refreshAdapter then keeps posting itself until the
     * RecyclerView allows the refresh.
     */
    protected void updateAdapterWhenReady(final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        handler.post(() -> {
            refreshAdapter(recyclerView, adapter);
        });
    }

    private void refreshAdapter(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        // While recyclerView.isComputingLayout() is true the refresh moves to the next message; once
        // it is false, adapter.notifyDataSetChanged() runs exactly once for this request.
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            updateAdapterWhenReady(recyclerView, adapter);
        }
    }
}

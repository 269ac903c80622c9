/*
 * Shows the playlist tab. A PlaylistPresenter loads playlists and calls back showPlaylists, which
 * refills the list shared with PlaylistAdapter and toggles the empty state and its ad container.
 * Row taps come back through openPlaylist, which adds a details fragment in a child container and
 * hides the floating menu borrowed from MainActivity. A search bar sends its text to the presenter
 * on every edit and on keyboard actions, and the text is saved and restored when the fragment is
 * recreated. The presenter is created and attached in onCreateView and detached in onDestroyView.
 */
package com.bribelia.mp3player.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.MorePopupMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.playlist.details.PlaylistDetailsFragment;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {

    @BindView(R.id.rl_song_search)
    RelativeLayout rlPlayListSearch;
    @BindView(R.id.txt_search_title)
    TextView tvPlayListSearchTitle;
    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvPlayListSearch;
    @BindView(R.id.ib_song_search)
    ImageView ibPlayListSearch;
    @BindView(R.id.rv_playlist)
    RecyclerView rvPlaylist;
    @BindView(R.id.iv_no_data)
    ImageView ivPlaylistNoPlaylist;
    @BindView(R.id.tv_no_data)
    TextView tvPlaylistNoPlaylist;
    @BindView(R.id.swipe_refresh_playlist)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlaylist;
    @BindView(R.id.box_search)
    View boxPlayListSearch;
    @BindView(R.id.btn_sort_list)
    View btnSortList;

    private Context context;
    private PlaylistPresenter presenter;
    private PlaylistAdapter adapter;
    private List<Playlist> playlists = new ArrayList<>();
    private MaterialDialog dialog;
    private PlaylistDetailsFragment detailsFragment;
    private String searchText = "";
    private Unbinder unbinder;
    private FloatingActionMenu fabMenu;
    private View rootView;
    private MorePopupMenu playlistPopupMenu;
    private SortHelper sortHelper;

    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and sortHelper live for the whole fragment, unlike the views, which are bound
        // again in each onCreateView.
        context = getContext();
        sortHelper = new SortHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for each view creation and attached before setupViews requests
        // the first load.
        presenter = new PlaylistPresenter(context);
        presenter.attachView(this);
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
        tvPlaylistNoPlaylist.setText(R.string.tab_playlist_no_playlist);

        // The floating action menu belongs to MainActivity; this fragment wires its add and
        // smart-playlist buttons and sets the smart button's icon to match the stored preference.
        if (isAdded() && requireActivity() instanceof MainActivity) {
            fabMenu = ((MainActivity) requireActivity()).fabCreatePlaylist;
            fabMenu.findViewById(R.id.fab_add_playlist).setOnClickListener(v -> onAddPlaylistClick(v));
            if (AppPrefs.isSmartPlaylistShown(context)) {
                ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
            } else {
                ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
            }
            fabMenu.findViewById(R.id.fab_smart_playlist).setOnClickListener(v -> onSmartPlaylistClick(v));
        }

        // Views are already bound, so setting the text fires onPlayListTextChanged, which restores
        // searchText and submits the search; onPlayListSearch then opens the search bar.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvPlayListSearch.setText(savedInstanceState.getString("searchText"));
            onPlayListSearch();
        }

        return rootView;
    }

    /**
     * Opens the create dialog, then closes the menu.
     */
    private void onAddPlaylistClick(View v) {
        showCreatePlaylistDialog();

        fabMenu.close(true);
    }

    /**
     * Flips the smart-playlist preference, swaps the icon to the opposite action and reloads, so
     * the list reflects the new setting.
     */
    private void onSmartPlaylistClick(View v) {
        if (AppPrefs.isSmartPlaylistShown(context)) {
            AppPrefs.hideSmartPlaylist(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_show_playlist);
        } else {
            AppPrefs.showSmartPlaylist(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fab_smart_playlist)).setImageResource(R.drawable.ic_hide_playlist);
        }
        presenter.loadPlaylists();

        fabMenu.close(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreateView can restore a search that was in progress.
        outState.putString("searchText", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Hides the shared menu whenever this page is not visible; when it is visible, the menu
        // comes back only if no details fragment occupies the child container.
        if (fabMenu != null) {
            if (!visible) {
                fabMenu.setVisibility(View.GONE);
            } else {
                if (getChildFragmentManager().findFragmentById(R.id.fr_playlist_details) == null)
                    fabMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        tvPlayListSearchTitle.setText(R.string.title_search_playlist);
        actvPlayListSearch.setHint(R.string.title_search_playlist);
        // The adapter keeps a reference to this same list, so showPlaylists refills it in place
        // instead of replacing it.
        adapter = new PlaylistAdapter(context, playlists, this);
        rvPlaylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvPlaylist.setAdapter(adapter);

        // Pull-to-refresh reloads through the presenter; showPlaylists ends the spinner.
        swipeRefreshPlaylist.setOnRefreshListener(() -> refreshPlaylists());

        // The first load runs here, after the adapter exists, since showPlaylists writes into its
        // list.
        presenter.loadPlaylists();
        setupSearch();
    }

    private void refreshPlaylists() {
        presenter.loadPlaylists();
    }

    private void setupSearch() {
        AppUtils.setKeyboardVisible(getActivity(), false);
        actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white),
                android.graphics.PorterDuff.Mode.SRC_IN);

        actvPlayListSearch.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Any of these IME actions submits the current text and hides the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {
            search(actvPlayListSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(requireActivity(), false);
            // Focus is requested again 200 ms later; focusSearch checks for null because the view
            // may be unbound by then.
            new Handler().postDelayed(() -> focusSearch(), 200);
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    private void focusSearch() {
        if (actvPlayListSearch != null) actvPlayListSearch.requestFocus();
    }

    private void search(String key) {
        presenter.submitSearch(key);
    }

    private void showEmptyState(boolean show) {
        if (show) {
            btnSortList.setVisibility(View.GONE);
            tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            ivPlaylistNoPlaylist.setVisibility((View.VISIBLE));
            llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
            // Calls onResume again so the ad logic there runs for the now-empty list.
            onResume();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.GONE);
            ivPlaylistNoPlaylist.setVisibility((View.GONE));
            llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs only when ads are on and the fragment is visible. An open details fragment gets
            // the resume instead. Otherwise an empty list gets the primary ad in its empty-state
            // container, which replaces the empty image when the ad view is visible.
            if (AppConfig.adsEnabled && isVisible()) {
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.onResume();
                } else if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {
                    try {
                        if (AdSlots.primaryAd != null &&
                                AdSlots.primaryAd.getAdView() != null &&
                                AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                            ivPlaylistNoPlaylist.setVisibility((View.GONE));
                            AdSlots.primaryAd.attachTo(llAdsContainerEmptyPlaylist);
                        } else {
                            ivPlaylistNoPlaylist.setVisibility((View.VISIBLE));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPlaylists(List<Playlist> data) {
        // Stops the pull-to-refresh spinner started by the swipe listener.
        if (swipeRefreshPlaylist.isRefreshing())
            swipeRefreshPlaylist.setRefreshing(false);
        playlists.clear();
        // A null result is treated as an empty list.
        if (data != null)
            playlists.addAll(data);
        updateAdapterWhenReady(rvPlaylist, adapter);
        if (playlists.isEmpty()) {
            // An empty list resets the title and hint to the plain text without a count.
            tvPlayListSearchTitle.setText(R.string.title_search_playlist);
            actvPlayListSearch.setHint(R.string.title_search_playlist);
            showEmptyState(true);
        } else {
            showEmptyState(false);
            // The count goes into the title and hint only while no search text is set, so filtered
            // results leave the previous text in place.
            if (TextUtils.isEmpty(searchText)) {
                tvPlayListSearchTitle.setText(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
                actvPlayListSearch.setHint(context.getString(R.string.title_search_playlist) + " (" + playlists.size() + ")");
            }
        }
    }

    @Override
    public void openPlaylist(Playlist item) {
        // The details fragment is kept in a field so handleBack and onResume can reach it.
        detailsFragment = PlaylistDetailsFragment.newInstance(item.getId());
        fabMenu.setVisibility(View.GONE);
        FragmentUtils.addFragment(detailsFragment, true, "PLAYLIST_DETAILS", getChildFragmentManager(), R.id.fr_playlist_details);
    }

    @Override
    public void onPlaylistMoreClicked(View view, Playlist item, int position) {
        // The popup menu is created on first use and reused for later rows.
        if (playlistPopupMenu == null) {
            playlistPopupMenu = new MorePopupMenu(context);
        }
        playlistPopupMenu.show(view, item);
    }

    @OnClick(R.id.btn_sort_list)
    void sortListPlayList() {
        // sortHelper shows the sort menu anchored on the sort button, keyed by the PLAYLIST type.
        sortHelper.showSortMenu(btnSortList, "PLAYLIST");
    }

    void showCreatePlaylistDialog() {
        // Does nothing while a dialog is already showing, so repeated taps open only one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // With autoDismiss(false) the buttons do not close the dialog themselves; the handlers
        // dismiss it, which lets the add button keep it open on invalid input.
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> onDialogInput(dialog, input))
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> onDialogNegative(dialog, which))
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onDialogPositive(dialog, which))
                .build();
        // IME_FLAG_NO_EXTRACT_UI keeps the field inline rather than in a full-screen editor in
        // landscape.
        dialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        dialog.show();
    }

    /**
     * The name is read from the field in onDialogPositive, so this per-change callback does
     * nothing.
     */
    private static void onDialogInput(MaterialDialog dialog, CharSequence input) {
    }

    private void onDialogNegative(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Trims the name, then rejects an empty or already used one with a toast and keeps the dialog
     * open; e.g. "  Rock  " is checked and created as "Rock".
     */
    private void onDialogPositive(MaterialDialog dialog, DialogAction which) {
        String name = dialog.getInputEditText().getText().toString().trim();
        if (name.isEmpty()) {
            AppUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
        }
        if (presenter.isPlaylistNameTaken(name)) {
            AppUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
        }
        presenter.createPlaylist(name);
        dialog.dismiss();
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearPlayListSearch() {
        // A first press clears the text, which fires onPlayListTextChanged with an empty search; a
        // press on an empty field closes the search bar instead.
        if (actvPlayListSearch.getText() != null && actvPlayListSearch.getText().toString().isEmpty() == false) {
            actvPlayListSearch.setText(null);
        } else {
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            rlPlayListSearch.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(true);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onPlayListSearch() {
        // Switches between the open search bar, with focus and keyboard, and the plain title with
        // the keyboard hidden.
        if (rlPlayListSearch.getVisibility() == View.GONE) {
            rlPlayListSearch.setVisibility(View.VISIBLE);
            actvPlayListSearch.requestFocus();
            AppUtils.setKeyboardVisible(getActivity(), true);
            tvPlayListSearchTitle.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(false);
        } else {
            rlPlayListSearch.setVisibility(View.GONE);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onPlayListTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit, including a programmatic setText, updates searchText and queries the
        // presenter.
        searchText = s.toString();
        search(s.toString());
    }

    @Override
    public synchronized boolean handleBack() {

        // An open details fragment gets the back press first, then is destroyed and dropped; super
        // then handles the back press itself.
        if (detailsFragment != null) {
            detailsFragment.handleBack();
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.handleBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references; the presenter is detached, and a new one is made on
        // the next onCreateView.
        unbinder.unbind();
        presenter.detachView();
    }
}

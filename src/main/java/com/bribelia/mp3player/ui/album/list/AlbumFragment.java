/*
 * Shows albums in a swipe-to-refresh RecyclerView with a collapsible search bar, a sort button,
 * grid or list layout, and an empty state that can host an ad. An AlbumPresenter, created in
 * onCreateView, loads or searches albums and calls back showAlbums. showAlbums refills the list
 * shared with AlbumAdapter, then updates the title count and the empty state. Tapping an album
 * opens AlbumDetailsFragment in a child container, and it is remembered until back is handled.
 * Views are bound in onCreateView, the adapter and first load are set up in onViewCreated, and
 * both are released in onDestroyView.
 */
package com.bribelia.mp3player.ui.album.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.MorePopupMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.album.details.AlbumDetailsFragment;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements AlbumView {
    @BindView(R.id.ib_song_search)
    ImageView ibAlbumSearch;
    @BindView(R.id.txt_search_title)
    TextView tvAlbumSearchTitle;
    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvAlbumSearch;
    @BindView(R.id.rl_song_search)
    RelativeLayout rlAlbumSearch;
    @BindView(R.id.box_search)
    View boxAlbumSearch;
    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;
    @BindView(R.id.swipe_refresh_albums)
    SwipeRefreshLayout swipeRefreshAlbums;
    @BindView(R.id.iv_no_data)
    ImageView ivAlbumNoAlbum;
    @BindView(R.id.tv_no_data)
    TextView tvAlbumNoAlbum;
    @BindView(R.id.btn_sort_list)
    View btnSortList;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyAlbum;

    /**
     * Captured in onCreate and later handed to the presenter, adapter, sort helper and popup menu.
     */
    private Context context;
    private Unbinder unbinder;
    private AlbumPresenter presenter;
    private AlbumAdapter adapter;
    /**
     * One list instance shared with the adapter; showAlbums clears and refills it in place so the
     * adapter keeps seeing the same object.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * Non-null while a details screen opened from this list is showing; onVisible delegates to it
     * and handleBack clears it.
     */
    private AlbumDetailsFragment albumDetails;
    private SortHelper sortHelper;
    /**
     * Last text typed in the search field; empty means no filter, and only then does the title
     * show the album count.
     */
    private String searchQuery = "";
    private MorePopupMenu popupMenu;

    public static AlbumFragment newInstance() {
        Bundle args = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is attached before the layout is bound and is detached in onDestroyView.
        presenter = new AlbumPresenter(context);
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        unbinder = ButterKnife.bind(this, view);

        ivAlbumNoAlbum.setImageResource(R.drawable.ic_no_album);
        tvAlbumNoAlbum.setText(R.string.tab_album_no_album);
        sortHelper = new SortHelper(context);

        // Setting the text fires onAlbumTextChanged through the field's TextWatcher, which records
        // searchQuery and runs the search; onAlbumSearch then opens the bar if it is hidden.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvAlbumSearch.setText(savedInstanceState.getString("searchText"));
            onAlbumSearch();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // searchQuery matches the field text because the watcher updates it on every change.
        outState.putString("searchText", searchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        tvAlbumSearchTitle.setText(R.string.title_search_album);
        actvAlbumSearch.setHint(R.string.title_search_album);

        boolean isGrid = AppPrefs.isAlbumGridMode(context);
        adapter = new AlbumAdapter(context, albums, this);
        // Grid mode uses three columns; the choice comes from saved preferences.
        rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(context, 3) : new LinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
        // The adapter must know the mode so the rows it inflates match the layout manager.
        adapter.setGridMode(isGrid);

        // Loading data
        presenter.loadAlbums();

        // A swipe reloads all albums; showAlbums stops the spinner when results arrive.
        swipeRefreshAlbums.setOnRefreshListener(() -> refreshAlbums());
        setupSearchBar();
    }

    private void refreshAlbums() {
        presenter.loadAlbums();
    }

    private void setupSearchBar() {
        AppUtils.setKeyboardVisible(getActivity(), false);
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvAlbumSearch.setOnEditorActionListener((view, actionId, keyEvent) -> onEditorAction(view, actionId, keyEvent));
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Any of these IME actions runs the search and hides the keyboard
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
            filterAlbums(actvAlbumSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getBaseActivity(), false);

            // Focus returns to the field 200 ms after the keyboard is hidden; focusSearchField
            // null-checks because the view may be unbound by then.
            new Handler().postDelayed(() -> focusSearchField(), 200);
        }
        // Returning false leaves the editor action unconsumed, so default IME handling still runs.
        return false;
    }

    private void focusSearchField() {
        if (actvAlbumSearch != null) actvAlbumSearch.requestFocus();
    }

    private void filterAlbums(String query) {
        presenter.searchAlbums(query);
    }

    /**
     * When empty, the sort button hides, the placeholder and ad container show, and onVisible may
     * move an ad into the container.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            btnSortList.setVisibility(View.GONE);
            tvAlbumNoAlbum.setVisibility(View.VISIBLE);
            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
            llAdsContainerEmptyAlbum.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvAlbumNoAlbum.setVisibility(View.GONE);
            ivAlbumNoAlbum.setVisibility(View.GONE);
            llAdsContainerEmptyAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // Ad placement runs only when ads are enabled and this fragment is the one visible to
            // the user.
            if (!AppConfig.adsEnabled || !getUserVisibleHint()) return;

            if (albumDetails != null) {
                albumDetails.onVisible();
            } else if (albums.isEmpty()) {
                // If the shared ad view exists and is visible, the placeholder image is hidden and
                // the ad is attached to the empty container; otherwise the image is shown.
                if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null
                        && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivAlbumNoAlbum.setVisibility(View.GONE);
                    AdSlots.primaryAd.attachTo(llAdsContainerEmptyAlbum);

                } else {
                    ivAlbumNoAlbum.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Failures in ad handling are printed and swallowed so the list screen keeps working.
            e.printStackTrace();
        }
    }

    private void updateEmptyState() {
        if (albums.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    @OnClick(R.id.btn_sort_list)
    void sortListAlbum() {
        sortHelper.showSortMenu(btnSortList, "ALBUM");
    }

    @Override
    public void showAlbums(List<Album> albums) {
        // Stops the swipe spinner started by refreshAlbums.
        if(swipeRefreshAlbums.isRefreshing()) swipeRefreshAlbums.setRefreshing(false);

        this.albums.clear();
        // A null result is treated as an empty list.
        if (albums != null) this.albums.addAll(albums);
        DebugLog.loge("mAlbumList: " + this.albums.size());
        adapter.notifyDataSetChanged();

        if (this.albums.isEmpty()) {
            // The title is changed only when no query is active; while filtering, the title and
            // hint are left as they were.
            if (TextUtils.isEmpty(searchQuery)) {
                tvAlbumSearchTitle.setText(R.string.title_search_album);
                actvAlbumSearch.setHint(R.string.title_search_album);
            }
            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchQuery)) {
                // For example, with no query and 12 albums, both the title and the hint become the
                // search title text followed by " (12)".
                tvAlbumSearchTitle.setText(context.getString(R.string.title_search_album) + " (" + this.albums.size() + ")");
                actvAlbumSearch.setHint(context.getString(R.string.title_search_album) + " (" + this.albums.size() + ")");
            }
            // The list is non-empty here, so this call amounts to showEmptyState(false).
            updateEmptyState();
        }
    }

    @Override
    public void setGridLayout(boolean isGrid) {
        // A new layout manager is made for each switch, and the adapter is set again so the list
        // is laid out anew.
        rvAlbums.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(getContext()));
        rvAlbums.setItemAnimator(new DefaultItemAnimator());
        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGrid);
    }

    @Override
    public void onAlbumSelected(Album album) {
        // The details fragment goes into the fr_album_details container of this fragment's child
        // manager, under the tag "ALBUM_DETAILS".
        albumDetails = AlbumDetailsFragment.newInstance(album);
        FragmentUtils.addFragment(
                albumDetails, true, "ALBUM_DETAILS", getChildFragmentManager(), R.id.fr_album_details);
    }

    @Override
    public void onAlbumMenuClick(View view, Album album, int position) {
        // The popup menu is created on first use and reused for later rows.
        if (popupMenu == null) {
            popupMenu = new MorePopupMenu(context);
        }
        popupMenu.show(view, album);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearAlbumSearch() {
        // The first press empties the text, which through the watcher clears the filter; a press
        // on an empty field closes the search bar and hides the keyboard.
        if (actvAlbumSearch.getText() != null && !actvAlbumSearch.getText().toString().isEmpty()) {
            actvAlbumSearch.setText(null);
        } else {
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onAlbumSearch() {
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            AppUtils.setKeyboardVisible(getActivity(), true);
            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onAlbumTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke updates searchQuery and asks the presenter to search, including when the
        // text is set from code.
        searchQuery = s.toString();
        filterAlbums(s.toString());
    }

    @Override
    public synchronized boolean handleBack() {
        // The details fragment is destroyed and forgotten before the base class handles back, so
        // onVisible stops delegating to it.
        if (albumDetails != null) {
            albumDetails.onDestroy();
            albumDetails = null;
        }

        return super.handleBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbind nulls the view fields, and detaching the presenter stops results reaching views
        // that no longer exist.
        unbinder.unbind();
        presenter.detachView();
    }
}

/*
 * Shows the artist list screen: a searchable, refreshable list, an empty-state area that may hold
 * an ad, and a child container for an artist's details. A presenter made in onCreateView loads or
 * searches artists and calls back showArtists, which refills the artists list in place. The
 * adapter holds that same list, so notifyDataSetChanged is enough to redraw it. Every change in
 * the search box runs a search and updates searchText, which is saved in the instance state and
 * restored on recreation. Row clicks open the details fragment, whose reference steers onVisible
 * and handleBack until back is handled.
 */
package com.bribelia.mp3player.ui.artist.list;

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

import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.MorePopupMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.artist.details.ArtistDetailsFragment;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends BaseFragment implements ArtistView {

    @BindView(R.id.rv_artists)
    RecyclerView rvArtists;
    @BindView(R.id.swipe_refresh_artists)
    SwipeRefreshLayout swipeRefreshArtists;
    @BindView(R.id.iv_no_data)
    ImageView ivArtistNoArtist;
    @BindView(R.id.tv_no_data)
    TextView tvArtistNoArtist;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyArtist;
    @BindView(R.id.ib_song_search)
    ImageView ibArtistSearch;
    @BindView(R.id.txt_search_title)
    TextView tvArtistSearchTitle;
    @BindView(R.id.actv_song_search_track)
    AutoCompleteTextView actvArtistSearch;
    @BindView(R.id.rl_song_search)
    RelativeLayout rlArtistSearch;
    @BindView(R.id.box_search)
    View boxArtistSearch;
    @BindView(R.id.btn_sort_list)
    View btnSortList;

    private ArtistAdapter adapter;
    /**
     * This list is shared by reference with the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter always sees the current contents.
     */
    private List<Artist> artists = new ArrayList<>();
    private ArtistDetailsFragment detailsFragment;
    private Context context;
    private Unbinder unbinder;
    private ArtistListPresenter presenter;
    /**
     * Last text typed in the search box. When it is empty there is no search, and showArtists adds
     * the artist count to the title.
     */
    private String searchText = "";

    private SortHelper sortMenu;
    private MorePopupMenu artistMenu;

    public static ArtistFragment newInstance() {
        Bundle args = new Bundle();
        ArtistFragment fragment = new ArtistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // The sort menu is created once for each fragment instance, the presenter for each view.
        this.sortMenu = new SortHelper(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made and attached for each view; onDestroyView detaches it when the
        // views are unbound.
        this.presenter = new ArtistListPresenter(this.context);
        this.presenter.attachView(this);
        final View view = inflater.inflate(R.layout.fragment_artists, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        ivArtistNoArtist.setImageResource(R.drawable.ic_no_artist);
        tvArtistNoArtist.setText(R.string.tab_artist_no_artist);

        // Setting the restored text fires the search box's text watcher, which stores searchText
        // and starts a search. onArtistsSearch then toggles the search row. All of this happens
        // before onViewCreated runs setupList.
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
                actvArtistSearch.setText(savedInstanceState.getString("searchText"));
                onArtistsSearch();
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreateView reads this same key back. An empty string is saved when no search is
        // active, and the restore step skips it.
        outState.putString("searchText", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    private void setupList() {
        tvArtistSearchTitle.setText(R.string.title_search_artists);
        actvArtistSearch.setHint(R.string.title_search_artists);

        // The adapter gets the shared artists list and this fragment as its click listener, so row
        // taps arrive at onArtistSelected and onArtistMenuClick.
        adapter = new ArtistAdapter(context, artists, this);
        rvArtists.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvArtists.setAdapter(this.adapter);
        presenter.loadArtists();

        // A pull to refresh reloads the full list; showArtists stops the spinner once the result
        // comes back.
        swipeRefreshArtists.setOnRefreshListener(() -> refreshArtists());

        setupSearch();
    }

    private void refreshArtists() {
        presenter.loadArtists();
    }

    private void setupSearch() {
        AppUtils.setKeyboardVisible(getActivity(), false);
        actvArtistSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        actvArtistSearch.setOnEditorActionListener((view, actionId, keyEvent) -> onSearchAction(view, actionId, keyEvent));
    }

    private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any of these five keyboard actions counts as submitting the search; other action ids are
        // ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {
            searchArtists(actvArtistSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getBaseActivity(), false);
            // After the keyboard is hidden, focus is requested again 200 ms later. focusSearch
            // checks for null because unbinding may have cleared the field by then.
            new Handler().postDelayed(() -> focusSearch(), 200);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void focusSearch() {
        if (actvArtistSearch != null) actvArtistSearch.requestFocus();
    }

    private void searchArtists(String s) {
        presenter.search(s);
    }

    /**
     * Showing the empty state hides the sort button and then calls onVisible, which may swap the
     * no-data image for an ad.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            btnSortList.setVisibility(View.GONE);
            tvArtistNoArtist.setVisibility(View.VISIBLE);
            ivArtistNoArtist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyArtist.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvArtistNoArtist.setVisibility(View.GONE);
            ivArtistNoArtist.setVisibility(View.GONE);
            llAdsContainerEmptyArtist.setVisibility(View.GONE);
        }
    }

    private void updateEmptyState() {
        if (artists.isEmpty()) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // When a details fragment exists and is added, the call is forwarded to it and
            // this list is left alone. An ad is placed only when the list is empty and the primary
            // ad's view is visible, and the no-data image is hidden while it shows. Any exception
            // is printed and swallowed.
            if (AppConfig.adsEnabled && getUserVisibleHint()) {
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.onVisible();
                } else {
                    if (artists.isEmpty()) {
                        if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                            ivArtistNoArtist.setVisibility(View.GONE);
                            AdSlots.primaryAd.attachTo(llAdsContainerEmptyArtist);
                        } else {
                            ivArtistNoArtist.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showArtists(List<Artist> list) {
        // Any result ends a pull-to-refresh that is in progress.
        if (swipeRefreshArtists.isRefreshing()) {
            swipeRefreshArtists.setRefreshing(false);
        }
        artists.clear();
        // A null list is treated as empty.
        if (list != null) {
            artists.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (artists.isEmpty()) {
            // The title and hint are rewritten only while no search text is entered, so search
            // results leave them as they are. With 12 artists they read the search title followed
            // by " (12)".
            if (TextUtils.isEmpty(searchText)) {
                tvArtistSearchTitle.setText(R.string.title_search_artists);
                actvArtistSearch.setHint(R.string.title_search_artists);
            }
            setEmptyViewVisible(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                tvArtistSearchTitle.setText(context.getString(R.string.title_search_artists) + " (" + artists.size() + ")");
                actvArtistSearch.setHint(context.getString(R.string.title_search_artists) + " (" + artists.size() + ")");
            }
            // The list is not empty here, so this hides the empty state.
            updateEmptyState();
        }
    }

    @OnClick(R.id.btn_sort_list)
    void sortListArtist() {
        sortMenu.showSortMenu(btnSortList, "ARTIST");
    }

    @Override
    public void onArtistSelected(Artist artist) {
        // The reference is kept so that onVisible and handleBack can route to the details
        // screen.
        detailsFragment = ArtistDetailsFragment.newInstance(artist);
        FragmentUtils.addFragment(detailsFragment, true, "ARTIST_DETAILS", getChildFragmentManager(), R.id.fr_artist_details);
    }

    @Override
    public void onArtistMenuClick(View view, Artist artist, int pos) {
        // The popup is built on the first menu tap and reused for later rows; the position
        // argument is not passed on.
        if (artistMenu == null) {
            artistMenu = new MorePopupMenu(context);
        }
        artistMenu.show(view, artist);
    }

    @OnClick(R.id.btn_clear_search_text)
    void onClearArtistSearch() {
        // A tap while the box holds text empties it, which fires the text watcher and searches
        // with an empty string. A tap on an already empty box closes the search row and makes the
        // search icon clickable again.
        if (actvArtistSearch.getText() != null && !actvArtistSearch.getText().toString().isEmpty()) {
            actvArtistSearch.setText(null);
        } else {
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            rlArtistSearch.setVisibility(View.GONE);
            ibArtistSearch.setClickable(true);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_song_search, R.id.txt_search_title})
    void onArtistsSearch() {
        // While the row is open, the title is hidden and the icon takes no clicks;
        // onClearArtistSearch on an empty box restores both.
        if (rlArtistSearch.getVisibility() == View.GONE) {
            rlArtistSearch.setVisibility(View.VISIBLE);
            actvArtistSearch.requestFocus();
            AppUtils.setKeyboardVisible(getActivity(), true);
            tvArtistSearchTitle.setVisibility(View.GONE);
            ibArtistSearch.setClickable(false);
        } else {
            rlArtistSearch.setVisibility(View.GONE);
            tvArtistSearchTitle.setVisibility(View.VISIBLE);
            AppUtils.setKeyboardVisible(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_song_search_track)
    void onArtistsTextChanged(CharSequence s, int start, int before, int count) {
        // Each change to the text, down to a single character, updates searchText and asks the
        // presenter to search, so results follow the typing.
        searchText = s.toString();
        searchArtists(s.toString());
    }

    @Override
    public synchronized boolean handleBack() {
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.handleBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields and removes their listeners. The presenter is detached
        // afterwards, and the next onCreateView makes a new one.
        unbinder.unbind();
        presenter.detachView();
    }
}

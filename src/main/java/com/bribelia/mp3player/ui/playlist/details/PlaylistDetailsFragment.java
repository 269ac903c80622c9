/*
 * Shows one playlist's songs in a list with a title, pull-to-refresh, a sort button, an overflow
 * popup and an empty state that can hold an ad. The fragment reads the playlist id from its
 * arguments, builds a presenter in onCreateView and asks it to load. The presenter calls back
 * showPlaylist, which fetches the songs by id (the ids -1, -2 and -3 each have their own source)
 * and refills the shared songs list that the adapter draws. The popup either shuffles those songs
 * into playback or opens a name dialog that copies them into a new playlist through the presenter.
 * When the copy finishes, onPlaylistCopied takes the user back.
 */
package com.bribelia.mp3player.ui.playlist.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.actions.SortHelper;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.pservices.loaders.HistoryProvider;
import com.bribelia.mp3player.pservices.loaders.LocalSongHelper;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.main.MainActivity;
import com.bribelia.mp3player.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.bribelia.mp3player.ui.songs.SongAdapter;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistDetailsFragment extends BaseFragment implements PlaylistDetailsView {
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.iv_no_data)
    ImageView ivPlDetailNoSong;
    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;

    private Unbinder unbinder;
    private Context context;
    private long playlistId;
    /**
     * Set from the loaded playlist in showPlaylist and used to prefill the save-as dialog, so it
     * is null until the first successful load.
     */
    private String playlistName;
    /**
     * Refilled in place by showPlaylist rather than replaced, so the reference handed to
     * SongAdapter in setupViews stays the list on screen; playback and the song menu are given the
     * same list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private GreenDAOHelper dbManager;
    /**
     * Kept so that a second request while the dialog is showing is ignored.
     */
    private MaterialDialog newPlaylistDialog;
    private PlaylistDetailsPresenter presenter;

    private SongMenu songOptionsPopup;
    /**
     * The popup currently open; it is replaced on each open and dismissed by the menu item
     * handlers.
     */
    private PopupWindow popupWindow;
    private SortHelper sortPopup;
    private SongAdapter songAdapter;

    /**
     * Stores the id under "playlistId", which onCreate reads back; a fragment created without this
     * factory has null arguments and onCreate fails.
     */
    public static PlaylistDetailsFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("playlistId", id);
        PlaylistDetailsFragment f = new PlaylistDetailsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        this.playlistId = getArguments().getLong("playlistId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for each view, and it registers with the event bus in its
        // constructor; onDestroyView detaches it again.
        presenter = new PlaylistDetailsPresenter(context);
        presenter.attachView(this);
        View rootview = inflater.inflate(R.layout.fragment_playlist_details, container, false);
        // Binding has to happen before any bound field below is used; the returned unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootview);
        sortPopup = new SortHelper(context);
        dbManager = DataManager.getInstance().getDbHelper();
        ivPlDetailNoSong.setImageResource(R.drawable.ic_no_song);
        tvPlDetailNoSong.setText(R.string.tab_pl_detail_no_song);
        return rootview;
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View view) {
        sortPopup.showSortMenu(view, "SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public void setupViews() {
        songAdapter = new SongAdapter(context, songs, this);
        songAdapter.setSelectedTag(playlistId);
        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(songAdapter);
        // Started after the adapter is attached because the presenter calls showPlaylist
        // synchronously, and that calls notifyDataSetChanged on songAdapter.
        presenter.loadPlaylist(playlistId);
        // A pull reloads the same id; showPlaylist turns the spinner off when the result arrives.
        swipeRefreshPlDetail.setOnRefreshListener(this::refreshSongs);

        // songs can't be added to the built-in playlists
        if (playlistId == -1 || playlistId == -2 || playlistId == -3) {
            ivPlDetailAdd.setVisibility(View.GONE);
        }
    }

    private void refreshSongs() {
        presenter.loadPlaylist(playlistId);
    }

    private void showNewPlaylistDialog() {
        // if the dialog has already been shown, do nothing
        if (newPlaylistDialog != null && newPlaylistDialog.isShowing())
            return;

        String lblCopyOf = context.getString(R.string.lbl_copy_of);

        // The name is prefilled with the lbl_copy_of string, a space, then playlistName.
        // autoDismiss(false) keeps the dialog up after either button, so each handler dismisses it
        // itself, which lets a rejected name stay open for correction.
        newPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), lblCopyOf + " " + playlistName,
                        PlaylistDetailsFragment::onNewPlaylistTextChanged)
                .negativeText(R.string.msg_cancel)
                .onNegative(this::onNewPlaylistCancel)
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive(this::onNewPlaylistConfirm)
                .build();
        newPlaylistDialog.show();
    }

    /**
     * Empty because the name is read only when the user confirms.
     */
    private static void onNewPlaylistTextChanged(MaterialDialog d, CharSequence s) {
    }

    private void onNewPlaylistCancel(MaterialDialog dialog, DialogAction which) {
        // hide keyboard
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Trims the name and rejects it with a toast if it is blank or already taken, leaving the
     * dialog open; for example, "   " trims to empty and is refused. Otherwise it starts the copy
     * and closes the dialog.
     */
    private void onNewPlaylistConfirm(MaterialDialog dialog, DialogAction which) {
        String playlistName = dialog.getInputEditText().getText().toString().trim();
        if (playlistName.isEmpty()) {
            AppUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
        }
        if (presenter.playlistExists(playlistName)) {
            AppUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
        }
        // The copy finishes on a background thread, and success comes back later through
        // onPlaylistCopied.
        presenter.createPlaylist(playlistName);
        dialog.dismiss();
    }

    @SuppressLint("RestrictedApi")
    private void showPopupMenu() {
        // Closes any earlier popup so that only one is open at a time.
        if (popupWindow != null)
            popupWindow.dismiss();

        View view = LayoutInflater.from(context).inflate(R.layout.popup_playlist, null);
        // The items are wired after showing, on the same inflated view, so their listeners still
        // take effect.
        showPopupAt(ivPlMore, view);

        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        view.findViewById(R.id.menu_shuffle_all).setBackgroundResource(theme.itemBackground);
        view.findViewById(R.id.menu_shuffle_all).setOnClickListener(v -> onShuffleAllClick(v));
        view.findViewById(R.id.menu_save_as).setBackgroundResource(theme.itemBackground);
        view.findViewById(R.id.menu_save_as).setOnClickListener(v -> onSaveAsClick(v));
    }

    /**
     * Shuffles the songs exactly as the last showPlaylist left them.
     */
    private void onShuffleAllClick(View v) {
        popupWindow.dismiss();
        PlaybackController.openAndShuffleQueue(songs, true);
    }

    private void onSaveAsClick(View v) {
        popupWindow.dismiss();
        showNewPlaylistDialog();
    }

    /**
     * Pins the popup to the right side, opening below the anchor when it is near the top of the
     * screen and above it otherwise. The threshold is four item heights: with a 48 px item it is
     * 192, so a 40 px anchor whose top is at 200 is under 232 and opens downward.
     */
    private void showPopupAt(View anchorView, View view) {
        // Being focusable and outside-touchable, with a transparent background, lets a tap outside
        // the popup dismiss it.
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());

        // The cast requires the context saved in onCreate to be an Activity; the screen height is
        // needed to measure from the bottom edge.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int arrowWidth = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        if (anchorRect.top < threshold + anchorView.getHeight()) {
            // With TOP gravity, y is the anchor's bottom less the arrow size, so the arrow
            // overlaps the anchor; x is half the anchor's width in from the right.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, anchorView.getWidth() / 2,
                    anchorRect.bottom - arrowWidth);

        } else {
            // With BOTTOM gravity, y is the distance from the bottom of the screen up to the
            // anchor's top, less the arrow size.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, anchorView.getWidth() / 2,
                    displayMetrics.heightPixels - anchorRect.top - arrowWidth);
        }
    }

    /**
     * Fills the empty state with the shared primary ad only when ads are enabled, the list is
     * empty and the fragment is visible. If that ad or its view is missing or not visible, the
     * no-song image stays instead. Any exception is caught and printed.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        try {
            if (!AppConfig.adsEnabled || !songs.isEmpty() || !isVisible())
                return;
            if (AdSlots.primaryAd == null || AdSlots.primaryAd.getAdView() == null || AdSlots.primaryAd.getAdView().getVisibility() != View.VISIBLE) {
                ivPlDetailNoSong.setVisibility(View.VISIBLE);
                return;
            }
            ivPlDetailNoSong.setVisibility(View.GONE);

            // The ad is placed in the empty-state container, and the no-song image was hidden just
            // above to make room for it.
            AdSlots.primaryAd.attachTo(llAdsContainerEmptyPlDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the text, image and ad container together; showing also runs onVisible, which
     * chooses between the image and the ad.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        if (swipeRefreshPlDetail.isRefreshing())
            swipeRefreshPlDetail.setRefreshing(false);
        if (playlist != null) {
            this.playlistName = playlist.getShowedPlaylistName();
            tvPlDetailTitle.setText(playlist.getShowedPlaylistName());
            songs.clear();
            List<Song> songsFound = null;
            // History is requested already sorted, while the most-played and recently-added lists
            // are sorted here with the same preference.
            if (playlist.getId() == -1) {
                songsFound = DataManager.getInstance().getDbHelper().getSongListInHistory(AppPrefs.getSongSort(context),
                        AppPrefs.isSongSortDesc(context));
            } else if (playlist.getId() == -2) {
                songsFound = HistoryProvider.getMostPlayedSongs(context);
                sortSongs(songsFound, AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
            } else if (playlist.getId() == -3) {
                songsFound = LocalSongHelper.getRecentlyAddedSongs(context);
                sortSongs(songsFound, AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
            } else {
                songsFound = dbManager.getSongListOfPlaylist(playlist.getId(),
                        AppPrefs.getSongSort(context), AppPrefs.isSongSortDesc(context));
            }

            // A source that returns null counts as no songs, so the empty state appears.
            if (songsFound == null)
                songsFound = new ArrayList<>();
            songs.addAll(songsFound);
            songAdapter.notifyDataSetChanged();
        }

        if (songs.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    /**
     * Sorts the given list in place and does nothing for null.
     */
    private void sortSongs(List<Song> songs, SongSort sort, boolean descending) {
        if (songs != null) Collections.sort(songs, (o1, o2) -> compareSongs(sort, descending, o1, o2));
    }

    /**
     * Maps the field difference to -1/0/1, so with descending false a smaller title or duration
     * sorts first; e.g. durations 300 and 200 give result 100, returned as 1.
     */
    private static int compareSongs(SongSort sort, boolean descending, Song o1, Song o2) {
        // A sort that matches no branch leaves result at 0, and Collections.sort is stable, so the
        // order is kept.
        long result = 0;
        // The text fields use String.compareTo, which is case-sensitive: "b" sorts after "Z".
        if (sort == SongSort.NAME) {
            result = o1.title.compareTo(o2.title);
        } else if (sort == SongSort.ALBUM) {
            result = o1.albumName.compareTo(o2.albumName);
        } else if (sort == SongSort.ARTIST) {
            result = o1.artistName.compareTo(o2.artistName);
        } else if (sort == SongSort.DURATION) {
            result = o1.duration - o2.duration;
        } else if (sort == SongSort.DATE_MODIFIED) {
            result = o1.dateModified - o2.dateModified;
        }

        // If descending order
        if (descending)
            result = -result;

        // Only the descending flip above changes the sign, so "descending" true yields the larger
        // values first.
        return (result > 0) ? 1 : ((result < 0) ? -1 : 0);
    }

    /**
     * Runs after a save-as copy completes, then leaves this screen.
     */
    @Override
    public void onPlaylistCopied() {
        AppUtils.showToast(context, R.string.msg_playlist_copy_ok);
        onBack();
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The position indexes songs, which lines up with the adapter because both share one list.
        PlaybackController.openQueue(songs, position, true);
    }

    @Override
    public void onSongMoreClick(View anchorView, Song song, int position) {
        // Created once, on first use, and reused for every song.
        if (songOptionsPopup == null)
            songOptionsPopup = new SongMenu(context, getChildFragmentManager());
        songOptionsPopup.showSongMenu(anchorView, song, position, songs);
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack() {
        requireActivity().onBackPressed();
    }

    /**
     * Casts the host to MainActivity, so this fragment must be shown inside it.
     */
    @Override
    public boolean handleBack() {
        ((MainActivity) requireActivity()).updateFabVisibility();
        return true;
    }

    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, PlaylistAddSongActivity.class);
        // The id is passed under "PLAYLIST_ID"; the add button is hidden for ids -1 to -3, so this
        // only runs for other ids.
        intent.putExtra("PLAYLIST_ID", playlistId);
        context.startActivity(intent);
    }

    @OnClick(R.id.ib_pl_detail_more)
    void onShowPlaylistMenu() {
        showPopupMenu();
    }


    // swallows clicks on the root container
    @OnClick(R.id.root_container)
    void fakeClick() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detachView also unregisters the presenter from the event bus, so later bus events no
        // longer reload into the released views.
        unbinder.unbind();
        presenter.detachView();
    }
}

/*
 * Lists the folders that the presenter's include-folder query returns, lets the user open a
 * folder's songs in a dialog or hide one or more folders, and switches between the list and an
 * empty state that may hold an ad. The presenter is created and attached when the fragment is
 * created. It is asked for folders once the list is set up, and it answers through showFolders and
 * onFoldersExcluded. One folders list is shared by reference with the adapter, so it is only ever
 * refilled in place. Views are bound at inflation and unbound together with detaching the
 * presenter.
 */
package com.bribelia.mp3player.ui.exclude.item.include;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.exclude.ExcludeBaseFragment;
import com.bribelia.mp3player.ui.exclude.ExcludeSongActivity;
import com.bribelia.mp3player.ui.exclude.SongsIncludeExclueFragment;
import com.bribelia.mp3player.ui.exclude.item.FolderSelectAdapter;
import com.bribelia.mp3player.ui.exclude.item.FolderSelectListener;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class IncludeFoldersFragment extends ExcludeBaseFragment implements IncludeFoldersView {
    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.iv_no_data)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_no_data)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.fab_add_exclude_folder)
    FloatingActionButton fab;
    private Context context;
    private Unbinder unbinder;
    private IncludeFoldersPresenter presenter;
    private FolderSelectAdapter adapter;
    /**
     * The adapter reads this same list object, so reassigning the field would leave the adapter
     * showing stale data; only clear and addAll touch it.
     */
    private List<Folder> folders = new ArrayList<>();

    public static IncludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        // The presenter registers itself on the event bus in its constructor, so the fragment must
        // reach the teardown that calls detachView or it keeps receiving events.
        presenter = new IncludeFoldersPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    private void setupList() {
        // The add-folder button comes from the shared layout and has no role on this tab.
        fab.setVisibility(View.GONE);
        adapter = new FolderSelectAdapter(context, folders, false, new FolderSelectListener() {
            @Override
            public void onFolderHideClick(int position, Folder folder) {
                // A single hide tap makes the one folder the selection, so it goes through the same
                // presenter path and confirmation as a multi-selection.
                List<Folder> options = adapter.getSelectedFolders();
                options.clear();
                options.add(folder);
                presenter.hideFolders(options);
            }

            @Override
            public void onFolderClick(int position, Folder folder) {
                // A folder with no songs gets a message instead of an empty songs dialog.
                if (folder.getSongList().size() > 0) {
                    // The "dialog" tag is shared by this lookup and the show call below, so a
                    // fragment left over from an earlier tap is found first and passed on before
                    // the new one is shown.
                    Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        getChildFragmentManager().beginTransaction().remove(prev).commit();
                    }
                    SongsIncludeExclueFragment.newInstance(folder).show(getChildFragmentManager(), "dialog");
                } else {
                    AppUtils.showToast(getActivity(), R.string.no_song_folder);
                }
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // Loading starts only after the adapter is attached, because showFolders notifies the
        // adapter and can run straight away when the duration filter is off.
        presenter.loadIncludeFolders();
        // showFolders only toggles visibility, so setting the empty text here covers either
        // loading path.
        tvSongNoSong.setText(R.string.tab_include_nosong);
    }

    /**
     * The ad is moved into the empty container only when ads are enabled, no folders are loaded
     * and the fragment is visible to the user. If the shared primary ad or its view is missing or
     * not visible, the placeholder image is shown instead. Exceptions in this part are printed and not rethrown, so
     * they don't escape the lifecycle call. showFolders also calls this when a result is empty.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // show the ad in the empty state
            if (AppConfig.adsEnabled
                    && folders.isEmpty() && getUserVisibleHint()) {
                if (AdSlots.primaryAd != null && AdSlots.primaryAd.getAdView() != null && AdSlots.primaryAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdSlots.primaryAd.attachTo(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back is passed to the host activity and always reported as handled.
     */
    @Override
    protected boolean handleBack() {
        requireActivity().onBackPressed();
        return true;
    }

    /**
     * Unbinding nulls the view fields; detaching also unregisters the presenter from the bus, so
     * later song-list events no longer reload into this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Sends every selected folder to the presenter's hide path; with an empty selection it only
     * shows a message.
     */
    public void hideSelected() {
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            AppUtils.showToast(context, R.string.lbl_exclude_folders_selected_empty);
            return;
        }
        presenter.hideFolders(adapter.getSelectedFolders());
    }

    public boolean isFolderListEmpty(){
        return folders.isEmpty();
    }

    /**
     * A null list is treated as empty. An empty result shows the text, image and ad container and
     * runs onVisible() again to place the ad; otherwise all three are hidden. The host must be an
     * ExcludeSongActivity, whose menu is hidden exactly when the list is empty. The adapter is
     * notified last, after the list is refilled.
     */
    @Override
    public void showFolders(List<Folder> folders) {
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }
        if (this.folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((ExcludeSongActivity)requireActivity()).setMenuHidden(this.isFolderListEmpty());
        adapter.notifyDataSetChanged();
    }

    /**
     * With more than one selected folder a general message is shown. Otherwise the first selected
     * folder's name is quoted before the hidden-folder text, so a folder named Podcasts gives
     * 'Podcasts' followed by that string. Exceptions while building the message are printed, and
     * the selection is cleared either way.
     */
    @Override
    public void onFoldersExcluded() {
        try {
            if (adapter.getSelectedFolders().size() > 1) {
                AppUtils.showToast(context, R.string.msg_hiden_folder_successfully);
            } else {
                Folder folder = adapter.getSelectedFolders().get(0);
                AppUtils.showToast(context, "'" + folder.getName() + "' " + getString(R.string.txt_hidden_folder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.clearSelectedFolders();
    }
}

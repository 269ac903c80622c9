/*
 * Hosts the full-screen player, which has a pager of player pages with an indicator, a controls
 * view placed in a frame, a more-options popup and a bottom banner. onCreate binds the views,
 * attaches a PlayerPresenter and calls setupPlayer. setupPlayer builds the pager while it is
 * hidden, asks the presenter for playlists, and fades the pager in on the saved or default page 50
 * ms later. The presenter reports back through loadBackground and setPlaylists, and the playlist
 * list it fills is what addToPlaylist later offers. When the music service connects, the controls
 * view is registered as a listener and any URI carried by the intent is played; on disconnect the
 * listener is removed.
 */
package com.bribelia.mp3player.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.utility.DebugLog;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.SongMenu;
import com.bribelia.mp3player.actions.WriteSettingsHandler;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.wallpaper.WallpaperFragment;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayerView so the presenter can push the background image and the playlist list into
 * this screen.
 */
public class PlayerActivity extends BaseMusicServiceActivity implements PlayerView {
    @BindView(R.id.iv_player_background)
    AppCompatImageView ivPlayerBackground;
    @BindView(R.id.pager_player)
    ViewPager pagerPlayer;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.ib_player_more)
    ImageButton ibPlayerMore;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.view_pager_indicator)
    ViewPagerIndicator viewPagerIndicator;

    /**
     * Static, so it is shared by every launch call in the process; it holds elapsedRealtime
     * milliseconds of the last accepted launch and is reset to 0 in onPause.
     */
    private static long lastLaunchTime;
    private Context context;
    private PlayerPresenter presenter;
    private PlayerPagerAdapter pagerAdapter;
    private PlayingPlayerView playingView;
    private MaterialDialog addPlaylistDialog;
    private WriteSettingsHandler writeSettingsHandler;
    private PopupWindow popupWindow;

    /**
     * Starts non-null, and setPlaylists keeps it non-null, so addToPlaylist can call size()
     * without a null check.
     */
    private List<Playlist> playlists = new ArrayList<>();

    /**
     * Starts the activity only when canLaunchNow accepts the call; request code 12 gets no
     * handling in this class's onActivityResult.
     */
    public static void launch(Activity activity) {
        if (canLaunchNow()) {
            Intent intent = new Intent(activity, PlayerActivity.class);
            activity.startActivityForResult(intent, 12);
        }
    }

    // Ignores launches that come less than 3 seconds after the previous one
    public static boolean canLaunchNow() {
        if (SystemClock.elapsedRealtime() - lastLaunchTime < 3000) {
            return false;
        } else {
            // The stamp is taken only on success, so the window counts from the last accepted
            // launch: with calls at 10.0 s, 12.0 s and 13.5 s, the second is refused and the third
            // passes because 3500 ≥ 3000.
            lastLaunchTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // context is the activity itself, which is why showPopup can cast it to Activity.
        context = PlayerActivity.this;
        ButterKnife.bind(this);
        // The presenter must be attached before setupPlayer runs, because setupPlayer calls
        // presenter.loadPlaylists.
        presenter = new PlayerPresenter(context);
        presenter.attachView(this);
        writeSettingsHandler = new WriteSettingsHandler(context);
        // Restores the pager page saved in onSaveInstanceState; page 1 is used both for a fresh
        // start and when the key is absent.
        if (savedInstanceState != null) {
            setupPlayer(savedInstanceState.getInt("position", 1));
        } else {
            setupPlayer(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the stamp lets launch succeed right away once this screen is no longer in
        // front, instead of waiting out the 3-second window.
        lastLaunchTime = 0;
    }

    public void setupKeyboardListener() {
        // When the AppConfig flag is set, the banner is never hidden for the keyboard.
        if (AppConfig.keyboardListenerDisabled) return;
        KeyboardUtils.addKeyboardToggleListener(this, isVisible -> onKeyboardToggled(isVisible));
    }

    private void onKeyboardToggled(boolean isVisible) {
        // The banner is hidden only if an ad exists; re-showing waits 250 ms, and showBottomBanner
        // checks AdSlots.bannerAd again because it may have changed meanwhile.
        if (isVisible) {
            if (AdSlots.bannerAd != null)
                llBannerBottom.setVisibility(View.GONE);
        } else {
            new Handler().postDelayed(() -> showBottomBanner(), 250);
        }
    }

    private void showBottomBanner() {
        if (AdSlots.bannerAd != null)
            llBannerBottom.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current page is saved so onCreate can pass it back to setupPlayer after recreation.
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    private void setupPlayer(int position) {
        // The pager is made transparent immediately and only faded back in by setCurrentPage,
        // after the delayed jump to the chosen page.
        ViewCompat.animate(pagerPlayer).alpha(0.0F).setDuration(0L).start();
        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);
        viewPagerIndicator.setupWithViewPager(pagerPlayer);

        DebugLog.logd("init mPlayingPlayerView");
        // A new controls view is created on each setup; onServiceConnected registers it as a
        // music-service listener and onServiceDisconnected removes it.
        playingView = new PlayingPlayerView(context);
        frPlayerControls.addView(playingView);

        presenter.loadPlaylists();
        // The page switch is posted 50 ms later, with the position captured by the lambda.
        new Handler().postDelayed(() -> setCurrentPage(position), 50);
        setupKeyboardListener();
    }

    private void setCurrentPage(int position) {
        pagerPlayer.setCurrentItem(position);
        // Fades the pager from alpha 0 to 1 over 500 ms once the page is set.
        ViewCompat.animate(pagerPlayer).alpha(1.0F).setDuration(500L).start();
    }

    @Override
    protected void initBanners() {
        showBanner(llBannerBottom);
    }

    public void openEqualizer() {
        try {
            // Opens the system audio-effect panel for the player's current audio session; any
            // exception, such as no activity handling the action, shows a toast instead.
            final Intent effects = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
            effects.putExtra("android.media.extra.AUDIO_SESSION", PlaybackController.getAudioSessionId());
            startActivityForResult(effects, 11);
        } catch (Exception e) {
            AppUtils.showToast(context, R.string.msg_no_support_sound_effect);
        }
    }

    public void showAddPlaylistDialog() {
        // Prevents a second dialog from being stacked while one is already showing.
        if (addPlaylistDialog != null && addPlaylistDialog.isShowing()) return;
        // The dialog is not cancelable, so it closes only through its buttons; autoDismiss(false)
        // keeps it open when the Add handler rejects a name, and each handler dismisses the dialog
        // itself.
        addPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), "", (dialog, input) -> onPlaylistNameInput(dialog, input))
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> onAddPlaylistCancel(dialog, which))
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onAddPlaylistConfirm(dialog, which))
                .build();
        addPlaylistDialog.show();
    }

    private void onAddPlaylistCancel(MaterialDialog dialog, DialogAction which) {
        // The soft keyboard is hidden before the dialog goes away.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onAddPlaylistConfirm(MaterialDialog dialog, DialogAction which) {
        // The name is trimmed, so "  Rock " is checked and stored as "Rock", and input that is
        // only spaces counts as empty.
        String playlistName = dialog.getInputEditText().getText().toString().trim();
        if (playlistName.isEmpty()) {
            AppUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
        }
        if (presenter.isPlaylistNameExists(playlistName)) {
            AppUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
        }

        // The playlist is created first and then the current song is added to it by name; the
        // dialog closes only on this path.
        presenter.createPlaylist(playlistName);
        presenter.addSongToPlaylist(PlaybackController.getCurrentSong(), playlistName);
        dialog.dismiss();
    }

    private static void onPlaylistNameInput(MaterialDialog dialog, CharSequence input) {
    }

    public void addToPlaylist(View anchor) {
        // Builds a popup of playlists for the current song. Every item uses id Menu.NONE, so the
        // selection handler tells items apart by position and title.
        final PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        if (playlists.size() > 0) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                // The favorite playlist gets order 0 and the others get i+1, so the favorite is
                // listed first: for [A, Fav, B] the orders are 1, 0 and 3, which shows Fav, A, B.
                menu.add(Menu.NONE, Menu.NONE, playlist.getFavorite() ? 0 : i + 1, playlist.getShowedPlaylistName());
            }
        } else {
            // With no playlists, a disabled, centered red placeholder is shown, so it cannot be
            // picked as a playlist.
            MenuItem noPlaylistItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
            SpannableString title = new SpannableString(context.getString(R.string.tab_playlist_no_playlist));
            title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length(), 0);
            title.setSpan(new RelativeSizeSpan(1.0f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
            noPlaylistItem.setTitle(title);
            noPlaylistItem.setEnabled(false);
        }
        // Its order is the item count at this point; the title is padded with two spaces on each
        // side and styled green, centered and 1.2x size.
        MenuItem addItem = menu.add(Menu.NONE, Menu.NONE, menu.size(), "+");
        SpannableString title = new SpannableString("  " + context.getString(R.string.btn_add_new_playlist) + "  ");
        title.setSpan(new BackgroundColorSpan(ContextCompat.getColor(this, R.color.green_common)), 0, title.length(), 0);
        title.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length(), 0);
        title.setSpan(new RelativeSizeSpan(1.2f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);
        addItem.setTitle(title);
        popup.show();
        // The click listener is attached after show, and it receives both the popup and its menu.
        popup.setOnMenuItemClickListener(item -> onPlaylistMenuItemSelected(popup, menu, item));
    }

    private boolean onPlaylistMenuItemSelected(PopupMenu popup, Menu menu, MenuItem item) {
        // The last item is the "add new playlist" entry
        if (popup.getMenu().getItem(menu.size() - 1).equals(item)) {
            showAddPlaylistDialog();
        } else {
            // The item's title text, which came from getShowedPlaylistName, is passed to the
            // presenter as the playlist name.
            String playListName = item.getTitle().toString();
            presenter.addSongToPlaylist(PlaybackController.getCurrentSong(), playListName);
        }
        // Returning true marks the click as consumed.
        return true;
    }

    @Override
    public void onQueueChanged() {
        super.onQueueChanged();
    }

    @Override
    public void onMediaStoreChanged() {
        super.onMediaStoreChanged();
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
    }

    @Override
    public void onShuffleModeChanged() {
        super.onShuffleModeChanged();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
    }

    @Override
    public void onRepeatModeChanged() {
        super.onRepeatModeChanged();
    }

    @OnClick(R.id.ib_player_back)
    void onBack() {
        onBackPressed();
    }

    private void showPopup(View anchor, View layout) {
        // A focusable window that is dismissed by outside touches and has a transparent
        // background, sized to its content.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, which are used to decide whether the popup goes
        // above or below.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The room needed above the anchor is four times the one-item dimension. For example, with
        // a 48 px anchor, a 50 px item and a top of 200 px, 200 < 48 + 200, so the popup opens
        // below with y = bottom − arrow. Otherwise it uses bottom gravity with y = screen height −
        // top − arrow, which puts its bottom edge one arrow height below the anchor's top.
        int popupThreshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int popupArrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Show below the anchor when there is not enough room above it
        if (anchorRect.top < anchor.getHeight() + popupThreshold) {
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, anchor.getWidth() / 2, anchorRect.bottom - popupArrow);
        } else {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() / 2, metrics.heightPixels - anchorRect.top - popupArrow);
        }
    }

    @OnClick(R.id.ib_player_more)
    void onShowMoreOptions() {
        // Any previous popup is dismissed before a new one replaces the popupWindow reference.
        if (popupWindow != null) popupWindow.dismiss();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_player, null);
        showPopup(ibPlayerMore, popupView);
        // Each entry's handler dismisses the popup first and then acts on PlaybackController's
        // current song.
        popupView.findViewById(R.id.mi_add_to_playlist).setOnClickListener(view -> onAddToPlaylistClicked(view));
        popupView.findViewById(R.id.mi_add_to_favorite).setOnClickListener(view -> onAddToFavoriteClicked(view));
        popupView.findViewById(R.id.mi_ringtone).setOnClickListener(view -> onRingtoneClicked(view));
        popupView.findViewById(R.id.mi_effect).setOnClickListener(view -> onEffectClicked(view));
        popupView.findViewById(R.id.mi_song_share).setOnClickListener(view -> onShareClicked(view));
        popupView.findViewById(R.id.mi_song_properties).setOnClickListener(view -> onPropertiesClicked(view));
        try {
            // The favorite entry and its separator are set visible only when the current song is
            // not already a favorite; any exception from the lookup is printed and the popup stays
            // open.
            if (!DataManager.getInstance().getDbHelper().isExistSongInFavorites(PlaybackController.getCurrentSong().getId())) {
                popupView.findViewById(R.id.mi_add_to_favorite).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.sp_favorite).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddToPlaylistClicked(View view) {
        popupWindow.dismiss();
        // The playlist menu is anchored to the more button, because the popup that was clicked has
        // just been dismissed.
        addToPlaylist(ibPlayerMore);
    }

    private void onAddToFavoriteClicked(View view) {
        popupWindow.dismiss();
        PlaybackController.addToFavorites(PlaybackController.getCurrentSong());
    }

    private void onRingtoneClicked(View view) {
        popupWindow.dismiss();
        writeSettingsHandler.setAsRingtone(PlaybackController.getCurrentSong());
    }

    private void onEffectClicked(View view) {
        popupWindow.dismiss();
        openEqualizer();
    }

    private void onShareClicked(View view) {
        popupWindow.dismiss();
        AppUtils.shareSong(PlayerActivity.this, PlaybackController.getCurrentSong());
    }

    private void onPropertiesClicked(View view) {
        popupWindow.dismiss();
        SongMenu.showProperties(context, PlaybackController.getCurrentSong());
    }

    @OnClick(R.id.ib_player_timer)
    void onSetTimer() {
        // The sleep-timer dialog reads and writes its end time through this callback, which stores
        // it in AppPrefs.
        SleepTimerDialogFragment timerDialog = new SleepTimerDialogFragment();
        timerDialog.setListener(new SleepTimerDialogFragment.TimerCallback() {
            @Override
            public long getEndTime() {
                return AppPrefs.getSleepTimerEndTime(PlayerActivity.this);
            }

            @Override
            public void setEndTime(long endTime) {
                AppPrefs.setSleepTimerEndTime(PlayerActivity.this, endTime);
            }
        });
        timerDialog.show(getSupportFragmentManager(), "Timer Dialog");
    }

    @OnClick(R.id.ib_player_setting_background)
    void onSetBackground() {
        // Adds WallpaperFragment into the fr_fragment_choose_wallpaper container under the tag
        // CHOOSE_WALLPAPER.
        FragmentUtils.addFragment(WallpaperFragment.newInstance(), true, "CHOOSE_WALLPAPER", getSupportFragmentManager(), R.id.fr_fragment_choose_wallpaper);
    }

    @Override
    public void loadBackground(int background) {
        // The same resource id is passed for both image arguments of loadImage.
        AppUtils.loadImage(this, background, background, ivPlayerBackground);
    }

    @Override
    public void setPlaylists(List<Playlist> playlists) {
        // A null list from the presenter is replaced with an empty one, which keeps the playlists
        // invariant.
        this.playlists = playlists;
        if (this.playlists == null) this.playlists = new ArrayList<>();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // playingView is registered before the base class handles the connection, and the intent
        // is handled after it.
        addMusicServiceListener(playingView);
        super.onServiceConnected();
        handleIntent(getIntent());
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        super.onServiceDisconnected();
        // The listener is removed only after the base class has processed the disconnect.
        removeMusicServiceListener(playingView);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled at once; the intent from the first launch waits for
        // onServiceConnected instead.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        boolean intentHandled = false;
        Uri uri = intent.getData();
        // Only a non-empty data URI is played, and it is then cleared by replacing the intent, so
        // a later reconnect calling handleIntent(getIntent()) does not play the same URI again.
        if (uri != null && uri.toString().length() > 0) {
            PlaybackController.playFromUri(uri);
            intentHandled = true;
        }

        if (intentHandled) {
            setIntent(new Intent());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is forwarded to writeSettingsHandler; the other request codes
        // started from this class are not handled here.
        if (requestCode == 10) {
            if (writeSettingsHandler != null) {
                writeSettingsHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and any open popup or dialog is dismissed before the base
        // class destroys the activity, so no window outlives it.
        presenter.detachView();
        if (popupWindow != null) popupWindow.dismiss();
        if (addPlaylistDialog != null) addPlaylistDialog.dismiss();
        super.onDestroy();
    }
}

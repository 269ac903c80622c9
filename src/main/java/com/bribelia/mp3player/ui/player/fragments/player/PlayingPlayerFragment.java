/*
 * Shows the current song's artwork in a circular avatar that spins while playback runs, and gives
 * that space to a large banner ad when one loads. Updates come three ways: MusicServiceListener
 * callbacks, registered with the hosting PlayerActivity from onResume to onPause; EventBus events
 * while the view exists; and layout changes, which rebuild the spin. A loaded ad hides the avatar,
 * and a failed load or ads being off shows it again. The banner loader lives in the static
 * AdSlots.largeBannerAd, so fragment instances reuse it.
 */
package com.bribelia.mp3player.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.core.events.CoreEventType;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.EventHolder;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.callback.MusicServiceListener;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseFragment;
import de.hdodenhof.circleimageview.CircleImageView;
import com.bribelia.mp3player.ui.player.PlayerActivity;
import com.bribelia.mp3player.utils.AdBannerLoader;
import com.bribelia.mp3player.utils.AdHelper;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PlayingPlayerFragment extends BaseFragment implements MusicServiceListener {

    @BindView(R.id.iv_song_avatar)
    CircleImageView ivSongAvatar;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmpty;

    private Unbinder unbinder;
    private Context context;
    private RotateAnimation rotateAnimation;
    /**
     * Made anew with each view; its null checks cover callbacks that arrive after unbind has
     * cleared ivSongAvatar.
     */
    private com.google.android.gms.ads.AdListener adListener;

    public static PlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragment fragment = new PlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the PlayerActivity cast in onResume()/onPause() works. This assumes the fragment is always
        // hosted by PlayerActivity.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_player, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView(), so the registration covers the same span as the
        // view bindings.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        // Hiding the avatar when an ad loads leaves the ad container as the visible content.
        adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ivSongAvatar != null) {
                    ivSongAvatar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (ivSongAvatar != null) {
                    ivSongAvatar.setVisibility(View.VISIBLE);
                }
            }
        };

        return view;
    }

    /**
     * Each layout pass creates a fresh RotateAnimation and then starts or stops the spin to match
     * the playback state.
     */
    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        initRotateAnimation();

        updateAvatarAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlayerActivity) context).addMusicServiceListener(this);
        // Refreshes here because no metadata callbacks arrive while the fragment is paused.
        showSong(PlaybackController.getCurrentSong());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) context).removeMusicServiceListener(this);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        try {
            // Ads off, closed or not visible to the user: the avatar is shown. An existing loader
            // whose AdView is visible reloads. One whose AdView is not visible shows the avatar.
            // With no loader, one is made with two unit IDs. Any exception is only printed.
            if (AppConfig.adsEnabled && !AdHelper.adsClosed && getUserVisibleHint()) {
                if (AdSlots.largeBannerAd != null && AdSlots.largeBannerAd.getAdView() != null) {
                    if (AdSlots.largeBannerAd != null && AdSlots.largeBannerAd.getAdView() != null && AdSlots.largeBannerAd.getAdView().getVisibility() == View.VISIBLE) {
                        // Passes no unit IDs and reuses the loader made earlier; its handler, like
                        // the one passed on creation, makes the avatar visible.
                        AdSlots.largeBannerAd.loadBanner(llAdsContainerEmpty, adListener, view -> onBannerLoaded(view), new String[0]);
                    } else {
                        ivSongAvatar.setVisibility(View.VISIBLE);
                    }
                } else {
                    AdSlots.largeBannerAd = new AdBannerLoader(context)
                            .loadBanner(llAdsContainerEmpty, adListener, view -> onBannerFailed(view), new String[]{getString(R.string.banner_medium_id_player_page), getString(R.string.banner_medium_id_player_page_retry_1)});
                }
            } else {
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBannerFailed(View view) {
        if (ivSongAvatar != null) ivSongAvatar.setVisibility(View.VISIBLE);
    }

    private void onBannerLoaded(View view) {
        if (ivSongAvatar != null) ivSongAvatar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPlayingMetaChanged() {
        showSong(PlaybackController.getCurrentSong());
    }

    @Override
    public void onServiceDisconnected() {
        // With no service, playback can't be tracked, so the spin stops.
        toggleAvatarAnimation(false);
    }

    @Override
    public void onMediaStoreChanged() {
        showSong(PlaybackController.getCurrentSong());
    }

    @Override
    public void onPlayStateChanged() {
        updateAvatarAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the song and runs the ad decision once ButterKnife has bound the views.
        showSong(PlaybackController.getCurrentSong());
        onVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, which the null checks in the ad and animation code
        // rely on.
        unbinder.unbind();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onShuffleModeChanged() {

    }

    /**
     * One full turn every 30,000 ms, linear and repeating forever: a steady 12 degrees per second
     * around the view's center.
     */
    private void initRotateAnimation() {
        rotateAnimation = new RotateAnimation(0.0f, 360.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void showSong(Song song) {
        if (song != null) {
            // The song's data field is the image source; the default drawable is the placeholder,
            // and when there is no song it is loaded itself.
            AppUtils.loadImage(getContext(), song.data, R.drawable.ic_img_song_default_big, ivSongAvatar);
        } else {
            AppUtils.loadImage(getContext(), Integer.valueOf(R.drawable.ic_img_song_default_big), R.drawable.ic_img_song_default_big, ivSongAvatar);
        }
    }

    public void updateAvatarAnimation() {
        if (PlaybackController.isPlaying()) {
            toggleAvatarAnimation(true);
        } else {
            toggleAvatarAnimation(false);
        }
    }

    public void toggleAvatarAnimation(boolean isStart) {
        if (ivSongAvatar != null) {
            // Clearing first keeps repeated starts from stacking.
            ivSongAvatar.clearAnimation();
            if (isStart) {
                // Start the rotation shortly after the avatar is laid out
                new Handler().postDelayed(() -> startAvatarRotation(), 200);
            }
        }
    }

    private void startAvatarRotation() {
        // An avatar hidden behind a loaded ad does not spin.
        if (PlaybackController.isPlaying() && ivSongAvatar != null && ivSongAvatar.getVisibility() == View.VISIBLE) {
            ivSongAvatar.startAnimation(rotateAnimation);
        }
    }

    /**
     * Delivered on the main thread; only STARTED starts the spin, and every other event type stops
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventHolder event) {
        if (event.getEventType() == CoreEventType.STARTED) {
            toggleAvatarAnimation(true);
        } else {
            toggleAvatarAnimation(false);
        }
    }

}

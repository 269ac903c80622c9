/*
 * Runs the app's main screen: a tabbed ViewPager of library pages, a player control bar attached
 * once the music service connects, and the ad and prompt flow around launch and exit. onCreate
 * binds views, builds the pager, starts an interstitial load and then a splash countdown. The
 * countdown's end or the ad becoming ready leads to finishSplash, which either shows the
 * interstitial or goes on to the pro-version prompt and a data reload. The interstitial, the
 * paused flag and the three ad-shown flags are shared by the splash, activity-result and exit
 * paths, and the ad listener's callbacks continue those paths once the ad opens or closes.
 * EventBus events rebuild the pager, request storage access or reapply the theme.
 */
package com.bribelia.mp3player.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.tohsoft.lib.AdsManager;
import com.tohsoft.lib.LibSettings;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.WriteSettingsHandler;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseMusicServiceActivity;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.bribelia.mp3player.ui.lockscreen.LockScreenManager;
import com.bribelia.mp3player.ui.playlist.list.PlaylistFragment;
import com.bribelia.mp3player.ui.settings.SettingsManager;
import com.bribelia.mp3player.utils.AdBannerLoader;
import com.bribelia.mp3player.utils.AdHelper;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.RemoteConfigManager;
import com.bribelia.mp3player.utils.ShareHelper;
import com.bribelia.mp3player.utils.permission.PermissionHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseMusicServiceActivity implements MainView {
    /**
     * Minimum splash time in milliseconds; in the free version startSplash adds 5000 ms of waiting
     * for an ad.
     */
    private static int splashTimeout = 2000;

    @BindView(R.id.main_screen)
    View mainScreen;
    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;
    @BindView(R.id.pager_main)
    ViewPager pagerMain;
    @BindView(R.id.ll_banner_bottom)
    RelativeLayout llBannerBottom;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.rl_splash)
    RelativeLayout rlSplash;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    @BindView(R.id.fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;
    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;

    private MainPresenter presenter;
    private Context context;

    private MainPagerAdapter pagerAdapter;
    private Handler handler;
    private CountDownTimer splashTimer;
    private PlayerSongView playerView;
    private InterstitialAd interstitialAd;
    /**
     * Set in onPause and cleared in onResume; while true tryShowInterstitial refuses to show, so
     * an ad does not open over a backgrounded screen.
     */
    public boolean paused = false;
    /**
     * Each flag records which path showed the current interstitial, so onAdOpened and onAdClosed
     * know whether to continue the splash or the exit flow; resultAdShown also makes a later exit
     * go straight to the exit dialog.
     */
    private volatile boolean resultAdShown = false;
    private volatile boolean loadAdShown = false;
    private volatile boolean exitAdShown = false;
    /**
     * Interstitial unit ids tried in order; adRetryIndex points at the one to load next and
     * advances after each failure.
     */
    private int[] adUnitIds = new int[]{
            R.string.interstitial_open_app,
            R.string.interstitial_open_app_retry_1,
            R.string.interstitial_open_app_retry_2
    };
    private int adRetryIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        context = getContext();
        UtilsLib.preventCrashError(getApplicationContext());
        presenter = new MainPresenter(this);
        presenter.attachView(this);
        rlSplash.setVisibility(View.VISIBLE);
        setupViewPager();
        applySettings();
        if (RuntimePermissions.checkAccessStoragePermission(getContext()))
            new Handler().postDelayed(this::refreshData, 250);

        EventBus.getDefault().register(this);

        // Calling run() executes loadAdOnUiThread on this thread, and runOnUiThread runs the load
        // at once here, so interstitialAd is already assigned, or still null when ads are off or
        // offline, by the time startSplash polls it.
        new Thread(this::loadAdOnUiThread).run();

        startSplash();

        // Remote config is fetched 200 ms later; scheduleProPrompt reads its shouldAskBuyPro
        // answer after the splash.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RemoteConfigManager.getInstance().fetchRemoteConfig(MainActivity.this);
            }
        }, 200);
    }

    private void refreshData() {
        if (presenter != null)
            presenter.loadData();
    }

    private void loadAdOnUiThread() {
        runOnUiThread(this::loadInterstitialAd);
    }

    /**
     * Runs once the splash is over, whether an ad was shown (from onAdOpened) or not (from
     * finishSplash): it queues the pro prompt and reloads the data 250 ms later.
     */
    private void scheduleAdDisplay() {
        scheduleProPrompt();
        new Handler().postDelayed(this::refreshDataLater, 250);
    }

    private void refreshDataLater() {
        if (presenter != null)
            presenter.loadData();
    }

    /**
     * Only the free version asks, only when remote config allows it, and the check runs 500 ms
     * later.
     */
    private void scheduleProPrompt() {
        if (!AppConfig.isProVersion && RemoteConfigManager.getInstance().shouldAskBuyPro()) {
            new Handler().postDelayed(this::checkProVersionPrompt, 500);
        }
    }

    /**
     * Counts launches in a preference and shows the buy-pro dialog when the new count is 3 or a
     * multiple of five, except on the very first open. Once the disable flag is set by either
     * dialog answer, every later check returns here. Example: stored 2 becomes 3, dialog shown;
     * stored 9 becomes 10, shown; stored 6 becomes 7, not shown.
     */
    private void checkProVersionPrompt() {
        if (SharedPreference.getBoolean(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", false)) {
            return;
        }

        int launchCount = SharedPreference.getInt(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION", 0);
        launchCount += 1;

        // The > 0 test keeps a count of zero, which is divisible by five, from showing the dialog.
        if (launchCount > 0 && (launchCount == 3 || launchCount % 5 == 0)) {
            if (!AppPrefs.isFirstOpen(context)) {
                if (launchCount == 3) {
                    SharedPreference.setInt(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION", 5);
                }
                showProDialog();
            }
        }
        if (AppPrefs.isFirstOpen(context)) {
            SharedPreference.setInt(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION", 1);
        }
        // Clearing the first-open flag lets later launches show the dialog; the final write stores
        // this launch's count.
        AppPrefs.setFirstOpen(context, false);
        SharedPreference.setInt(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION", launchCount);
    }

    public void showProDialog() {
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(this)
                        .title(R.string.lbl_get_full_version)
                        .content(R.string.lbl_get_pro_version_title)
                        .negativeText(getString(R.string.lbl_later))
                        .positiveText(getString(R.string.lbl_ok))
                        .onPositive((dialog, which) -> onProAccepted(dialog, which))
                        .neutralText(getString(R.string.lbl_no_thanks))
                        .onNeutral((dialog, which) -> onProDeclined(dialog, which));
        // Any exception from showing the dialog is printed and the prompt is skipped for this
        // launch.
        try {
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both OK and No thanks disable the prompt; only OK also opens the rating flow. Later has no
     * handler, so the count goes on and the prompt can return.
     */
    private void onProAccepted(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", true);
        ShareHelper.rateApp(getContext());
    }

    private void onProDeclined(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "com.tohsoft.music.mp3.mp3playerGET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Makes the create-playlist menu visible when the page on screen is the playlist list.
     */
    public void updateFabVisibility() {
        if (pagerAdapter.getFragment(pagerMain.getCurrentItem()) instanceof PlaylistFragment) {
            fabCreatePlaylist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter each time, so it serves both the first setup and rebuilding the tabs on
     * MAIN_TAB_CHANGE.
     */
    public void setupViewPager() {
        fabCreatePlaylist.setClosedOnTouchOutside(true);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), context);
        // A rebuild first drops the page listeners of the last setup (the tab strip's and ours).
        pagerMain.clearOnPageChangeListeners();
        pagerMain.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side alive, so switching tabs does not recreate their
        // fragments.
        pagerMain.setOffscreenPageLimit(6);
        // The tab strip is attached after setAdapter so that it reads the new adapter's pages.
        pagerTab.setViewPager(pagerMain);
        applyTheme(mainScreen);
        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage is inherited; it is updated before refreshCurrentPage notifies the
                // fragment now shown.
                currentPage = position;
                refreshCurrentPage();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Library settings are applied under a catch, so a failure is only logged and startup goes on.
     */
    private void applySettings() {
        try {
            LibSettings.apply(SettingsManager.getLibSettings(this));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // Preload the medium banners used by the exit dialog, empty pages and the player
    @Override
    protected void initBanners() {
        showBanner(llBannerBottom);
        // AdSlots fields are static and each is loaded only while null, so a banner already held
        // from an earlier activity is reused; each load gets a primary and a retry unit id.
        if (AdSlots.secondaryAd == null)
            AdSlots.secondaryAd = new AdBannerLoader(this).loadBanner(null,
                    getString(R.string.banner_medium_id_exit_dialog),
                    getString(R.string.banner_medium_id_exit_dialog_retry_1));
        if (AdSlots.primaryAd == null)
            AdSlots.primaryAd = new AdBannerLoader(this).loadBanner(null,
                    getString(R.string.banner_medium_id_empty_page),
                    getString(R.string.banner_medium_id_empty_page_retry_1));

        // The player-page banner passes its two ids in the array argument instead of the two id
        // parameters.
        if (AdSlots.largeBannerAd == null)
            AdSlots.largeBannerAd = new AdBannerLoader(this).loadBanner(null,
                    null, null,
                    new String[]{getString(R.string.banner_medium_id_player_page),
                            getString(R.string.banner_medium_id_player_page_retry_1)});
    }

    /**
     * With ads off or no network nothing is built and interstitialAd keeps its value; on the first
     * call that is null, which the splash treats as no ad.
     */
    private void loadInterstitialAd() {
        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(getContext()))
            return;
        interstitialAd = AdHelper.createInterstitial(getContext(), getString(adUnitIds[adRetryIndex]), new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A success resets the retry chain, so the next load starts from the first unit
                // id.
                adRetryIndex = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Nulling the ad matters to the splash: a retry assigns a new one, but after the
                // last unit fails it stays null and the next splash tick ends the wait. Example
                // with three ids: index 0 fails, 1 is loaded; it fails, 2 is loaded; that fails,
                // the index returns to 0 with no reload.
                interstitialAd = null;
                // Retry with the next ad unit until all are used up
                if (adRetryIndex < adUnitIds.length - 1) {
                    adRetryIndex++;
                    // run() executes the runnable on the callback's own thread; runOnUiThread
                    // moves the reload onto the main thread.
                    new Thread(this::reloadOnUiThread).run();
                } else {
                    adRetryIndex = 0;
                }
            }

            private void reloadOnUiThread() {
                runOnUiThread(this::reloadInterstitial);
            }

            private void reloadInterstitial() {
                loadInterstitialAd();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An ad shown on exit defers the exit dialog until the user closes the ad.
                if (exitAdShown) {
                    exitAdShown = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // A splash ad hides the loading overlay once it is on screen and then continues
                // with the post-splash work.
                if (loadAdShown) {
                    loadAdShown = false;
                    mProgressLoading.setVisibility(View.GONE);
                    scheduleAdDisplay();
                }
            }
        });
    }

    /**
     * Polls every 100 ms for the interstitial. A missing or loaded ad ends the splash at once;
     * otherwise the splash layout is hidden after splashTimeout while the loading overlay stays,
     * and the wait ends after 7000 ms in the free version or 2000 ms in pro. Within the hourly
     * limit no ad is awaited.
     */
    private void startSplash() {
        rlSplash.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        if (shouldShowSplashAd()) {
            final long duration = splashTimeout + (AppConfig.isProVersion ? 0 : 5000);
            final long timeout = splashTimeout;
            splashTimer = new CountDownTimer(duration, 100) {
                @Override
                public void onFinish() {
                    finishSplash();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: free version, ad still loading when 2000 ms have passed
                    // (millisUntilFinished 5000): the splash layout goes and the overlay stays; if
                    // the ad loads at 3500 ms, the next tick cancels the timer and finishSplash
                    // shows it.
                    if (interstitialAd == null || interstitialAd.isLoaded()) {
                        splashTimer.cancel();
                        finishSplash();
                    } else if (duration - millisUntilFinished >= timeout) {
                        rlSplash.setVisibility(View.GONE);
                    }
                }
            };
            splashTimer.start();
        } else {
            finishSplash();
        }
    }

    /**
     * When an ad is allowed, loaded and the activity is in front, the ad is shown and the overlay
     * stays until onAdOpened; otherwise the post-splash work runs and the overlay is hidden here.
     */
    private void finishSplash() {
        if (shouldShowSplashAd() && (interstitialAd != null) && (interstitialAd.isLoaded()) && !paused) {
            loadAdShown = tryShowInterstitial();
        } else {
            scheduleAdDisplay();
            mProgressLoading.setVisibility(View.GONE);
        }
        rlSplash.setVisibility(View.GONE);
    }

    /**
     * Limits interstitials to one per hour, measured from the time tryShowInterstitial saves;
     * AppConfig.ignoreAdInterval lifts the limit. Example: last ad 30 minutes ago gives false, 61
     * minutes ago gives true.
     */
    private boolean shouldShowSplashAd() {
        if (AppConfig.ignoreAdInterval) {
            return true;
        }
        long lastSplashTime = AppPrefs.getLastInterstitialTime(this);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastSplashTime > DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Tells the fragment now on screen that it is visible; this happens only when ads are enabled.
     */
    private void refreshCurrentPage() {
        if (AppConfig.adsEnabled && pagerAdapter != null) {
            BaseFragment fragment = (BaseFragment) (pagerAdapter.getFragment(pagerMain.getCurrentItem()));
            fragment.onVisible();
        }
    }

    /**
     * Removes any earlier exit dialog in the same transaction so only one is shown; addToBackStack
     * lets Back pop it.
     */
    private void showExitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogExitApp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogExitFragment.newInstance().show(ft, "dialogExitApp");
    }

    /**
     * Called for request code 12 in onActivityResult; the flag it sets makes a later exit skip the
     * interstitial.
     */
    public void showAdOnResult() {
        if (!AppConfig.adsEnabled) return;
        if (shouldShowSplashAd() && (interstitialAd != null) && (interstitialAd.isLoaded())) {
            resultAdShown = tryShowInterstitial();
        }
    }

    /**
     * The one place an interstitial is shown: it rechecks the interval, readiness and pause state,
     * then records the show time that shouldShowSplashAd compares against.
     */
    private boolean tryShowInterstitial() {
        if (shouldShowSplashAd() && (interstitialAd != null) && (interstitialAd.isLoaded()) && !paused) {
            interstitialAd.show();
            AppPrefs.saveLastInterstitialTime(this);
            return true;
        }
        return false;
    }

    /**
     * After a result ad the exit dialog comes at once; otherwise the ad is tried, and if it shows,
     * the dialog waits for onAdClosed.
     */
    public void handleExitRequest() {
        if (!resultAdShown) {
            exitAdShown = tryShowInterstitial();
            if (!exitAdShown)
                showExitDialog();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView != null)
            playerView.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStoragePermissionDenied() {
        // Hides the bottom banner and shows an indefinite snackbar; its Grant action requests
        // nothing itself but shows the banner again and reloads the data 250 ms later.
        AppUtils.showToast(context, R.string.lbl_alert_storage_permission_denied);
        llBannerBottom.setVisibility(View.INVISIBLE);
        Snackbar snackbar = Snackbar
                .make(mainScreen, getString(R.string.lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.lbl_grant), v -> onGrantPermissionClicked(v));

        // Highlight the action text
        TextView actionText = snackbar.getView().findViewById(com.utility.R.id.snackbar_action);
        actionText.setTextColor(Color.YELLOW);

        snackbar.show();
    }

    private void onGrantPermissionClicked(View v) {
        new Handler().postDelayed(this::showBannerAndRefresh, 250);
    }

    private void showBannerAndRefresh() {
        if (llBannerBottom != null)
            llBannerBottom.setVisibility(View.VISIBLE);
        if (presenter != null)
            presenter.loadData();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The player bar is created on the first connect and kept across disconnects.
        if (playerView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerView = new PlayerSongView(context);
            frPlayerControls.addView(playerView);
            addMusicServiceListener(playerView);
        } else {
            // A reconnect shows the view hidden at the disconnect again, listening and up to date.
            playerView.setVisibility(View.VISIBLE);
            addMusicServiceListener(playerView);
            playerView.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        // The view is only hidden and unsubscribed, so a reconnect can reuse it.
        if (playerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerView.setVisibility(View.GONE);
            removeMusicServiceListener(playerView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        try {
            // Keeps the layout from resizing for the soft keyboard; a failure is only printed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.refreshState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        AppUtils.refreshState(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12)
            showAdOnResult();

        // The song menus of the library screens asked for the write-settings grant from here.
        if (requestCode == 10)
            new WriteSettingsHandler(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234 &&
                resultCode == RESULT_OK) {
            EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        }

        // Request 1002 returns from the overlay permission screen: the settings lock-screen switch
        // follows whether access was granted, and only a grant enables the lock screen.
        if (requestCode == 1002) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(getContext(), getString(R.string.msg_overlay_permission_denied));
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null)
                    pagerAdapter.getSettingsFragment().uncheckLockScreen();
            } else {
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null)
                    pagerAdapter.getSettingsFragment().checkLockScreen();
                AppPrefs.setLockScreenEnabled(context, true);
                LockScreenManager.enable(getApplicationContext());
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled: a grant loads data, a denial shows the snackbar.
        if (requestCode != PermissionHelper.REQUEST_STORAGE_PERMISSION)
            return;
        if (RuntimePermissions.checkAccessStoragePermission(context))
            presenter.loadData();
        else
            onStoragePermissionDenied();
    }

    /**
     * Back is ignored while the loading overlay is up; then child fragments may consume it; then
     * the library prompt dialog, whose end exitRunnable polls for; then the exit flow, or a direct
     * finish when .EXIT_APP_PREF is set.
     */
    @Override
    public void onBackPressed() {
        if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE)
            return;

        if (!BaseFragment.handleBackInChildren(getSupportFragmentManager())) {
            if (!AdsManager.showPromptDialog(this, 1, ShareHelper.feedbackEmail, getString(com.utility.R.string.app_name))) {
                if (!SharedPreference.getBoolean(getContext(), ".EXIT_APP_PREF", false))
                    handleExitRequest();
                else
                    finish();
            } else {
                scheduleExitRunnable();
            }
        }
    }

    // Polls until the prompt dialog is done, then closes the activity
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked every 100 ms; when ready it clears the library flag for the next back press,
            // drops the handler and finishes the activity.
            if (AdsManager.isReadyToFinish()) {
                AdsManager.setReadyToFinish(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else
                handler.postDelayed(this, 100);
        }
    };

    private void scheduleExitRunnable() {
        // The handler is created lazily and nulled again by exitRunnable when it finishes.
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(exitRunnable, 100);
    }

    /**
     * Delivered on the main thread because each branch touches views or the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        if (event == EventType.MAIN_TAB_CHANGE) {
            setupViewPager();
        } else if (event == EventType.REQUEST_PERMISSION) {
            PermissionHelper.requestStoragePermission(this);
        } else if (event == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching a destroyed activity; cancelling the
        // timer and the pending exit poll stops them from calling finishSplash or finish
        // afterwards.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        if (splashTimer != null) splashTimer.cancel();
        if (handler != null) handler.removeCallbacks(exitRunnable);
        super.onDestroy();
    }

    /**
     * Empty handler: setting a click listener makes the loading overlay clickable, so taps on it
     * are absorbed instead of reaching the views beneath.
     */
    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {

    }
}

/*
 * Base for the app's activities. It hides the keyboard on taps outside a focused EditText, wraps
 * the context, themes views from ThemeManager, lays out the ad row for each orientation, loads the
 * banner, and owns one progress dialog and one message dialog. Lifecycle callbacks update resumed
 * and are forwarded as LifecycleEvent values to listeners added through addLifecycleListener. A
 * file operation that needs storage access is stored with setPendingAction; onActivityResult for
 * request 1006 then persists the chosen tree Uri and runs that operation again, or shows a failure
 * toast. Subclasses hook in through onResumed, onFragmentAttached and applyTheme.
 */
package com.bribelia.mp3player.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.bribelia.mp3player.actions.SongOperation;
import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.MusicService;
import com.bribelia.mp3player.ui.base.lifecycle.LifecycleDispatcher;
import com.bribelia.mp3player.ui.base.lifecycle.LifecycleEvent;
import com.bribelia.mp3player.ui.base.lifecycle.LifecycleListener;
import com.bribelia.mp3player.ui.settings.SettingsManager;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AdBannerLoader;
import com.bribelia.mp3player.utils.AdSlots;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.files.FileOperations;

/**
 * Base activity to refresh the theme when it changes
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements BaseView {
    /**
     * Theme last applied by applyTheme; null until the first call, and used to skip repainting
     * when the theme has not changed.
     */
    protected ThemeColors currentTheme;
    /**
     * Ad container views, bound only when the layout has these ids; all three stay null otherwise.
     */
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;
    protected int layoutFlags = 0;
    private LifecycleDispatcher lifecycleDispatcher; // Our lifecycle dispatcher
    private com.afollestad.materialdialogs.MaterialDialog progressDialog, messageDialog;
    private int pendingResumes = 0;
    /**
     * True between onResume and onPause; the posted connectivity callback reads it to decide whether
     * onResumed runs again.
     */
    public boolean resumed = false;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is checked, so moves and lifts never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are tested against the view's global visible rectangle:
                // with the field spanning (0,100) to (1080,200), a press at (500,600) falls
                // outside and hides the keyboard, while one at (500,150) does not.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    AppUtils.setKeyboardVisible(this, false);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent( ev );

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySlideTransition();
        setupProgressDialog();

        // Both outcomes are handled: a Boolean goes to onConnectivityChanged, and a failure goes to
        // logThrowable, which prints the stack trace.
        com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeInternetConnectivity().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((connected) -> {
                    onConnectivityChanged(connected);
                }, (e) -> {
                    logThrowable(e);
                });

    }

    /**
     * The Boolean is not consulted. The post defers the check until after the current message, and
     * onResumed runs again only if the activity is still resumed at that point.
     */
    private void onConnectivityChanged(Boolean connected) {
        new Handler().post(() -> {
            if (resumed) {
                onResumed();
            }
        });
    }

    private static void logThrowable(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Operation waiting on the storage-access result; set by setPendingAction and read in
     * onActivityResult for request 1006.
     */
    private SongOperation pendingAction;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request 1006 on Lollipop and newer is handled here; every result, this one
        // included, still reaches super.onActivityResult at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                // Get Uri from Storage Access Framework.
                Uri treeUri = data.getData();
                DebugLog.loge("Handle treeUri : " + treeUri.toString());
                // Only a tree Uri accepted by FileOperations.isValidTreeUri is persisted; any
                // other choice on RESULT_OK does nothing, neither running the action nor showing a
                // toast.
                if (FileOperations.isValidTreeUri(treeUri.toString())) {
                    // Persist URI permission
                    getContext().grantUriPermission(getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The persistable grant with read and write flags lets the Uri be used again
                    // later, and its string is saved under the fixed preference key so other
                    // operations can find it.
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SharedPreference.setString(getContext(), "com.tohsoft.music.mp3.mp3playerTREE_URI", treeUri.toString());
                    if (this.pendingAction != null) {
                        // Runs the stored operation again now that write access exists; with no
                        // pending action the grant is only saved.
                        this.pendingAction.execute(this);
                    }
                }
            } else {
                // On any result other than RESULT_OK, the toast depends on the operation and on
                // the runtime type of the first argument; a type not listed shows nothing.
                if (this.pendingAction != null)
                    switch (this.pendingAction.operation) {
                        case RENAME:
                            if (this.pendingAction.arguments[0] instanceof Song) {
                                AppUtils.showToast(this, R.string.msg_rename_song_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Album) {
                                AppUtils.showToast(this, R.string.msg_rename_album_failure);
                            } else if (this.pendingAction.arguments[0] instanceof Artist) {
                                AppUtils.showToast(this, R.string.msg_rename_artist_failure);
                            } else if (this.pendingAction.arguments[0] instanceof Playlist) {
                                AppUtils.showToast(this, R.string.msg_rename_playlist_failure);
                            } else if (this.pendingAction.arguments[0] instanceof Folder) {
                                AppUtils.showToast(this, R.string.msg_rename_folder_failure);
                            }
                            break;
                        case DELETE:
                            if (this.pendingAction.arguments[0] instanceof Song) {
                                AppUtils.showToast(this, R.string.msg_delete_song_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Song) {
                                AppUtils.showToast(this, R.string.msg_delete_song_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Album) {
                                AppUtils.showToast(this, R.string.msg_delete_album_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Artist) {
                                AppUtils.showToast(this, R.string.msg_delete_artist_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Playlist) {
                                AppUtils.showToast(this, R.string.msg_delete_playlist_failed);
                            } else if (this.pendingAction.arguments[0] instanceof Folder) {
                                AppUtils.showToast(this, R.string.msg_delete_folder_failed);
                            }
                            break;
                        case EDITAG:
                            // Tag editing shows the same message whatever the argument type.
                            AppUtils.showToast(this, R.string.edit_tag_fail);
                            break;
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setPendingAction(SongOperation pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Runs the operation now, or, when its item needs write access to the storage first, keeps
     * it and asks for that access (request 1006).
     */
    public void performOperation(SongOperation operation) {
        if (FileOperations.needsStorageAccess(this, operation.arguments[0])) {
            setPendingAction(operation);
            FileOperations.requestStorageAccess(this);
        } else {
            operation.execute(this);
        }
    }

    private void setupProgressDialog() {
        progressDialog = AppUtils.createProgressDialog(this);
    }

    /**
     * Add a new LifecycleListener
     *
     * @param listener The listener to add
     */
    public void addLifecycleListener(LifecycleListener listener) {
        // Create a new dispatcher if it doesn't exist
        if (lifecycleDispatcher == null) {
            // Created lazily, so dispatchLifecycle drops every event until the first listener is
            // added.
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.register(listener);
    }

    /**
     * Get whether the message dialog is showing
     *
     * @return Whether the message dialog is showing
     */
    public boolean isMessageShowing() {
        return messageDialog != null && messageDialog.isShowing();
    }

    /**
     * Display a message
     *
     * @param message The message
     */
    public void showMessage(String message) {
        // An open dialog is reused and only its text is replaced, so repeated calls do not stack
        // dialogs.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setContent(message);
        } else {
            // Errors while building the dialog are logged instead of thrown, so showMessage never
            // fails its caller.
            try {
                messageDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(android.support.v4.content.ContextCompat.getColor(this, R.color.green_common))
                        .show();
                messageDialog.getContentView().setMaxLines(2);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Hide the messages
     */
    public void hideMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * Show the progress dialog with the given text
     */
    public void showProgressDialog(String message) {
        if (progressDialog != null) {
            progressDialog.setContent(message);
            progressDialog.show();
        }
    }

    /**
     * Hide the progress
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before onResumed runs and before listeners hear ON_RESUME, so both see
        // the activity as resumed.
        resumed = true;
        onResumed();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    /**
     * Subclass hook, empty here; called on every resume and again from the connectivity callback
     * while still resumed.
     */
    protected void onResumed() {}

    @Override
    protected void onPause() {
        super.onPause();
        // A callback posted earlier that runs after this point finds resumed false and skips
        // onResumed.
        resumed = false;
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and dropped before the ON_DESTROY dispatch and the super call, so
        // later hide calls find nothing to dismiss.
        hideMessage();
        hideProgress();

        progressDialog = null;
        messageDialog = null;

        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    /**
     * Finish the activity
     */
    private void finishActivity() {
        finish();
    }

    /**
     * Finish the activity delayed (when the transition ends)
     */
    public void finishDelayed() {
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one; finish follows 250 ms later.
        new Handler().postDelayed(this::finishActivity, 250);
    }

    /**
     * Dispatch a lifecycle event !
     *
     * @param event The event to dispatch to
     *              all the listeners
     */
    private void dispatchLifecycle(LifecycleEvent event) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SettingsManager.wrapContext(this);

        // Only llAdsRoot is null-checked; when it is bound, llAdsMsg and flAdsArea must be bound
        // too, because their layout params are changed directly.
        if (llAdsRoot != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape both children get zero width and share the row by weights 1 and 2,
                // so on a 900 px row the message takes 300 px and the ad area 600 px.
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2f;
            } else {
                // In portrait the children stack at full width with zero weight, and the message
                // wraps its content.
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);

                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;

            }
        }
    }

    /**
     * Hook called by BaseFragment when it attaches to this activity; empty here.
     */
    public void onFragmentAttached() {

    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the activity works with the context returned
        // by SettingsManager.wrapContext from the start.
        super.attachBaseContext(SettingsManager.wrapContext(newBase));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applySlideTransition() {
        // Below Lollipop the default window transition is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // No animations on pre-L
            return;
        }
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Apply the theme to the given activity
     *
     * @param parent The theme parent
     */
    protected void applyTheme(View parent) {
        final ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();

        // Repaints only when the theme differs from the last applied one and a parent view is
        // given; a null parent leaves currentTheme unchanged, so a later call still applies the
        // theme.
        if ((currentTheme == null || !currentTheme.equals(theme)) && parent != null) {
            currentTheme = theme;
            // The parent, and the toolbar if present, get the same primary-to-accent gradient; the
            // pager tab strip, if present, becomes transparent.
            parent.setBackground(AppUtils.createGradientDrawable(this, theme.primaryColor, theme.accentColor));
            if (findViewById(R.id.toolbar) != null)
                findViewById(R.id.toolbar).setBackground(AppUtils.createGradientDrawable(this, theme.primaryColor, theme.accentColor));

            if (findViewById(R.id.pager_tab) != null)
                findViewById(R.id.pager_tab).setBackgroundColor(Color.TRANSPARENT);

            //  update status bar
            final Window window = getWindow();
            // Translucent status is cleared and system-bar background drawing is enabled so that
            // the status bar colour set below takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, theme.accentColor));
            }
        }
    }

    protected void showBanner(ViewGroup flAdsArea) {
        // The banner loader lives in the shared static AdSlots.bannerAd: the first call creates
        // it, and later calls from any activity reuse it, each passing the main banner id and two
        // retry ids.
        if (AdSlots.bannerAd == null)
            AdSlots.bannerAd = new AdBannerLoader(this).loadBanner(flAdsArea, getString(R.string.banner_id), getString(R.string.banner_id_retry_1), getString(R.string.banner_id_retry_2));
        else AdSlots.bannerAd.loadBanner(flAdsArea, getString(R.string.banner_id), getString(R.string.banner_id_retry_1), getString(R.string.banner_id_retry_2));
    }

    public void restartApp() {
        // The activity restarts from its own launching intent; NO_ANIMATION plus zero transitions
        // around finish and startActivity make the switch without animation.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        Intent musicService = new Intent(this, MusicService.class);
        musicService.setAction("com.tohsoft.music.mp3.mp3player.quitservice");
        startService(musicService);

        overridePendingTransition(0, 0);
        startActivity(intent);
    }
}

/*
 * Settings screen that binds its switches and rows with ButterKnife, loads their starting state
 * from AppPrefs and writes each change back, sometimes also notifying other parts of the app
 * through EventBus or static managers. Tapping a row toggles its switch and then calls the same
 * handler the switch uses, so both paths store the value the same way. Before a music rescan the
 * current database song list is saved, so the MediaScanner callbacks can report how many scanned
 * songs are new. The language row runs SIM and server country lookups into a single-choice dialog;
 * the choice is stored through SettingsManager and applied by restarting the activity after a
 * short delay. The presenter is attached in onCreateView and is detached, along with the view
 * bindings, in onDestroyView.
 */
package com.bribelia.mp3player.ui.settings;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.RuntimePermissions;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.actions.MediaScanner;
import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.PlaybackController;
import com.bribelia.mp3player.ui.base.BaseActivity;
import com.bribelia.mp3player.ui.base.BaseFragment;
import com.bribelia.mp3player.ui.exclude.ExcludeSongActivity;
import com.bribelia.mp3player.ui.lockscreen.LockScreenManager;
import com.bribelia.mp3player.ui.player.SleepTimerDialogFragment;
import com.bribelia.mp3player.ui.theme.ChangeThemeActivity;
import com.bribelia.mp3player.utils.AppUtils;
import com.bribelia.mp3player.utils.RemoteConfigManager;
import com.bribelia.mp3player.utils.ShareHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves both as the scan listener handed to MediaScanner in onScanMusic and as the SettingsView
 * attached to the presenter.
 */
public class SettingsFragment extends BaseFragment implements  MediaScanner.ScanListener, SettingsView {

    /**
     * Set once in onCreate and used by every handler, so the handlers assume the fragment is still
     * attached.
     */
    private Context context;
    private SettingsPresenter presenter;
    private Unbinder unbinder;

    @BindView(R.id.tg_album_type)
    SwitchCompat swAlbumType;

    @BindView(R.id.tg_fade_volume)
    SwitchCompat swFadeVolume;

    @BindView(R.id.tg_shake_change_song)
    SwitchCompat swShakeHand;

    @BindView(R.id.tg_play_lockscreen)
    SwitchCompat swLockScreen;

    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;

    // hide song setup
    @BindView(R.id.sw_hide_song)
    SwitchCompat sw_hide_song;
    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.sw_remember_played_position)
    SwitchCompat swRememberPlayedPosition;

    @BindView(R.id.tv_settings_language)
    TextView tvSettingLanguage;

    @BindView(R.id.ll_settings_get_pro_version)
    LinearLayout llGetProVersion;

    @BindView(R.id.ll_settings_gift)
    RelativeLayout rlGift;

    // get gift
    private InterstitialAd giftAd;

    private HttpRequester httpRequester;

    private int lastCount = 0;
    private int lastFlag = 0;
    /**
     * Set in onScanStarted; onScanFinished uses it to keep the scanning message on screen for at
     * least five seconds.
     */
    private long scanStartTime = 0;
    /**
     * Holds the database song list as it was before the last rescan; countNewSongs compares the
     * scan result against it. It is only filled in onScanMusic, so before that it is empty and
     * every scanned song would count as new.
     */
    private List<Song> songs = new ArrayList<>();

    public static SettingsFragment newInstance() {

        Bundle args = new Bundle();

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The presenter is built here, before any view exists; it gets its view only later, in
        // onCreateView.
        context = getContext();
        presenter = new SettingsPresenter(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The unbinder is kept so onDestroyView can release the bindings, which sets the bound
        // fields back to null.
        unbinder = ButterKnife.bind(this, view);
        presenter.attachView(this);
        refreshContent();
        // Created with the view, so requestServerCountry can only be used after onCreateView has
        // run.
        httpRequester = new HttpRequester();
        return view;
    }

    /**
     * Empty, so calling it on view creation and whenever the page becomes visible has no effect.
     */
    @Override
    public void refreshContent() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshContent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after the view is bound, so all @BindView fields are non-null here.
        loadSettings();
        hideProViews();
        // Shows the system locale's name in its own language; for example, de_DE gives "Deutsch
        // (Deutschland)".
        tvSettingLanguage.setText(context.getString(R.string.lb_st_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
    }

    @SuppressLint("CheckResult")
    private void loadSettings() {
        tvSettingsVersion.setText(context.getString(R.string.lbl_app_version) + " 7.7.7 Gold");
        swAlbumType.setChecked(AppPrefs.isAlbumGridMode(context));
        swFadeVolume.setChecked(AppPrefs.isFadeEnabled(context));
        swShakeHand.setChecked(AppPrefs.isShakeToChange(context));

        // lockscreen
        swLockScreen.setChecked(AppPrefs.isLockScreenEnabled(context));
        // Re-applies the stored state through the permission check. If the stored value is on but
        // overlay permission is missing, only a permission request is made. If the stored value is
        // off, the lock screen is explicitly disabled again.
        setLockScreenEnabled(swLockScreen.isChecked());

        // the emitted value is not used
        com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> aBoolean.booleanValue(),
                        throwable -> throwable.printStackTrace());

        sw_hide_song.setChecked(AppPrefs.isHideSong(context));
        // The label's visibility follows the stored hide-song flag, and its text shows the stored
        // duration.
        updateHideShortTimeLabel(AppPrefs.getTimeToHideSong(context));

        swRememberPlayedPosition.setChecked(AppPrefs.isRememberPosition(context));

    }

    @OnCheckedChanged(R.id.tg_album_type)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setAlbumGridMode(context, isChecked);
        // After saving, posts GRID_VIEWS so that screens showing albums can switch between grid
        // and list.
        EventBus.getDefault().post(new BusEvent(EventType.GRID_VIEWS));
    }

    @OnClick(R.id.ll_settings_album_type)
    public void onClickAlbumType(View view) {
        // Flips the switch and runs the switch's own handler, so a tap on the row is stored
        // exactly like a tap on the switch.
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.tg_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setFadeEnabled(context, isChecked);
    }

    @OnCheckedChanged(R.id.sw_remember_played_position)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setRememberPosition(context, isChecked);
        // Reads the flag back from prefs; when it is off, clears the saved positions from the
        // database so none are restored later.
        if (!AppPrefs.isRememberPosition(context)) {
            DataManager.getInstance().getDbHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_settings_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.tg_shake_change_song)
    public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setShakeToChange(context, isChecked);
        // Besides saving the preference, passes the flag straight to PlaybackController.
        PlaybackController.setShakeEnabled(isChecked);
    }

    @OnClick(R.id.ll_settings_shake_hand)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_settings_play_lockscreen)
    public void onClickPlayOnScreen() {
        setLockScreenEnabled(!swLockScreen.isChecked());
    }

    /**
     * Returning true consumes every touch, so the switch never toggles itself. Only ACTION_DOWN
     * changes the state, through setLockScreenEnabled, which can refuse to turn it on.
     */
    @OnTouch(R.id.tg_play_lockscreen)
    public boolean onSwitchLockScreen(SwitchCompat switchCompat, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setLockScreenEnabled(!swLockScreen.isChecked());
        }

        return true;
    }

    /**
     * Turning the lock screen on requires overlay permission. Without it, only a permission
     * request is made and neither the switch nor the preference changes, so the user has to tap
     * again after granting it. Turning it off has no precondition and always updates the switch,
     * the preference and LockScreenManager.
     */
    public void setLockScreenEnabled(boolean enabled) {
        if (enabled) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                AppPrefs.setLockScreenEnabled(context, true);
                LockScreenManager.enable(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            AppPrefs.setLockScreenEnabled(context, false);
            LockScreenManager.disable(getContext().getApplicationContext());
        }
    }

    /**
     * The null check covers calls made before binding or after unbind. This method and
     * checkLockScreen change only the switch, not the stored preference.
     */
    public void uncheckLockScreen() {
        if (swLockScreen != null) {
            swLockScreen.setChecked(false);
        }
    }

    public void checkLockScreen() {
        if (swLockScreen != null) {
            swLockScreen.setChecked(true);
        }
    }

    // manage pro views
    public void hideProViews() {
        // Hides both the pro row and the gift row when this is the pro build or when remote config
        // says not to ask the user to buy pro.
        if (AppConfig.isProVersion || !RemoteConfigManager.getInstance().shouldAskBuyPro()) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    /**
     * Makes a blocking HTTP GET, so it must be subscribed on a background scheduler, as
     * onChangeLanguage does; the reply is lowercased. Any exception is swallowed, and an empty
     * string is emitted instead, which isValidLanguage filters out.
     */
    public Observable<String> requestServerCountry() {
        return Observable.create(emitter -> {
            try {
                emitter.onNext(httpRequester.get("http://gsp1.apple.com/pep/gcc").toLowerCase());
                emitter.onComplete();
            } catch (Exception e) {
            }
            emitter.onNext("");
            emitter.onComplete();
        });
    }

    /**
     * Tries the SIM country first, then the network country on phones that are not CDMA. Only
     * two-letter codes are accepted, and they are lowercased with Locale.US, so "GB" always
     * becomes "gb" whatever the device locale. If neither code qualifies, the observable completes
     * without a value, which lets concat move on to the server lookup; an exception emits an empty
     * string.
     */
    private Observable<String> requestSimCountry() {
        return Observable.create(emitter -> {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = telephonyManager.getSimCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = telephonyManager.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }

            emitter.onComplete();
        });
    }

    @Override
    public void onScanStarted() {
        // requireActivity throws when the fragment is detached; a finishing activity also skips
        // the message and leaves the start time unchanged.
        if (requireActivity().isFinishing()) return;
        showMessage(context.getString(R.string.lbl_scanning));
        scanStartTime = System.currentTimeMillis();
    }

    @Override
    public void onFileScanned(String fileName) {
        showMessage(context.getString(R.string.lbl_scanning) + fileName);
    }

    @Override
    public void onScanFinished(List<Song> songList) {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
        // Keeps the scanning message up for at least five seconds. For example, a scan that
        // finishes after 1200 ms schedules the results for 5000 - 1200 = 3800 ms later.
        if (System.currentTimeMillis() - scanStartTime < 5 * 1000) {
            new Handler().postDelayed(() -> showScanResultsNow(songList), 5 * 1000 - System.currentTimeMillis() + scanStartTime);
        } else {
            showScanResults(songList);
        }
    }

    private void showScanResultsNow(List<Song> songList) {
        showScanResults(songList);
    }

    private void showScanResults(List<Song> songList) {
        hideMessage();
        AppUtils.showToast(context, R.string.lbl_rescan_audio_done);
        StringBuilder msgScan = new StringBuilder();
        msgScan.append(context.getString(R.string.lbl_found));
        msgScan.append(" ");

        msgScan.append(songList.size());
        msgScan.append(" ");

        msgScan.append(context.getString(R.string.s_song_total_including));
        msgScan.append(" ");

        // The count compares against the pre-scan snapshot, not the database, which the scan may
        // already have updated.
        int newSongCount = countNewSongs(songList, songs);
        msgScan.append(newSongCount);
        msgScan.append(" ");
        // Zero or one new song uses the singular label.
        if (newSongCount <= 1) {
            msgScan.append(context.getString(R.string.lbl_new_song));
        } else {
            msgScan.append(context.getString(R.string.lbl_new_songs));
        }

        AppUtils.showToast(context, msgScan.toString());
    }

    /**
     * Counts the songs in the new list whose data value appears nowhere in the old list, checking
     * each pair. For example, old {a, b} and new {a, b, c} give 1. A song repeated in the new list
     * is counted once for each time it appears.
     */
    private int countNewSongs(List<Song> newSongList, List<Song> oldSongList) {
        int count = 0;
        for (Song newSong : newSongList) {
            boolean isFound = false;
            for (Song oldSong : oldSongList) {
                if (oldSong.data.equals(newSong.data)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                count++;
            }
        }

        return count;
    }

    @OnClick(R.id.ll_settings_scan_music)
    void onScanMusic() {
        // get old songList
        songs = DataManager.getInstance().getDbHelper().getSongList();
        // The snapshot is taken before the scan starts, so the new-song count measures against the
        // library as it was before this scan.
        new MediaScanner(context, this).startScan();
    }

    @OnClick(R.id.ll_settings_exclude_songs)
    void onExcludeSongs() {
        startActivity(new Intent(context, ExcludeSongActivity.class));
    }

    @OnClick(R.id.iv_remember_played_position_info)
    void onShowRememberNote() {
        new MaterialDialog.Builder(context).content(R.string.s_remember_position_detail).positiveText(R.string.ok).show();
    }

    @OnClick(R.id.ll_settings_get_pro_version)
    void onGetProVersion() {
        ShareHelper.rateApp(context);
    }

    @OnClick(R.id.ll_settings_feedback)
    void onFeedback() {
        ShareHelper.sendFeedback(context);
    }

    @OnClick(R.id.ll_settings_rate_us)
    void onRateUs() {
        ShareHelper.rateAppDirect(context);
    }

    @OnClick(R.id.ll_settings_change_theme)
    void onChangeThemes() {
        startActivity(new Intent(context, ChangeThemeActivity.class));
    }

    @OnClick(R.id.ll_settings_language)
    void onChangeLanguage() {
        // Because first stops at the first value that passes the filter, the server lookup only
        // runs when the SIM lookup produced no non-empty code. If neither does, "US" is used. Both
        // lookups run on the io scheduler and the dialog opens on the main thread; an error still
        // opens the dialog, with "US".
        Observable.concat(requestSimCountry(), requestServerCountry())
                .filter(SettingsFragment::isValidLanguage)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyLanguage, this::onLanguageError);
    }

    private static boolean isValidLanguage(String countryCode) {
        return !TextUtils.isEmpty(countryCode);
    }

    private void applyLanguage(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onLanguageError(Throwable t) {
        showLanguageDialog("US");
    }

    /**
     * Builds the list in this order: index 0 is auto, index 1 is English, then the detected
     * language when it is supported and is not English, then all other supported languages sorted
     * by name. The preselected item starts as auto and is replaced by the stored language's
     * display name when its key is found.
     */
    private void showLanguageDialog(String countryCode) {
        String[] arrays = context.getResources().getStringArray(R.array.key_language_support);
        List<String> list = new ArrayList<>();
        String selectedLanguageValue = context.getString(R.string.auto);
        String detectedLanguage = AppUtils.resolveLanguage(context, countryCode);
        boolean hasLanguage = false;

        // build the list of supported languages
        for (String key : arrays) {
            // A key such as "pt-BR" becomes a language plus a country, while a key without a dash
            // becomes a language-only Locale.
            String[] tmpArr = key.split("-");
            Locale languages = tmpArr.length > 1 ? new Locale(tmpArr[0], tmpArr[1]) : new Locale(key);

            // get selected language
            if (key.equalsIgnoreCase(SettingsManager.getLanguage(context))) {
                selectedLanguageValue = languages.getDisplayName(languages);
            }

            // English and the detected language are left out of the sorted part because they are
            // inserted later at fixed positions near the top.
            if (!key.equalsIgnoreCase("en")) {
                if (key.equalsIgnoreCase(detectedLanguage)) {
                    hasLanguage = true;
                    continue;
                }

                list.add(AppUtils.formatDisplayName(languages.getDisplayName(languages)));
            }
        }

        Collections.sort(list);

        // add detected language
        if (!detectedLanguage.equalsIgnoreCase("en") && hasLanguage) {
            list.add(0, AppUtils.formatDisplayName(Locale.forLanguageTag(detectedLanguage).getDisplayName(Locale.forLanguageTag(detectedLanguage))));
        }

        // add english
        list.add(0, AppUtils.formatDisplayName(new Locale("en").getDisplayName(new Locale("en"))));

        // add default language
        list.add(0, AppUtils.formatDisplayName(context.getString(R.string.auto)));

        int selectedIndex = 0;

        // Selects the first entry that matches the stored language's display name, ignoring case;
        // if nothing matches, the index stays 0, which is auto.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(selectedLanguageValue)) {
                selectedIndex = i;
                break;
            }
        }

        // An effectively final copy, so the positive-button lambda can compare the final choice
        // with the starting one.
        int initialIndex = selectedIndex;

        new MaterialDialog.Builder(context)
                .title(R.string.tt_select_language)
                .items(list)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> allowItemSelection(dialog, view, which, text))
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> onLanguageSelected(initialIndex, list, arrays, dialog, action))
                .show();
    }

    /**
     * Does nothing unless the choice changed. Index 0 stores "auto". Any other choice is mapped
     * back to its key by comparing its text with each key's display name, ignoring case; if no key
     * matches, nothing is saved and there is no restart.
     */
    private void onLanguageSelected(int initialIndex, List<String> list, String[] arrays, MaterialDialog dialog, DialogAction which) {

        if (dialog.getSelectedIndex() != initialIndex) {
            // select auto
            if (dialog.getSelectedIndex() == 0) {
                SettingsManager.setLanguage(context, "auto");
                showRestartDialog();
                return;
            }

            String selectedLanguage = list.get(dialog.getSelectedIndex());
            // find it and set persistence
            for (String lan : arrays) {
                // get script
                String[] tmpArr = lan.split("-");
                Locale languages = tmpArr.length > 1 ? new Locale(tmpArr[0], tmpArr[1]) : new Locale(lan);
                // compare
                if (selectedLanguage.equalsIgnoreCase(languages.getDisplayName(languages))) {
                    SettingsManager.setLanguage(context, lan);
                    showRestartDialog();
                    break;
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled; after 3000 ms it is dismissed and the app restarts. The
     * restart casts context to BaseActivity, so the host activity must be one.
     */
    private void showRestartDialog() {
        MaterialDialog alert = new MaterialDialog.Builder(context)
                .content(R.string.s_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> restartApp(alert), 3000);
    }

    private void restartApp(MaterialDialog alert) {
        alert.dismiss();
        ((BaseActivity) context).restartApp();
    }

    @OnClick(R.id.ll_settings_share_app)
    void onShareApp() {
        ShareHelper.shareApp(context);
    }

    @OnClick(R.id.ll_settings_gift)
    void onOpenGift() {
        // Does nothing unless the gift ad exists and has finished loading.
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        }
    }

    @OnClick(R.id.ll_settings_hiden_tabs)
    void onHiddenTabs() {
        // Opens with the stored shown tabs already checked, and the item at index 5 cannot be
        // changed. alwaysCallMultiChoiceCallback makes validateTabSelection run on every change,
        // while saving happens only when OK is pressed.
        new MaterialDialog.Builder(context)
                .title(R.string.title_hiden_tab)
                .items(R.array.titles)
                .itemsCallbackMultiChoice(AppPrefs.getShownTabs(context), (dialog, which, text) -> validateTabSelection(dialog, which, text))
                .itemsDisabledIndices(new Integer[]{5})
                .alwaysCallMultiChoiceCallback()
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> saveTabSelection(dialog, action))
                .show();
    }

    @OnClick(R.id.ll_settings_hide_song)
    public void onDurationHideSong() {
        ChooseTimeToHideSongDialog dlg = new ChooseTimeToHideSongDialog();
        dlg.setResultListener((View v) -> onDurationSelected(v));
        dlg.show(getChildFragmentManager(), "choose_duration");
    }

    /**
     * OK turns hiding on and reads the chosen duration from the view's tag, which must hold a
     * Long; the switch is checked 50 ms later. Cancel turns hiding off. In both cases the song
     * lists are told to reload.
     */
    private void onDurationSelected(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                new Handler().postDelayed(() -> enableHideSong(), 50);
                AppPrefs.setHideSong(getActivity(), true);
                updateHideShortTimeLabel((long) view.getTag());
                break;
            case R.id.btn_cancel:
                new Handler().postDelayed(() -> disableHideSong(), 50);
                AppPrefs.setHideSong(getActivity(), false);
                tv_hide_short_time.setVisibility(View.GONE);
                break;
        }

        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
    }

    private void enableHideSong() {
        if (!sw_hide_song.isChecked()) {
            sw_hide_song.setChecked(true);
        }
    }

    private void disableHideSong() {
        sw_hide_song.setChecked(false);
        tv_hide_short_time.setVisibility(View.GONE);
    }

    /**
     * Consumes the touch so the switch never toggles itself. Turning it off takes effect at once.
     * Turning it on only opens the duration dialog, and the switch is checked later by
     * enableHideSong after OK is pressed.
     */
    @OnTouch(R.id.sw_hide_song)
    public boolean onSwitchHideSong(SwitchCompat switchCompat, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                AppPrefs.setHideSong(getActivity(), false);
                EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));

                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        }

        return true;

    }

    /**
     * Integer division drops the milliseconds: 30000 shows 30 seconds, and 1500 shows 1.
     */
    private void updateHideShortTimeLabel(long milliSecond) {
        if (AppPrefs.isHideSong(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        tv_hide_short_time.setText(getResources().getString(R.string.lbl_hide_song_small) +
                " " +
                milliSecond / 1000 +
                " " + getResources().getString(R.string.lbl_seconds));
    }

    @OnClick(R.id.ll_settings_sleep_timer)
    public void onSleepTimer() {
        SleepTimerDialogFragment dialog = new SleepTimerDialogFragment();
        // The dialog reads and writes the sleep end time only through this callback, so it is kept
        // in AppPrefs.
        dialog.setListener(new SleepTimerDialogFragment.TimerCallback() {
            @Override
            public long getEndTime() {
                return AppPrefs.getSleepTimerEndTime(getActivity());
            }

            @Override
            public void setEndTime(long endTime) {
                AppPrefs.setSleepTimerEndTime(getActivity(), endTime);
            }
        });
        dialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * When exactly one tab is selected, shows a toast and returns false to refuse the change.
     */
    private boolean validateTabSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        if (dialog.getSelectedIndices().length == 1) {
            AppUtils.showToast(context, R.string.s_number_tab_need_greater_1);
            return false;
        }

        return true;
    }

    private void saveTabSelection(MaterialDialog dialog, DialogAction which) {
        // Compares the arrays as strings to detect a change, and posts MAIN_TAB_CHANGE only when
        // the selection differs from the stored one.
        if (!Arrays.toString(dialog.getSelectedIndices()).equals(Arrays.toString(AppPrefs.getShownTabs(context)))) {
            AppPrefs.setShownTabs(context, dialog.getSelectedIndices());
            EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before the bindings are released, while the views still exist.
        presenter.detachView();
        unbinder.unbind();
    }

    /**
     * Always returns true, so any item can be selected; nothing is applied until the positive
     * button is pressed.
     */
    private static boolean allowItemSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }
}

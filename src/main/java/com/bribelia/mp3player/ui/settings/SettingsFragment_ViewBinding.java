/*
 * Binds SettingsFragment's fields and its click, checked-change and touch handlers to the views of
 * fragment_settings, by the ids that the fragment's annotations name.
 */
package com.bribelia.mp3player.ui.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseFragment_ViewBinding;

/**
 * One instance serves one inflated settings view. The constructor looks up each view, fills the
 * fragment's fields and installs listeners that forward to the fragment, and unbind undoes it.
 * findRequiredView and castView throw when an id is missing from the source layout or its view has
 * another type, so every id used here must exist in fragment_settings with the stated class.
 */
public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment whose fields were filled. unbind sets it to null, and that null is how a second
   * unbind is detected.
   */
  private SettingsFragment target;
  /**
   * Each field from here on keeps a view that received a listener, so unbind can remove the
   * listener. Several of these views have no field in the fragment, so this binding is the only
   * place that still holds them.
   */
  private View ivRememberPlayedPositionInfoView;
  private View llSettingsAlbumTypeView;
  private View llSettingsChangeThemeView;
  private View llSettingsExcludeSongsView;
  private View llSettingsFadeVolumeView;
  private View llSettingsFeedbackView;
  private View llSettingsGetProVersionView;
  private View llSettingsGiftView;
  private View llSettingsHideSongView;
  private View llSettingsHidenTabsView;
  private View llSettingsLanguageView;
  private View llSettingsPlayLockscreenView;
  private View llSettingsRateUsView;
  private View llSettingsScanMusicView;
  private View llSettingsShakeHandView;
  private View llSettingsShareAppView;
  private View llSettingsSleepTimerView;
  private View tgAlbumTypeView;
  private View tgFadeVolumeView;
  private View swRememberPlayedPositionView;
  private View tgShakeChangeSongView;
  private View tgPlayLockscreenView;
  private View swHideSongView;

  /**
   * The lint suppression covers the two touch listeners below, which take raw touches instead of
   * going through performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each view that needs a listener, whether or not it also fills a fragment field.
    View view;
    // These three text views only fill fields. No listener is set on them, so unbind just nulls
    // them.
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    target.tvSettingLanguage = Utils.findRequiredViewAsType(source, R.id.tv_settings_language, "field 'tvSettingLanguage'", TextView.class);
    // The description string goes into the exception text if the id is missing. It names both the
    // field and the method that needed the view.
    view = Utils.findRequiredView(source, R.id.tg_album_type, "field 'swAlbumType' and method 'onCheckedChanged'");
    // castView throws, naming the field, if the view is not a SwitchCompat.
    target.swAlbumType = Utils.castView(view, R.id.tg_album_type, "field 'swAlbumType'", SwitchCompat.class);
    tgAlbumTypeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tg_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'");
    target.swFadeVolume = Utils.castView(view, R.id.tg_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    tgFadeVolumeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangedFadeVolume(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'");
    target.swRememberPlayedPosition = Utils.castView(view, R.id.sw_remember_played_position, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    swRememberPlayedPositionView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedRememberLocation(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tg_shake_change_song, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'");
    target.swShakeHand = Utils.castView(view, R.id.tg_shake_change_song, "field 'swShakeHand'", SwitchCompat.class);
    tgShakeChangeSongView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeShakeSong(p0, p1);
      }
    });
    // The lock-screen switch gets a touch listener instead of a checked-change one. The fragment
    // sees the raw MotionEvent, and its boolean return decides whether the touch is consumed. When
    // it returns true, the switch's own touch handling does not run, so the switch does not toggle
    // by itself.
    view = Utils.findRequiredView(source, R.id.tg_play_lockscreen, "field 'swLockScreen' and method 'onSwitchLockScreen'");
    target.swLockScreen = Utils.castView(view, R.id.tg_play_lockscreen, "field 'swLockScreen'", SwitchCompat.class);
    tgPlayLockscreenView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // castParam casts the touched view to SwitchCompat for the handler. If the view has
        // another type, it throws, naming the listener and the target method.
        return target.onSwitchLockScreen(Utils.<SwitchCompat>castParam(p0, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), p1);
      }
    });
    // The hide-song switch uses the same touch routing as the lock-screen switch, so
    // onSwitchHideSong decides whether a touch toggles it.
    view = Utils.findRequiredView(source, R.id.sw_hide_song, "field 'sw_hide_song' and method 'onSwitchHideSong'");
    target.sw_hide_song = Utils.castView(view, R.id.sw_hide_song, "field 'sw_hide_song'", SwitchCompat.class);
    swHideSongView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onSwitchHideSong(Utils.<SwitchCompat>castParam(p0, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), p1);
      }
    });
    // From here on, views get debounced click listeners. After a click, DebouncingOnClickListener
    // ignores further clicks on every debounced view until the main thread runs the re-enable step
    // it posts. A quick double tap therefore calls a handler only once.
    view = Utils.findRequiredView(source, R.id.iv_remember_played_position_info, "method 'onShowRememberNote'");
    ivRememberPlayedPositionInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowRememberNote();
      }
    });
    // onClickAlbumType is the only row handler that receives the clicked view. The other row
    // handlers take no arguments.
    view = Utils.findRequiredView(source, R.id.ll_settings_album_type, "method 'onClickAlbumType'");
    llSettingsAlbumTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbumType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_change_theme, "method 'onChangeThemes'");
    llSettingsChangeThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_exclude_songs, "method 'onExcludeSongs'");
    llSettingsExcludeSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_fade_volume, "method 'onClickFadeVolume'");
    llSettingsFadeVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFadeVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_feedback, "method 'onFeedback'");
    llSettingsFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    // The pro-version row is both kept as a LinearLayout field, which the fragment can change, and
    // given a click handler.
    view = Utils.findRequiredView(source, R.id.ll_settings_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'");
    target.llGetProVersion = Utils.castView(view, R.id.ll_settings_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    llSettingsGetProVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetProVersion();
      }
    });
    // castView requires the view with id ll_settings_gift to be a RelativeLayout. Changing its
    // type in the layout makes binding throw.
    view = Utils.findRequiredView(source, R.id.ll_settings_gift, "field 'rlGift' and method 'onOpenGift'");
    target.rlGift = Utils.castView(view, R.id.ll_settings_gift, "field 'rlGift'", RelativeLayout.class);
    llSettingsGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenGift();
      }
    });
    // This row calls onDurationHideSong on a tap, separately from the sw_hide_song switch bound
    // above with its own touch listener.
    view = Utils.findRequiredView(source, R.id.ll_settings_hide_song, "method 'onDurationHideSong'");
    llSettingsHideSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDurationHideSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_hiden_tabs, "method 'onHiddenTabs'");
    llSettingsHidenTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHiddenTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_language, "method 'onChangeLanguage'");
    llSettingsLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeLanguage();
      }
    });
    // The lock-screen setting has two entries into the fragment: this row by click and
    // tg_play_lockscreen by touch.
    view = Utils.findRequiredView(source, R.id.ll_settings_play_lockscreen, "method 'onClickPlayOnScreen'");
    llSettingsPlayLockscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayOnScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_rate_us, "method 'onRateUs'");
    llSettingsRateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_scan_music, "method 'onScanMusic'");
    llSettingsScanMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanMusic();
      }
    });
    // The shake setting likewise has this row's click handler alongside the checked-change
    // listener on tg_shake_change_song.
    view = Utils.findRequiredView(source, R.id.ll_settings_shake_hand, "method 'onClickShakeHand'");
    llSettingsShakeHandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShakeHand();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_share_app, "method 'onShareApp'");
    llSettingsShareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_settings_sleep_timer, "method 'onSleepTimer'");
    llSettingsSleepTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSleepTimer();
      }
    });
  }

  /**
   * Must be called at most once; a second call throws. It nulls the fragment's view fields,
   * removes every listener this binding set, clears the kept views, and only then lets the base
   * binding unbind.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // target is null only after an earlier unbind, so this turns a double unbind into an explicit
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fragment fields that the constructor filled are cleared here. The fragment's other
    // fields are left alone.
    target.tvSettingsVersion = null;
    target.tv_hide_short_time = null;
    target.tvSettingLanguage = null;
    target.swAlbumType = null;
    target.swFadeVolume = null;
    target.swRememberPlayedPosition = null;
    target.swShakeHand = null;
    target.swLockScreen = null;
    target.sw_hide_song = null;
    target.llGetProVersion = null;
    target.rlGift = null;

    ((CompoundButton) tgAlbumTypeView).setOnCheckedChangeListener(null);
    tgAlbumTypeView = null;
    ((CompoundButton) tgFadeVolumeView).setOnCheckedChangeListener(null);
    tgFadeVolumeView = null;
    ((CompoundButton) swRememberPlayedPositionView).setOnCheckedChangeListener(null);
    swRememberPlayedPositionView = null;
    ((CompoundButton) tgShakeChangeSongView).setOnCheckedChangeListener(null);
    tgShakeChangeSongView = null;
    // Touch listeners are removed the same way they were set. Each anonymous listener captured the
    // fragment, so a listener left on a view would keep the fragment reachable from that view.
    tgPlayLockscreenView.setOnTouchListener(null);
    tgPlayLockscreenView = null;
    swHideSongView.setOnTouchListener(null);
    swHideSongView = null;
    // Each row's click listener is detached, and then its kept view is dropped.
    ivRememberPlayedPositionInfoView.setOnClickListener(null);
    ivRememberPlayedPositionInfoView = null;
    llSettingsAlbumTypeView.setOnClickListener(null);
    llSettingsAlbumTypeView = null;
    llSettingsChangeThemeView.setOnClickListener(null);
    llSettingsChangeThemeView = null;
    llSettingsExcludeSongsView.setOnClickListener(null);
    llSettingsExcludeSongsView = null;
    llSettingsFadeVolumeView.setOnClickListener(null);
    llSettingsFadeVolumeView = null;
    llSettingsFeedbackView.setOnClickListener(null);
    llSettingsFeedbackView = null;
    llSettingsGetProVersionView.setOnClickListener(null);
    llSettingsGetProVersionView = null;
    llSettingsGiftView.setOnClickListener(null);
    llSettingsGiftView = null;
    llSettingsHideSongView.setOnClickListener(null);
    llSettingsHideSongView = null;
    llSettingsHidenTabsView.setOnClickListener(null);
    llSettingsHidenTabsView = null;
    llSettingsLanguageView.setOnClickListener(null);
    llSettingsLanguageView = null;
    llSettingsPlayLockscreenView.setOnClickListener(null);
    llSettingsPlayLockscreenView = null;
    llSettingsRateUsView.setOnClickListener(null);
    llSettingsRateUsView = null;
    llSettingsScanMusicView.setOnClickListener(null);
    llSettingsScanMusicView = null;
    llSettingsShakeHandView.setOnClickListener(null);
    llSettingsShakeHandView = null;
    llSettingsShareAppView.setOnClickListener(null);
    llSettingsShareAppView = null;
    llSettingsSleepTimerView.setOnClickListener(null);
    llSettingsSleepTimerView = null;

    // The base binding unbinds last, after all views this class kept have been released.
    super.unbind();
  }
}

/*
 * Wires ExcludeSongActivity's three bound fields to views in the source, after the superclass
 * binding has done its own, and clears them again on unbind.
 */
package com.bribelia.mp3player.ui.exclude;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.base.BaseActivity_ViewBinding;

public class ExcludeSongActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ExcludeSongActivity target;

  public ExcludeSongActivity_ViewBinding(ExcludeSongActivity target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.toolbarExcludeSongs = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarExcludeSongs'", Toolbar.class);
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
  }

  @Override
  public void unbind() {
    ExcludeSongActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarExcludeSongs = null;
    target.llBannerBottom = null;
    target.container = null;

    // This class's fields are cleared before the superclass unbinds, the reverse of the
    // constructor's order.
    super.unbind();
  }
}

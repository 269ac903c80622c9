/*
 * Binds the dialog's radio group, "other" button, text field and five preset buttons into its
 * fields, and forwards clicks on those views and on the OK and Cancel buttons to the dialog's
 * handlers. Each view that gets a listener is held in a private field so unbind can detach it. The
 * five presets are looked up twice: once to attach click listeners and once to fill
 * listRadioButton in id order, at indexes 0 to 4. unbind clears the fields and listeners and
 * succeeds only once.
 */
package com.bribelia.mp3player.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private ChooseTimeToHideSongDialog target;

  /**
   * These view references are kept only so unbind can remove their click listeners.
   */
  private View rdOtherView;
  private View etOtherView;
  private View rdOption1View;
  private View rdOption2View;
  private View rdOption3View;
  private View rdOption4View;
  private View rdOption5View;
  private View btnOkView;
  private View btnCancelView;

  /**
   * Every id below must be in the dialog layout, because a required lookup fails if a view is
   * missing.
   */
  public ChooseTimeToHideSongDialog_ViewBinding(final ChooseTimeToHideSongDialog target, View source) {
    this.target = target;

    View view;
    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    // The "other" button is both stored in a field and used as a click source.
    view = Utils.findRequiredView(source, R.id.rd_other, "field 'rd_other' and method 'onOptionOther'");
    target.rd_other = Utils.castView(view, R.id.rd_other, "field 'rd_other'", RadioButton.class);
    rdOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionOther();
      }
    });
    // A click on the text field is forwarded as well, so tapping it selects "other".
    view = Utils.findRequiredView(source, R.id.et_orther, "field 'et_other' and method 'onClickEdit'");
    target.et_other = Utils.castView(view, R.id.et_orther, "field 'et_other'", EditText.class);
    etOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickEdit();
      }
    });
    // The presets get no separate field here; each one passes the clicked view so onOptionChoose
    // can switch on its id.
    view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
    rdOption1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionChoose(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
    rdOption2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionChoose(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
    rdOption3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionChoose(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
    rdOption4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionChoose(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
    rdOption5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOptionChoose(clickedView);
      }
    });
    // OK and Cancel share onClickFinish, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickFinish'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFinish(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickFinish'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFinish(clickedView);
      }
    });
    // The list order matches the index use in applySelectedDelay: 0 is 3 s, 1 is 5 s, 2 is 10 s, 3
    // is 15 s and 4 is 30 s.
    target.listRadioButton = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
  }

  @Override
  public void unbind() {
    ChooseTimeToHideSongDialog target = this.target;
    // A second unbind throws here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupOption = null;
    target.rd_other = null;
    target.et_other = null;
    target.listRadioButton = null;

    // Detaching each listener stops later clicks from reaching the dialog after unbind.
    rdOtherView.setOnClickListener(null);
    rdOtherView = null;
    etOtherView.setOnClickListener(null);
    etOtherView = null;
    rdOption1View.setOnClickListener(null);
    rdOption1View = null;
    rdOption2View.setOnClickListener(null);
    rdOption2View = null;
    rdOption3View.setOnClickListener(null);
    rdOption3View = null;
    rdOption4View.setOnClickListener(null);
    rdOption4View = null;
    rdOption5View.setOnClickListener(null);
    rdOption5View = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    // This class has no base binding, so there is nothing further to release after this line.
    btnCancelView = null;
  }
}

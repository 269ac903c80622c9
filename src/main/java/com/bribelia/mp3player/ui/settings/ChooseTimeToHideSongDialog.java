/*
 * Lets the user choose a delay, stored in milliseconds through AppPrefs, from five preset radio
 * buttons (3, 5, 10, 15 and 30 seconds) or as a custom number of seconds typed into a text field.
 * On creation the stored value checks the matching preset or fills in the field. OK checks and
 * saves the value and then passes it to the result listener as the button's tag. Cancel calls the
 * listener with the cancel button and then dismisses the dialog. The code keeps the "other" button
 * and the preset group exclusive itself, unchecking one side whenever the other is chosen.
 */
package com.bribelia.mp3player.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.UtilsLib;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.utils.AppUtils;

import java.util.List;

public class ChooseTimeToHideSongDialog extends DialogFragment {

	@BindView(R.id.radio_group)
	RadioGroup radioGroupOption;

	@BindViews({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
	List<RadioButton> listRadioButton;

	@BindView(R.id.rd_other)
	RadioButton rd_other;

	@BindView(R.id.et_orther)
	EditText et_other;

	/**
	 * In milliseconds; a preset click sets it, and OK replaces it from the text field when "other"
	 * is checked.
	 */
	private long selectedDelayMs = 0;
	/**
	 * Receives the clicked OK or Cancel view, and the two are told apart by their ids.
	 */
	private View.OnClickListener resultListener;

	public void setResultListener(View.OnClickListener listener) {
		this.resultListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time_hide_song, null);
		// Binding has to happen before applySelectedDelay, which uses the bound views.
		ButterKnife.bind(this, dialogView);

		selectedDelayMs = AppPrefs.getTimeToHideSong(getActivity());
		applySelectedDelay(selectedDelayMs);

		// The keyboard hides on these IME actions; returning false leaves the action's default
		// handling in place.
		et_other.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_SEND) {
				UtilsLib.showOrHideKeyboard(getActivity(), false);
			}
			return false;
		});

		return new MaterialDialog.Builder(getActivity()).customView(dialogView, false).build();
	}

	@OnClick({R.id.rd_option_1, R.id.rd_option_2, R.id.rd_option_3, R.id.rd_option_4, R.id.rd_option_5})
	public void onOptionChoose(View view) {
		// Choosing a preset unchecks "other" and clears the custom text, so OK will not read a
		// stale field.
		if (rd_other.isChecked()) {
			rd_other.setChecked(false);
		}
		et_other.setText("");

		UtilsLib.showOrHideKeyboard(getActivity(), false);

		// For example, rd_option_3 sets 10000 ms; an id not listed leaves the value unchanged.
		switch (view.getId()) {
			case R.id.rd_option_1:
				selectedDelayMs = 3000;
				break;

			case R.id.rd_option_2:
				selectedDelayMs = 5000;
				break;

			case R.id.rd_option_3:
				selectedDelayMs = 10000;
				break;

			case R.id.rd_option_4:
				selectedDelayMs = 15000;
				break;

			case R.id.rd_option_5:
				selectedDelayMs = 30000;
				break;

			default:
				break;
		}
	}

	@OnClick(R.id.rd_other)
	public void onOptionOther() {
		// clearCheck unchecks the presets; selectedDelayMs keeps its old value until OK reads the
		// field.
		rd_other.setChecked(true);
		radioGroupOption.clearCheck();
	}

	@OnClick(R.id.et_orther)
	public void onClickEdit() {
		// Tapping the text field selects "other" in the same way a tap on the button does.
		rd_other.setChecked(true);
		radioGroupOption.clearCheck();
	}

	@OnClick({R.id.btn_cancel, R.id.btn_ok})
	public void onClickFinish(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				if (resultListener != null) {
					resultListener.onClick(view);
				}
				dismiss();
				break;

			case R.id.btn_ok:
				// With "other" checked, empty input or a value of 0 or less shows a toast and
				// returns without saving, leaving the dialog open.
				if (rd_other.isChecked() && (TextUtils.isEmpty(et_other.getText().toString()) || Long.valueOf(et_other.getText().toString()) <= 0)) {
					AppUtils.showToast(getActivity(), R.string.msg_error_input);
					return;
				}
				if (rd_other.isChecked() && !TextUtils.isEmpty(et_other.getText().toString())) {
					// The field holds seconds: "45" becomes 45000 ms.
					selectedDelayMs = Long.valueOf(et_other.getText().toString()) * 1000;
				}

				// The value is saved before the listener runs, so the listener sees it already
				// stored.
				AppPrefs.setTimeToHideSong(getActivity(), selectedDelayMs);

				if (resultListener != null) {
					// The tag carries the delay as a boxed Long in milliseconds.
					view.setTag(selectedDelayMs);
					resultListener.onClick(view);
				}
				dismiss();
				break;
		}
	}

	private void applySelectedDelay(long selectedDelayMs) {
		// 0 counts as no choice yet: the first preset is checked and the value is set to 3000, so
		// pressing OK without changes saves 3000.
		if (selectedDelayMs == 0) {
			et_other.setText("");
			listRadioButton.get(0).setChecked(true);
			this.selectedDelayMs = 3000;

		} else if (selectedDelayMs == 3000) {
			listRadioButton.get(0).setChecked(true);

		} else if (selectedDelayMs == 5000) {
			listRadioButton.get(1).setChecked(true);

		} else if (selectedDelayMs == 10000) {
			listRadioButton.get(2).setChecked(true);

		} else if (selectedDelayMs == 15000) {
			listRadioButton.get(3).setChecked(true);

		} else if (selectedDelayMs == 30000) {
			listRadioButton.get(4).setChecked(true);

		} else {
			// Other values are shown in whole seconds using integer division, for example 45000
			// becomes "45" and 1500 becomes "1", with the cursor placed at the end.
			String sDelay = String.valueOf(selectedDelayMs / 1000);
			rd_other.setChecked(true);
			et_other.setText(sDelay);
			et_other.setSelection(sDelay.length());
		}
	}

}

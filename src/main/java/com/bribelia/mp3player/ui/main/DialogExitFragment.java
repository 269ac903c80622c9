/*
 * Builds a MaterialDialog around the exit layout and attaches the shared secondary ad when one is
 * loaded. Confirming writes the check box state to the ".EXIT_APP_PREF" preference and finishes
 * the hosting activity. Cancel only closes the dialog.
 */
package com.bribelia.mp3player.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.utils.AdSlots;
import com.utility.SharedPreference;

/**
 * Exit confirmation with the preloaded medium banner. Confirming finishes the main screen; with
 * "don't ask again" ticked the next back press at the top ends the app without this dialog.
 */
public class DialogExitFragment extends DialogFragment {

    public static DialogExitFragment newInstance() {
        return new DialogExitFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent here, because MaterialDialog places the view itself through customView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
        CheckBox cbDontAsk = view.findViewById(R.id.cb_exit_dont_ask);
        LinearLayout llAds = view.findViewById(R.id.ll_exit_ads);
        // When no ad is loaded, the dialog opens without a banner.
        if (AdSlots.secondaryAd != null)
            AdSlots.secondaryAd.attachTo(llAds);
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.msg_exit_app)
                .customView(view, false)
                .positiveText(R.string.lbl_exit)
                .negativeText(R.string.msg_cancel)
                .onPositive((dialog, which) -> exit(cbDontAsk.isChecked()))
                .build();
    }

    private void exit(boolean dontAskAgain) {
        // Written on every confirm, so confirming without the tick stores false over an earlier
        // true.
        SharedPreference.setBoolean(getActivity(), ".EXIT_APP_PREF", dontAskAgain);
        getActivity().finish();
    }
}

/*
 * Base for AsyncTask work that shows a dialog while it runs, optionally after a delay. The
 * subclass supplies the dialog through createDialog and may update it through onUpdateDialog as
 * progress is published. The dialog is closed when the task finishes or is cancelled. Context and
 * dialog are held only through weak references, so either may be gone, and each use checks for
 * null.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class ProgressDialogTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    private final int delayMillis;
    private WeakReference<Context> contextRef;
    private WeakReference<Dialog> dialogRef;
    /**
     * Set once the task ends, so a delayed showDialog that runs later shows nothing. Example: with
     * a 500 ms delay and work ending at 200 ms, the dialog never appears.
     */
    private boolean dismissed;

    public ProgressDialogTask(Context context) {
        this(context, 0);
    }

    public ProgressDialogTask(Context context, int delayMillis) {
        this.delayMillis = delayMillis;
        this.contextRef = new WeakReference<>(context);
        this.dialogRef = new WeakReference<>(null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (delayMillis > 0) {
            // The Handler uses the looper of the thread running onPreExecute, which is the thread
            // that called execute.
            new Handler()
                    .postDelayed(this::showDialog, delayMillis);
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        Context context = getContext();
        if (!dismissed && context != null) {
            Dialog dialog = this.createDialog(context);
            dialogRef = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    protected abstract Dialog createDialog(Context context);

    @Override
    protected void onProgressUpdate(Progress... progresses) {
        super.onProgressUpdate(progresses);

        Dialog dialog = getDialog();

        if (dialog != null) {
            onUpdateDialog(dialog, progresses);
        }
    }

    protected void onUpdateDialog(Dialog dialog, Progress... progresses) {
    }

    protected Context getContext() {
        return contextRef
                .get();
    }

    protected Dialog getDialog() {
        return dialogRef
                .get();
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    private void dismissDialog() {
        dismissed = true;
        // Any exception from dismiss is printed, not thrown, so onPostExecute and onCancelled
        // still finish.
        try {
            Dialog dialog = getDialog();

            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Connects a DialogEditTagAlbum to its inflated layout: the constructor finds the four text fields
 * and the two buttons, and unbind releases them. findRequiredView throws when an id is missing
 * from the layout, so the layout must contain all six views. Button clicks go through
 * DebouncingOnClickListener, which drops a click that arrives right after another, so a quick
 * double tap runs onClickOk once.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.utility.R;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
    private DialogEditTagAlbum target;

    /**
     * Kept only so that unbind can remove its listener.
     */
    private View okButton;

    private View cancelButton;

    public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
        this.target = target;

        // The title id comes from com.utility.R, the same id that the @BindView on albumTitle
        // names; the other ids come from the app's R.
        target.albumTitle = Utils
                .findRequiredViewAsType(source, R.id.title, "field 'albumTitle'",
                        EditText.class);
        target.albumArtist = Utils
                .findRequiredViewAsType(source, com.bribelia.mp3player.music.R.id.album_artist, "field 'albumArtist'",
                        EditText.class);
        target.genre = Utils
                .findRequiredViewAsType(source, com.bribelia.mp3player.music.R.id.genre, "field 'genre'",
                        EditText.class);
        target.year = Utils
                .findRequiredViewAsType(source, com.bribelia.mp3player.music.R.id.year, "field 'year'",
                        EditText.class);
        View view;
        view = Utils
                .findRequiredView(source, com.bribelia.mp3player.music.R.id.btn_cancel, "method 'onClickCancel'");
        this.cancelButton = view;
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClickCancel();
                    }

                });

        view = Utils
                .findRequiredView(source, com.bribelia.mp3player.music.R.id.btn_ok, "method 'onClickOk'");
        this.okButton = view;
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClickOk();
                    }

                });
    }

    /**
     * Bindings can be released once; target is cleared first, so a second call throws. The
     * fragment's view fields are cleared so it no longer holds its views.
     */
    @Override
    public void unbind() {
        DialogEditTagAlbum target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.albumTitle = null;
            target.albumArtist = null;
            target.genre = null;
            target.year = null;

            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;

            this.okButton.setOnClickListener(null);
            this.okButton = null;
        }
    }
}

/*
 * Connects a DialogEditTagSong to its inflated layout: the constructor finds seven text fields and
 * two buttons by id and stores them in the fragment, and unbind undoes this.
 * findRequiredViewAsType throws when an id is missing or its view is not an EditText, so the
 * layout must hold all of them. Clicks on cancel and OK reach the fragment's handlers through
 * DebouncingOnClickListener, so a quick double tap runs a handler once.
 */
package com.bribelia.mp3player.ui.tageditor;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bribelia.mp3player.music.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
    private DialogEditTagSong target;

    private View okButton;

    /**
     * Held so that unbind can clear its listener, as for the OK button.
     */
    private View cancelButton;

    public DialogEditTagSong_ViewBinding(DialogEditTagSong target, View source) {
        this.target = target;

        // Song title and album title use the ids title1 and title2, matching the fragment's
        // @BindView annotations.
        target.songTitle = Utils
                .findRequiredViewAsType(source, R.id.title1, "field 'songTitle'",
                        EditText.class);
        target.albumTitle = Utils
                .findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'",
                        EditText.class);
        target.artist = Utils
                .findRequiredViewAsType(source, R.id.artist, "field 'artist'",
                        EditText.class);
        target.genre = Utils
                .findRequiredViewAsType(source, R.id.genre, "field 'genre'",
                        EditText.class);
        target.year = Utils
                .findRequiredViewAsType(source, R.id.year, "field 'year'",
                        EditText.class);
        // The track number field is bound to the id image_text, as the fragment's annotation names
        // it.
        target.trackNumber = Utils
                .findRequiredViewAsType(source, R.id.image_text, "field 'trackNumber'",
                        EditText.class);
        target.lyrics = Utils
                .findRequiredViewAsType(source, R.id.lyrics, "field 'lyrics'",
                        EditText.class);
        View view;
        view = Utils
                .findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
        this.cancelButton = view;
        view
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClickCancel();
                    }

                });

        view = Utils
                .findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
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
     * Release can happen once; target is cleared first, so a second call throws. Afterwards the
     * fragment's seven field references and both click listeners are null.
     */
    @Override
    public void unbind() {
        DialogEditTagSong target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.songTitle = null;
            target.albumTitle = null;
            target.artist = null;
            target.genre = null;
            target.year = null;
            target.trackNumber = null;
            target.lyrics = null;

            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;

            this.okButton.setOnClickListener(null);
            this.okButton = null;
        }
    }
}

/*
 * Shows a themed popup of actions for a media item beside the view that was tapped, and sends the
 * chosen action to a MediaItemActions helper. Each call to show closes any popup still open,
 * inflates a fresh layout, builds and displays the window, and then sets the visibility and click
 * handler of each row according to the item's type. Playlists with the favorite flag or a negative
 * id lose some rows. Folders gain a row that toggles exclusion, which updates both the preference
 * list in FolderExclusion and the database flag, and picks its label from the current database
 * state.
 */
package com.bribelia.mp3player.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.ui.settings.SettingsManager;
import com.bribelia.mp3player.ui.theme.ThemeColors;
import com.bribelia.mp3player.ui.theme.ThemeManager;
import com.bribelia.mp3player.utils.AppUtils;

public class MorePopupMenu {
    private final Context context;
    /**
     * Created once per menu and shared by every row's click handler.
     */
    private final MediaItemActions actionHandler;
    /**
     * Replaced on every show call; the row handlers reach it through this field, so they dismiss
     * whichever window is current.
     */
    private PopupWindow popupWindow;

    public MorePopupMenu(Context context) {
        this.context = context;
        this.actionHandler = new MediaItemActions(context);
    }



    public void show(final View view, final Object item) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The content is inflated with no parent because the PopupWindow holds it, not a view
        // hierarchy.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);



        // Creates and shows the window before the rows are set up; the rows are configured on the
        // same view afterwards, so the changes appear in the window already on screen.
        positionPopup(view, contentView);

        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();

        contentView.findViewById(com.utility.R.id.container).setBackgroundResource(colors.itemBackground);

        LinearLayout playLayout = contentView.findViewById(R.id.pw_play);
        playLayout.setBackgroundResource(colors.itemBackground);
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses the popup before running the action, so any dialog the
                // action opens is not covered by the menu.
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.PLAY);
            }
        });

        LinearLayout shuffleLayout = contentView.findViewById(R.id.pw_shuffle_all);
        shuffleLayout.setBackgroundResource(colors.itemBackground);
        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.SHUFFLE_ALL);
            }
        });

        LinearLayout playNextLayout = contentView.findViewById(R.id.pw_play_next);
        playNextLayout.setBackgroundResource(colors.itemBackground);
        playNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.PLAY_NEXT);
            }
        });

        LinearLayout addQueueLayout = contentView.findViewById(R.id.pw_add_to_queue);
        addQueueLayout.setBackgroundResource(colors.itemBackground);
        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.ADD_TO_QUEUE);
            }
        });

        LinearLayout shareLayout = contentView.findViewById(R.id.pw_share);
        shareLayout.setBackgroundResource(colors.itemBackground);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.SHARE);
            }
        });

        LinearLayout addPlaylistLayout = contentView.findViewById(R.id.pw_add_playlist);
        addPlaylistLayout.setBackgroundResource(colors.itemBackground);
        addPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.ADD_TO_PLAY_LIST);
            }
        });

        final LinearLayout addFavoriteLayout = contentView.findViewById(R.id.pw_add_favorite);
        final View addPlaylistDivider = contentView.findViewById(R.id.spAddPlaylist);
        addFavoriteLayout.setBackgroundResource(colors.itemBackground);
        // The favorites playlist already holds favorites, so its "add to favorites" row and
        // divider are hidden, and no click handler is set for it.
        if (item instanceof Playlist && ((Playlist) item).getFavorite()) {
                addFavoriteLayout.setVisibility(View.GONE);
                addPlaylistDivider.setVisibility(View.GONE);
        } else {
            addFavoriteLayout.setVisibility(View.VISIBLE);
            addPlaylistDivider.setVisibility(View.VISIBLE);
            addFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    actionHandler.performAction(item, SongMenuAction.ADD_TO_FAVORITES);
                }
            });
        }

        // Hide Folder
        final LinearLayout blacklistFolder = contentView.findViewById(R.id.pw_add_blacklist);
        final View blacklistFolderDivider = contentView.findViewById(R.id.sp_blacklist);
        final TextView tvAddBlacklist = contentView.findViewById(R.id.tv_blacklist);
        final ImageButton ibAddBlacklist = contentView.findViewById(R.id.ib_blacklist);
        blacklistFolder.setBackgroundResource(colors.itemBackground);
        if (item instanceof Folder) {
            blacklistFolder.setVisibility(View.VISIBLE);
            blacklistFolderDivider.setVisibility(View.VISIBLE);
            // The label, icon and handler are chosen from the database state when the menu opens.
            // Exclusion keyed by folder id is checked here, while the preference list is keyed by
            // path.
            if (DataManager.getInstance().getDbHelper().isExcludeFolder(((Folder) item).getId())) {
                ibAddBlacklist.setImageResource(R.drawable.ic_remove_blacklist);
                tvAddBlacklist.setText(R.string.s_remove_from_blacklist);
                blacklistFolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        Folder folder = (Folder) item;
                        // Both stores are updated so that the preference list of paths and the
                        // database flag agree.
                        FolderExclusion.removeExcludedFolder(context, folder.getPath());
                        DataManager.getInstance().getDbHelper().excludeFolder(folder, false);
                        AppUtils.showToast(context, "'" + folder.getName()
                                + "' " + SettingsManager.getInstance(context).getString(R.string.txt_show_folder));
                    }
                });
            } else {
                ibAddBlacklist.setImageResource(R.drawable.ic_blacklist);
                tvAddBlacklist.setText(R.string.s_add_to_blacklist);
                blacklistFolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        Folder folder = (Folder) item;
                        // Same double update as the removal branch, adding the path and setting
                        // the database flag.
                        FolderExclusion.addExcludedFolder(context, folder.getPath());
                        DataManager.getInstance().getDbHelper().excludeFolder(folder, true);
                        AppUtils.showToast(context, "'" + folder.getName()
                                + "' " + SettingsManager.getInstance(context).getString(R.string.txt_hidden_folder));
                    }
                });
            }


        } else {
            blacklistFolder.setVisibility(View.GONE);
            blacklistFolderDivider.setVisibility(View.GONE);
        }




        LinearLayout renameLayout = contentView.findViewById(R.id.pw_rename);
        renameLayout.setBackgroundResource(colors.itemBackground);
        View renameViewDivider = contentView.findViewById(R.id.sp_rename);

        boolean hideRenameButton = false;
        // Only playlists can hide the rename row: the favorites playlist and those with a negative
        // id. Every other item type always shows it.
        if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            hideRenameButton = playlist.getFavorite() || playlist.getId() < 0;
        }
        if (hideRenameButton) {
            renameLayout.setVisibility(View.GONE);
            renameViewDivider.setVisibility(View.GONE);
        } else {
            renameLayout.setVisibility(View.VISIBLE);
            renameViewDivider.setVisibility(View.VISIBLE);
            renameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // A folder whose path equals a fixed folder under external storage is never
                    // renamed; a toast explains this and the rename action is skipped. The
                    // comparison ignores case.
                    if (item instanceof Folder && ((Folder) item).getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().toString() + "/SendAnywhere")) {
                        AppUtils.showToast(context, R.string.s_cannot_rename_smartshare_folder);
                    } else
                        actionHandler.performAction(item, SongMenuAction.RENAME);

                }
            });
        }


        LinearLayout deleteLayout = contentView.findViewById(R.id.pw_delete);
        deleteLayout.setBackgroundResource(colors.itemBackground);
        // Playlists with a negative id hide the delete row. The handler below is still set in both
        // cases, but a hidden row cannot be tapped.
        if (item instanceof Playlist && ((Playlist) item).getId() < 0) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionHandler.performAction(item, SongMenuAction.DELETE);
            }
        });

    }

    /**
     * Creates the focusable popup window and places it either below or above the anchor view,
     * choosing which arrow image is shown. The context must be an Activity, because it is cast to
     * one to read the screen metrics.
     */
    private void positionPopup(View view, View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Outside touches close a PopupWindow only when it has a background, so a transparent
        // drawable is set here together with the outside-touchable flag.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView pw_arrow_up = contentView.findViewById(R.id.pw_arrow_up);
        ImageView pw_arrow_down = contentView.findViewById(R.id.pw_arrow_down);
        // Converts the anchor into a rectangle in screen coordinates, so that it can be compared
        // with the screen height.
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);
        Rect bound = new Rect();
        bound.left = coords[0];
        bound.top = coords[1];
        bound.right = bound.left + view.getWidth();
        bound.bottom = bound.top + view.getHeight();

        // The screen height from these metrics is needed only when the popup is placed above the
        // anchor.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The room needed above the anchor is nine times the per-item threshold dimension.
        // Example: with a 40 px threshold (360 px) and a 60 px anchor whose top is at 100, 100 <
        // 420, so the popup goes below the anchor.
        int minY = ((int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item)) * 9;
        int deltaArrowY = ((int) context.getResources().getDimension(R.dimen.dp_popup_arrow));
        // Too little room above the anchor: show the popup below it with the up arrow
        if (bound.top < (minY + view.getHeight())) {
            pw_arrow_down.setVisibility(View.GONE);
            pw_arrow_up.setVisibility(View.VISIBLE);
            // With TOP|RIGHT gravity the x offset is measured from the right edge, here half the
            // anchor's width. The y value places the popup's top at the anchor's bottom minus the
            // arrow size; for the example above that is 160 - 20 = 140.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, view.getWidth() / 2, bound.bottom - deltaArrowY);
        } else {
            pw_arrow_down.setVisibility(View.VISIBLE);
            pw_arrow_up.setVisibility(View.GONE);
            // For the popup above the anchor, the y offset up from the bottom edge is the screen
            // height minus the anchor's top minus the arrow size. For example, 1920 - 1200 - 20 = 700.
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, view.getWidth() / 2, dm.heightPixels - bound.top - deltaArrowY);
        }
    }

}

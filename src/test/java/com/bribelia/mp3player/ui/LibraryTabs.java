package com.bribelia.mp3player.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bribelia.mp3player.HostMedia;
import com.bribelia.mp3player.music.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's hands on the library tabs of the running app: select a tab, read and tap the rows of
 * a list, type into the search box, pick from the sort popup and pull to refresh.
 */
public class LibraryTabs {

    /** Selects the tab at the given position and returns its fragment (or the child of that type). */
    public static <T extends Fragment> T open(Activity activity, int position, Class<T> type) throws Exception {
        ((SmartTabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(position).performClick();
        HostMedia.run(1000);
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    public static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null)
                return child;
        }
        return null;
    }

    /** The texts of the id views of the shown rows of a list, in order. */
    public static List<String> texts(View root, int listId, int textId) throws Exception {
        RecyclerView list = laidOut(root, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        return texts;
    }

    /** The list, laid out tall enough to hold all its rows. */
    private static RecyclerView laidOut(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    public static void tapRow(View root, int listId, int position) throws Exception {
        laidOut(root, listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        HostMedia.run(1000);
    }

    /** Opens the search box and types the text. */
    public static void search(View root, String text) throws Exception {
        root.findViewById(R.id.ib_song_search).performClick();
        ((TextView) root.findViewById(R.id.actv_song_search_track)).setText(text);
        settle();
    }

    /** Runs the app until the condition holds (background work runs in real time), at most about a minute. */
    public static void until(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++)
            HostMedia.run(5000);
    }

    /** Lets the searches' 300 ms debounce, which runs on real time, pass. */
    public static void settle() throws Exception {
        Thread.sleep(500);
        HostMedia.run(1000);
    }

    /** Pulls the list down: the swipe layout calls its refresh listener. */
    public static void pull(View root, int swipeId) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(swipeId))).onRefresh();
        HostMedia.run(3000);
    }

    /** Taps the sort button and picks the popup item with the given title. */
    public static void sort(View root, String title) throws Exception {
        root.findViewById(R.id.btn_sort_list).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title))
                popup.getMenu().performIdentifierAction(popup.getMenu().getItem(i).getItemId(), 0);
        HostMedia.run(1000);
    }
}

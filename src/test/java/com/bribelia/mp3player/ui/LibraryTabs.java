package com.bribelia.mp3player.ui;

import android.app.Activity;
import android.os.Bundle;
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

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's hands on the library tabs of the running app: select a tab, read and tap the rows of
 * a list, search, sort and pull to refresh.
 */
public class LibraryTabs {

    /** Starts the app on the folder's songs and selects the tab once its list holds the given rows. */
    public static <T extends Fragment> T start(File music, int position, Class<T> type, int listId, int rows) throws Exception {
        HostMedia.install(music);
        Activity activity = HostMedia.launch();
        T tab = open(activity, position, type);
        until(() -> ((RecyclerView) tab.getView().findViewById(listId)).getAdapter().getItemCount() == rows);
        return tab;
    }

    public static <T extends Fragment> T open(Activity activity, int position, Class<T> type) throws Exception {
        ((SmartTabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(position).performClick();
        HostMedia.run(1000);
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    /** The fragment of that type among these or their children. */
    public static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Background work (the scan, the searches' debounce) runs in real time: lets it end. */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++)
            HostMedia.run(5000);
    }

    public static void settle() throws Exception {
        Thread.sleep(500);
        HostMedia.run(1000);
    }

    /** The pager lets the tab go (its view goes, the fragment stays), the app goes to the background and back, the tab comes again. */
    public static void letGoAndBack(Fragment tab) throws Exception {
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(tab.getActivity()), "controller");
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        settle();
    }

    private static RecyclerView laidOut(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the textId views of the rows, in order. */
    public static List<String> texts(View root, int listId, int textId) {
        RecyclerView list = laidOut(root, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        return texts;
    }

    public static void tapRow(View root, int listId, int position) throws Exception {
        laidOut(root, listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        HostMedia.run(1000);
    }

    public static void search(View root, String text) throws Exception {
        root.findViewById(R.id.ib_song_search).performClick();
        ((TextView) root.findViewById(R.id.actv_song_search_track)).setText(text);
        settle();
    }

    /** Taps the sort button and picks the popup's item of that title. */
    public static void sort(View root, String title) throws Exception {
        root.findViewById(R.id.btn_sort_list).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title))
                popup.getMenu().performIdentifierAction(popup.getMenu().getItem(i).getItemId(), 0);
        HostMedia.run(1000);
    }

    /** The pull gesture's end: the layout calls its refresh listener. */
    public static void pull(View root, int swipeId) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(swipeId))).onRefresh();
        HostMedia.run(3000);
    }
}

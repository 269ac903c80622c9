/*
 * Runs one add transaction into a container view, optionally recorded on the back stack.
 */
package com.bribelia.mp3player.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Adds fragments into a container of the screen.
 */
public class FragmentUtils {

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag,
                                   FragmentManager fragmentManager, int containerViewId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerViewId, fragment, tag);
        // Without this, popping the back stack does not remove the fragment.
        if (addToBackStack)
            transaction.addToBackStack(tag);
        // commit only schedules the transaction, so the fragment is not attached yet when this
        // returns.
        transaction.commit();
    }
}

/*
 * Checks the excluded-folder list that FolderExclusion keeps for a Robolectric application
 * context: paths are added and read back in insertion order, then removed, and a null context
 * reads as an empty list.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FolderExclusionTest {

    @Test
    public void addListAndRemoveExcludedFolders() {
        Context context = RuntimeEnvironment.getApplication();
        FolderExclusion.addExcludedFolder(context, "/music/a");
        FolderExclusion.addExcludedFolder(context, "/music/b");
        // Adding the same path twice is expected to keep both copies, so the list holds three
        // entries.
        FolderExclusion.addExcludedFolder(context, "/music/a");
        assertEquals(Arrays.asList("/music/a", "/music/b", "/music/a"), FolderExclusion.getExcludedFolders(context));

        // One removal is expected to drop every copy of the path, leaving only /music/b.
        FolderExclusion.removeExcludedFolder(context, "/music/a");
        assertEquals(Collections.singletonList("/music/b"), FolderExclusion.getExcludedFolders(context));
        assertEquals(Collections.emptyList(), FolderExclusion.getExcludedFolders(null));
    }
}

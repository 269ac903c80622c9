package com.bribelia.mp3player.ui.folder.tree;

import com.bribelia.mp3player.ui.base.BaseFragment;

/**
 * Base of the folder tree screens: holds the adapter of the listed folder.
 */
public abstract class BaseTreeFragment extends BaseFragment {
    protected FileMemoryAdapter adapter;
}

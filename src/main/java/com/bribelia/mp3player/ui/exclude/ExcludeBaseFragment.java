/*
 * Empty abstract subclass of BaseFragment that adds no members of its own.
 */
package com.bribelia.mp3player.ui.exclude;

import com.bribelia.mp3player.ui.base.BaseFragment;

public abstract class ExcludeBaseFragment extends BaseFragment {
}

package com.drarerex.frame.provider.helper;

import androidx.fragment.app.Fragment;

import com.drarerex.frame.view.fragment.BaseFragment;

import java.util.List;

public final class FragmentHelper {

    private FragmentHelper() {
    }

    /**
     * Offers the back press to the fragment's visible child fragments first, then to the fragment.
     *
     * @return true when one of them used it.
     */
    public static boolean handleBackPressed(BaseFragment<?, ?> fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof BaseFragment && child.isVisible() && handleBackPressed((BaseFragment<?, ?>) child)) {
                return true;
            }
        }
        return fragment.onBackPressed();
    }
}

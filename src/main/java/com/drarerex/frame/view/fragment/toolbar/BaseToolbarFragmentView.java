/*
 * Marker view type for toolbar fragments, adding nothing to the fragment view.
 */
package com.drarerex.frame.view.fragment.toolbar;

import com.drarerex.frame.view.fragment.BaseFragmentView;

public interface BaseToolbarFragmentView extends BaseFragmentView {
}

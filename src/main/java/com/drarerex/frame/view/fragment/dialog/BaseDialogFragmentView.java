/*
 * Marker view type for dialog fragments, adding nothing to the fragment view.
 */
package com.drarerex.frame.view.fragment.dialog;

import com.drarerex.frame.view.fragment.BaseFragmentView;

public interface BaseDialogFragmentView extends BaseFragmentView {
}

/*
 * Presenter contract for dialog fragments; it adds nothing to the fragment presenter.
 */
package com.drarerex.frame.view.fragment.dialog;

import com.drarerex.frame.view.fragment.BaseFragmentPresenter;

public interface BaseDialogFragmentPresenter<V extends BaseDialogFragmentView> extends BaseFragmentPresenter<V> {
}

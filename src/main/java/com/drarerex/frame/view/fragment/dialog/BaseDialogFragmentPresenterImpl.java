/*
 * Dialog presenter base that reuses the fragment presenter's behaviour, including the delayed back
 * press.
 */
package com.drarerex.frame.view.fragment.dialog;

import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;

public class BaseDialogFragmentPresenterImpl<V extends BaseDialogFragmentView> extends BaseFragmentPresenterImpl<V>
        implements BaseDialogFragmentPresenter<V> {
}

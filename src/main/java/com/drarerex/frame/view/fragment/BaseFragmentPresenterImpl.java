package com.drarerex.frame.view.fragment;

import android.os.Handler;
import android.os.Looper;

import com.drarerex.frame.view.base.BasePresenterImpl;

public class BaseFragmentPresenterImpl<V extends BaseFragmentView> extends BasePresenterImpl<V>
        implements BaseFragmentPresenter<V> {

    private static final long BACK_PRESS_DELAY = 300L;

    /**
     * Goes back a moment later, so a message shown just before can still be seen.
     */
    public void activityBackPressDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view != null) {
                view.activityBackPress();
            }
        }, BACK_PRESS_DELAY);
    }
}

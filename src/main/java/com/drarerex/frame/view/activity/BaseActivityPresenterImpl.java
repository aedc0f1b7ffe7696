package com.drarerex.frame.view.activity;

import android.os.Handler;
import android.os.Looper;

import com.drarerex.frame.view.base.BasePresenterImpl;

public class BaseActivityPresenterImpl<V extends BaseActivityView> extends BasePresenterImpl<V>
        implements BaseActivityPresenter<V> {

    private static final long REMOVE_DELAY = 300L;

    /**
     * Closes the activity a moment later, so a message shown just before can still be seen.
     */
    public void removeSelfDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view != null) {
                view.getSelfActivity().finishActivity();
            }
        }, REMOVE_DELAY);
    }
}

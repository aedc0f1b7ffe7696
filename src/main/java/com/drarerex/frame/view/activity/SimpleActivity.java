package com.drarerex.frame.view.activity;

/**
 * An activity with no presenter of its own.
 */
public abstract class SimpleActivity<V extends BaseActivityView, P extends BaseActivityPresenter<V>> extends BaseActivity<V, P> {

    @Override
    protected P initPresenter() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected V initBaseView() {
        return (V) this;
    }
}

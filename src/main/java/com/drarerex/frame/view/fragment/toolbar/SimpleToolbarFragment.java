package com.drarerex.frame.view.fragment.toolbar;

/**
 * A toolbar fragment with no presenter of its own.
 */
public abstract class SimpleToolbarFragment<V extends BaseToolbarFragmentView, P extends BaseToolbarFragmentPresenter<V>>
        extends BaseToolbarFragment<V, P> {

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

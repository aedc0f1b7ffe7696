package com.drarerex.frame.view.activity;

import com.drarerex.frame.view.base.BasePresenterImpl;

public class BaseActivityPresenterImpl<V extends BaseActivityView> extends BasePresenterImpl<V>
        implements BaseActivityPresenter<V> {
}

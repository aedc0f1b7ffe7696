/*
 * Contract for loading one of the three connection lists, chosen by an int type code.
 */
package com.zalviren.carbon.view.home.pages.connections;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface ConnectionListPresenter extends BaseToolbarFragmentPresenter<ConnectionListView> {

    void executeConnectionList(int type);
}

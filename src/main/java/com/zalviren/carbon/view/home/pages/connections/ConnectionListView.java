/*
 * View side of the connection list: it receives loaded connections and lets the presenter run code
 * on the main thread.
 */
package com.zalviren.carbon.view.home.pages.connections;

import com.zalviren.carbon.model.entity.Connection;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import java.util.List;

public interface ConnectionListView extends BaseToolbarFragmentView {

    void fillConnectionList(List<Connection> connections);

    void runOnMainThread(Runnable runnable);
}

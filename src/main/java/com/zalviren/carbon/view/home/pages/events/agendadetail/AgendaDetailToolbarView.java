/*
 * View contract for session detail: show a session, show a snackbar by string resource, and run
 * work on the main thread.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail;

import com.zalviren.carbon.model.entity.Session;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

public interface AgendaDetailToolbarView extends BaseToolbarFragmentView {
    void setSession(Session session);

    void showSnackbar(int messageRes);

    void runOnMainThread(Runnable runnable);
}

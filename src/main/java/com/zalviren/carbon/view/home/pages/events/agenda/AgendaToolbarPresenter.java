/*
 * Agenda toolbar presenter contract, adding a load of one component by id and timezone.
 */
package com.zalviren.carbon.view.home.pages.events.agenda;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface AgendaToolbarPresenter extends BaseToolbarFragmentPresenter<AgendaToolbarView> {
    void executeComponent(long componentId, String timezone);
}

/*
 * Dagger graph for event search that injects the search screen, the access-code dialog and the
 * event list. It draws on SearchModule plus everything bound in the events graph it is created
 * from.
 */
package com.zalviren.carbon.dagger.controller.home.events.search;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.search.SearchFragment;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragment;

@Subcomponent(modules = SearchModule.class)
public interface SearchSubComponent {
    void inject(AccessCodeDialogFragment accessCodeDialogFragment);

    void inject(EventListFragment eventListFragment);

    void inject(SearchFragment searchFragment);
}

/*
 * Turns search input into a SearchQueryEvent posted on the event bus, for whichever subscribers
 * show results. Voice queries arrive on the bus as SearchQueryByVoiceEvent. Non-empty ones follow
 * the same path as typed ones, and empty ones show a retry snackbar.
 */
package com.zalviren.carbon.view.home.pages.events.search;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.event.SearchQueryByVoiceEvent;
import com.zalviren.carbon.model.event.SearchQueryEvent;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;

/**
 * Implements the {@link SearchFragmentPresenter}
 */
public class SearchFragmentPresenterImpl extends BaseFragmentPresenterImpl<SearchFragmentView>
        implements SearchFragmentPresenter {

    /**
     * Bus subscriber, synchronized so voice queries posted from different threads are handled one
     * at a time.
     */
    @Subscribe
    protected synchronized void handleSearchQueryByVoiceEvent(SearchQueryByVoiceEvent searchQueryByVoiceEvent) {
        Logger.log(TAG, "handleFirebaseEmailEvent() called with: searchQueryByVoiceEvent = [" + searchQueryByVoiceEvent + "]");

        if (TextUtilsFrame.isNotEmpty(searchQueryByVoiceEvent.getQuery())) {
            searchQuery(searchQueryByVoiceEvent.getQuery());
        } else {
            view.showSnackbarError(R.string.please_try_again);
        }
    }

    @Override
    public void searchQuery(String query) {
        // The query is posted as given, with no trimming or empty check. Only the voice path
        // filters empty text.
        SearchQueryEvent searchQueryEvent = new SearchQueryEvent(query);
        eventBusManager.post(searchQueryEvent);
    }
}

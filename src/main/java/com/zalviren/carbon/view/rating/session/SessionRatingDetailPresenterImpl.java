/*
 * Session rating presenter with no behavior beyond the base fragment presenter.
 */
package com.zalviren.carbon.view.rating.session;

import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;

public class SessionRatingDetailPresenterImpl extends BaseFragmentPresenterImpl<SessionRatingDetailView> implements SessionRatingDetailPresenter {
}

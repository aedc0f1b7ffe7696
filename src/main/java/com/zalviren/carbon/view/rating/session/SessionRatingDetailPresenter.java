/*
 * Session rating presenter contract that adds nothing to the base.
 */
package com.zalviren.carbon.view.rating.session;

import com.zalviren.carbon.view.rating.base.BaseRatingDetailPresenter;

public interface SessionRatingDetailPresenter extends BaseRatingDetailPresenter<SessionRatingDetailView> {
}

/*
 * Session rating view contract that adds nothing to the base view.
 */
package com.zalviren.carbon.view.rating.session;

import com.zalviren.carbon.view.rating.base.BaseRatingDetailView;

public interface SessionRatingDetailView extends BaseRatingDetailView {
}

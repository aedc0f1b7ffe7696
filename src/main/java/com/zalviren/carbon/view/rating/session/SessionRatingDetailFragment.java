/*
 * Rating detail screen for a session that only adds its own presenter and view types to the base
 * rating fragment. The presenter is created with each fragment instance and returned by
 * initPresenter, and the fragment serves as its own view. The nested Builder names this class so
 * the base builder can create it.
 */
package com.zalviren.carbon.view.rating.session;

import com.zalviren.carbon.view.rating.base.BaseRatingDetailFragment;

/**
 * Rating of a session; the session detail that opens it sends the result.
 */
public class SessionRatingDetailFragment extends BaseRatingDetailFragment<SessionRatingDetailView, SessionRatingDetailPresenter>
        implements SessionRatingDetailView {
    /**
     * Created eagerly, so initPresenter returns this same instance for the life of the fragment.
     */
    private final SessionRatingDetailPresenter ratingPresenter = new SessionRatingDetailPresenterImpl();

    @Override
    protected SessionRatingDetailPresenter initPresenter() {
        return ratingPresenter;
    }

    @Override
    protected SessionRatingDetailView initBaseView() {
        return this;
    }

    public static class Builder extends BaseRatingDetailFragment.Builder<Builder, SessionRatingDetailFragment> {
        @Override
        protected Class<SessionRatingDetailFragment> initClass() {
            return SessionRatingDetailFragment.class;
        }
    }
}

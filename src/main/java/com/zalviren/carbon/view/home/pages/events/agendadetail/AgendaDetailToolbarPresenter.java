/*
 * Presenter contract for the session detail screen: load a session by id, toggle the user's join
 * with an optional reminder choice, and send the user's rating for an event's session.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.RatingDetailItem;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface AgendaDetailToolbarPresenter extends BaseToolbarFragmentPresenter<AgendaDetailToolbarView> {
    void executeSession(long sessionId);

    void toggleJoin(long eventId, Session session, @Nullable ReminderOption reminderOption);

    void rateSession(long eventId, Session session, RatingDetailItem ratingDetailItem);
}

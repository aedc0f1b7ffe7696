/*
 * Presents the paginated list of a session's attendees, with the user's attendee from
 * AttendeeHelper.getMyEventAttendee and a join-count header kept at the top. executeAttendeeList
 * stores the event and session ids, and fetchAttendeeListTask reads them each time a page is
 * requested. The initial-load and load-more tasks both use that fetch, but only the initial one
 * falls back to stored holder attendees when offline. Loaded lists pass through handleMyself,
 * which adds or removes the user's attendee depending on whether the stored session is joined.
 * handleUpdateSessionEvent, an event bus subscriber, edits the shown list in place when that
 * session changes.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail.people

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.event.UpdateSessionEvent
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractor
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenterImpl
import com.google.common.eventbus.Subscribe
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.manager.OfflineErrorManager
import com.drarerex.frame.provider.utils.ListUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame

import io.reactivex.Single

import java.util.concurrent.Callable

class SessionParticipantsPresenterImpl(eventInteractor: EventInteractor,
                                       attendeeInteractor: AttendeeInteractor,
                                       connectionInteractor: ConnectionInteractor,
                                       private val sessionInteractor: SessionInteractor) :
        BasePaginatedAttendeeListPresenterImpl<Attendee, SessionParticipantsView>(eventInteractor,
                attendeeInteractor, connectionInteractor), SessionParticipantsPresenter {

    /**
     * Both ids stay null until executeAttendeeList runs. While either one is null,
     * fetchAttendeeListTask yields an empty list without calling sessionInteractor.
     */
    private var eventId: Long? = null
    private var sessionId: Long? = null

    /**
     * The ids are stored before the base executeAttendeeList(componentId) runs, so any task it
     * starts reads this session's values.
     */
    override fun executeAttendeeList(eventId: Long, componentId: Long, sessionId: Long) {
        this.eventId = eventId
        this.sessionId = sessionId
        executeAttendeeList(componentId)
    }

    override fun addItemList(inputList: ArrayList<Attendee>) {
        // handleMyself may put the user's attendee at the front of every page. If an earlier page
        // already brought it into the view, it is dropped here so it shows only once. Example: the
        // view holds [H, S, A] and the next page is [B] with the session joined; handleMyself
        // gives [S, B], and this step leaves [B].
        val pageList = handleMyself(inputList)
        eventId?.let { AttendeeHelper.getMyEventAttendee(it) }?.let { attendee ->
            if (view.wholeItemList.contains(attendee)) pageList.remove(attendee)
        }
        super.addItemList(pageList)
    }

    override fun fillItemList(list: ArrayList<Attendee>) {
        // Example: with the session joined, the list [A, B] and the user's attendee S absent,
        // handleMyself gives [S, A, B], and the header copied from S then gives [H, S, A, B].
        // handleUpdateSessionEvent rebuilds this same layout, with the header at 0 and the user at
        // 1.
        val inputList: ArrayList<Attendee> = handleMyself(list)
        addJoinCountHeader(inputList)
        super.fillItemList(inputList)
    }

    override val initialLoadTask: Single<ArrayList<Attendee>> get() {
        val single = fetchAttendeeListTask()
        // Offline with a known sessionId, the lambda returns the locally held session attendees
        // instead. Any other error, or a null sessionId, passes the throwable to Single.error.
        return single.onErrorResumeNext { throwable ->
            if (OfflineErrorManager.isOfflineError(throwable)) {
                view.showSnackbarError(R.string.error_no_connection)
                sessionId?.let { sessionId ->
                    // 2: session attendee holder type
                    return@onErrorResumeNext eventInteractor.getHolderAttendeesCopy(realm, 2,
                            componentId, sessionId)
                }
            }
            Single.error<ArrayList<Attendee>>(throwable)
        }
    }

    override val loadMoreTask: Single<ArrayList<Attendee>> get() {
        // Unlike initialLoadTask, this task has no offline fallback, so errors reach the
        // subscriber unchanged.
        return fetchAttendeeListTask()
    }

    override fun initComparatorToSort(): Comparator<Attendee> {
        val user = SessionManager.getCurrentUser()
        return object : Comparator<Attendee> {
            override fun compare(first: Attendee, second: Attendee): Int {
                // the current user's attendee is listed first
                val isFirstMe = user != null && first.userId == user.id
                val isSecondMe = user != null && second.userId == user.id
                return when {
                    // Two entries that are both, or neither, the user's compare as 0, so this
                    // ordering only ranks the user's entry. With no current user, every pair
                    // compares as 0.
                    isFirstMe == isSecondMe -> 0
                    isFirstMe -> -1
                    else -> 1
                }
            }
        }
    }

    @Synchronized
    @Suppress("unused")
    @Subscribe
    internal fun handleUpdateSessionEvent(updateSessionEvent: UpdateSessionEvent) {
        Logger.debug(TAG, "handleUpdateSessionEvent() called with: updateSessionEvent = $updateSessionEvent")
        // Events for other sessions, or whose session is null, are ignored. Nothing happens before
        // executeAttendeeList sets sessionId.
        sessionId?.let { sessionId ->
            updateSessionEvent.`object`?.let { session ->
                if (sessionId != session.id) return@handleUpdateSessionEvent
                eventId?.let { eventId ->
                    AttendeeHelper.getMyEventAttendee(eventId)?.let { attendee ->
                        if (!SessionHelper.isJoined(session))
                            // When the session is not joined, the user's attendee is passed to
                            // view.updateItem with true rather than removed here.
                            view.updateItem(attendee, true)
                        else
                            view.run {
                                val wholeItemList = wholeItemList
                                // When the session is joined and the view list is empty, a header
                                // built from the user's attendee goes to index 0, then the
                                // attendee goes to index 1 if absent. This matches the layout
                                // fillItemList produces.
                                if (!ListUtils.isNotEmpty(wholeItemList))
                                    insertItem(0, makeJoinCountHeader(attendee))
                                if (!wholeItemList.contains(attendee))
                                    insertItem(1, attendee)
                            }
                    }
                }
                // Set even when no own event attendee is found, from the stored session: an event's
                // copy can be older than one handled before it.
                view.setTotalItemCount((SessionHelper.getSession(sessionId) ?: session).attendeeCount)
            }
        }
    }

    private fun addJoinCountHeader(attendeeList: ArrayList<Attendee>) {
        // The header is copied from the first entry, which handleMyself makes the user's attendee
        // when the session is joined. An empty list gets no header.
        if (ListUtils.isNotEmpty(attendeeList)) attendeeList.add(0, makeJoinCountHeader(attendeeList[0]))
    }

    @Synchronized
    private fun fetchAttendeeListTask(): Single<ArrayList<Attendee>> {
        // getDynamicUrl is called inside a callable, so it is read at subscription, once per load,
        // not when the task is built.
        return Single.fromCallable(Callable { getDynamicUrl() })
                .flatMap { stepDynamicUrl ->
                    val eventId = eventId
                    val sessionId = sessionId
                    if (eventId == null || sessionId == null)
                        Single.just<ArrayList<Attendee>>(ArrayList())
                    else {
                        // The first flag passed to getAttendeeListPage is true exactly when no
                        // dynamic URL is present.
                        val isDynamicUrlExists = TextUtilsFrame.isNotEmpty(stepDynamicUrl)
                        sessionInteractor.getAttendeeListPage(!isDynamicUrlExists,
                                stepDynamicUrl, eventId, componentId, sessionId)
                                .flatMap { paginationData ->
                                    handlePaginationData(paginationData)
                                }
                    }
                }
    }

    private fun handleMyself(inputList: ArrayList<Attendee>): ArrayList<Attendee> {
        // With a null eventId or no attendee found for the user, the list is returned untouched.
        // Otherwise the same list object is changed in place and returned.
        eventId?.let { eventId ->
            AttendeeHelper.getMyEventAttendee(eventId)?.let {  attendee ->
                if (shouldMyselfExist()) {
                    // The contains check prevents a second copy when the fetched page already
                    // includes the user.
                    if (!inputList.contains(attendee))
                        inputList.add(0, attendee)
                } else inputList.remove(attendee)
            }
        }
        return inputList
    }

    @Synchronized
    private fun shouldMyselfExist(): Boolean {
        // The stored session is refreshed through updateSessionFromRealm before isJoined is
        // checked. A null sessionId gives false, so handleMyself removes the user's attendee.
        sessionId?.let { return SessionHelper.isJoined(SessionHelper.updateSessionFromRealm(SessionHelper.getSession(it))) }
        return false
    }

    // header item: id -1, list item type 1
    @Synchronized
    private fun makeJoinCountHeader(inputAttendee: Attendee?): Attendee {
        // A failing ListUtils.copyObject call is logged, not rethrown. With a null input or result, a new
        // Attendee(-1) becomes the header.
        var attendee: Attendee? = null
        try {
            inputAttendee?.let { attendee = ListUtils.copyObject(it, Attendee::class.java) }
        } catch (e: Exception) {
            Logger.error(TAG, "makeJoinCountHeader: ", e)
        }
        // The copy and a fresh Attendee(-1L) both end with id -1 and listItemType 1.
        return attendee?.apply {
            id = -1L
            listItemType = 1
        } ?: Attendee(-1L).apply { listItemType = 1 }
    }
}

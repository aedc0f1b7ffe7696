package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.model.event.UpdateAnnouncementListEvent;
import com.zalviren.carbon.model.event.UpdateCommunityExistenceEvent;
import com.zalviren.carbon.model.event.UpdateComponentListEvent;
import com.zalviren.carbon.model.request.ContactPlannerRequest;
import com.zalviren.carbon.model.response.PollAnswersResponse;
import com.zalviren.carbon.model.response.PollListResponse;
import com.zalviren.carbon.model.response.PollResponse;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ListItemHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fetches event data through EventService and writes the results to Realm. Several reads fall back
 * to the stored copy when the failure is an offline error.
 */
public class EventInteractorImpl implements EventInteractor {

	/**
	 * Every network call starts by flatMapping this Single, so no request is made until it yields
	 * a service.
	 */
	private final Single<EventService> eventServiceSingle;
	private final DatabaseReference databaseReferenceRoot;

	@Override
	public Single<Boolean> checkHardRefresh(final long eventId, final OnAsyncSetter<EventProgress> onAsyncSetter) {
		return checkHardRefresh(eventId, databaseReferenceRoot, onAsyncSetter)
				.flatMap(hardRefresh -> handleHardRefreshResult(eventId, onAsyncSetter, hardRefresh));
	}

	@Override
	public Completable checkHasCommunity() {
		return RealmInteractorImpl.getRealmInstance()
				.flatMap(this::hasCommunity)
				.flatMapCompletable(hasCommunity -> Completable.create(e -> {
					boolean hasCommunityInternal = EventHelper.hasCommunity();
					// The flag is written and the bus event posted only when the computed value
					// differs from the stored one, so unchanged state notifies no listeners.
					if (hasCommunityInternal != hasCommunity) {
						EventHelper.setHasCommunity(hasCommunity);
						postBusEvent(new UpdateCommunityExistenceEvent(hasCommunity));
						e.onComplete();
					}
					e.onComplete();
				}));
	}

	@Override
	public Completable contactPlanner(final long eventId, final String email) {
		// The request is built once, outside the flatMap, so every subscription sends this same
		// instance.
		final ContactPlannerRequest request = new ContactPlannerRequest();
		request.setEmail(email);
		return eventServiceSingle
				.flatMap(eventService -> eventService.contactPlanner(eventId, request).I())
				.r();
	}

	@Override
	public Single<List<Item>> fetchItemList(long eventId, Set<Long> unknownItemIds) {
		// Unknown ids go through prepareUnknownIds before the request is made.
		return getWholeUnknownItemListJsonApi(eventId, EventHelper.prepareUnknownIds(unknownItemIds))
				.flatMap(document -> handleItemListResponse(document));
	}

	@Override
	public Single<List<Session>> fetchSessionList(long eventId, Set<Long> unknownSessionIds) {
		// Unknown ids go through prepareUnknownIds before the request is made.
		return getWholeUnknownSessionListJsonApi(eventId, EventHelper.prepareUnknownIds(unknownSessionIds))
				.flatMap(document -> handleSessionListResponse(document));
	}

	@Override
	public Single<Announcement> getAnnouncement(final long eventId, final long componentId, final long announcementId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getAnnouncement(eventId, componentId, announcementId).I())
				.flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getAnnouncement()));
	}

	@Override
	public Single<List<Announcement>> getAnnouncements(final long eventId, final long componentId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getAnnouncements(eventId, componentId).I())
				.flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getAnnouncements()))
				.flatMap(announcements -> {
					// The list-update event fires only for a non-empty result, so an empty or null
					// response posts nothing.
					if (ListUtils.isNotEmpty(announcements)) {
						postBusEvent(new UpdateAnnouncementListEvent(componentId));
					}
					return Single.just(announcements);
				});
	}

	@Override
	public Single<Attendee> getAttendee(final long eventId, final long attendeeId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getAttendeeJsonApi(eventId, attendeeId).I())
				.flatMap(result -> {
					Attendee attendee = Attendee.fromJsonApi(result.get());
					// A Single cannot emit null, so a failed mapping becomes an error carrying
					// both ids.
					if (attendee == null) {
						return Single.error(new NullPointerException("Could not map attendee from result: eventId: " + eventId + " attendeeId: " + attendeeId));
					}
					return Single.just(attendee);
				})
				.flatMap(attendee -> Single.just(AttendeeHelper.updateAttendeeFromRealm(attendee)))
				.flatMap(attendee -> RealmInteractorImpl.copyToRealmOrUpdateAsync(attendee));
	}

	@Override
	public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(String url, long eventId, long componentId) {
		return getAttendeeListPage(false, url, eventId, componentId, "", false, null, 2);
	}

	@Override
	public Single<RealmResults<Event>> getCommunityList(Realm realm) {
		return getCommunityQuery(realm).flatMap(query -> Single.just(query.findAll()));
	}

	@Override
	public Single<Component> getComponent(final long eventId, final long componentId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getComponent(eventId, componentId).I())
				.flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getComponent()));
	}

	@Override
	public Single<RealmResults<Announcement>> getComponentAnnouncements(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentAnnouncements(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<Attendee>> getComponentAttendees(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentAttendees(realm, componentId, emitter));
	}

	@Override
	public Single<ArrayList<Attendee>> getComponentAttendeesCopy(long componentId) {
		// The helper supplies the Realm, and this getter only builds the query on it.
		return RealmInteractorImpl.getCopyOfRealmNeededList(new OnAsyncGetter<Realm, Single<RealmResults<Attendee>>>() {
			@Override
			public Single<RealmResults<Attendee>> onGet(Realm realm) {
				return getComponentAttendees(realm, componentId);
			}
		});
	}

	@Override
	public Single<RealmResults<Item>> getComponentItems(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentItems(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<LiveStream>> getComponentLiveStreamList(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentLiveStreamList(realm, componentId, emitter));
	}

	@Override
	public Single<List<Map>> getComponentMaps(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentMaps(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<Post>> getComponentPosts(Realm realm, long componentId) {
		return getComponentPosts(realm, componentId, -1);
	}

	@Override
	public Single<RealmResults<Region>> getComponentRegions(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentRegions(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<Session>> getComponentSessions(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentSessions(realm, componentId, emitter));
	}

	@Override
	public Single<ArrayList<Session>> getComponentSessionsCopy(long componentId) {
		// The helper supplies the Realm, and this getter only builds the query on it.
		return RealmInteractorImpl.getCopyOfRealmNeededList(new OnAsyncGetter<Realm, Single<RealmResults<Session>>>() {
			@Override
			public Single<RealmResults<Session>> onGet(Realm realm) {
				return getComponentSessions(realm, componentId);
			}
		});
	}

	@Override
	public Single<RealmResults<SocialAccount>> getComponentSocialAccountList(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentSocialAccountList(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<Track>> getComponentTracks(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentTracks(realm, componentId, emitter));
	}

	@Override
	public Single<RealmResults<WebItem>> getComponentWebItems(Realm realm, long componentId) {
		return Single.create(emitter -> loadComponentWebItems(realm, componentId, emitter));
	}

	@Override
	public Single<List<Component>> getComponents(final long eventId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getComponents(eventId).I())
				.flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getComponents()))
				.flatMap(components -> {
					// The list-update event fires only for a non-empty result, keyed by the event
					// rather than the component.
					if (ListUtils.isNotEmpty(components)) {
						postBusEvent(new UpdateComponentListEvent(eventId));
					}
					return Single.just(components);
				});
	}

	@Override
	public RealmQuery<Component> getComponentsQuery(Realm realm, long componentId) {
		return getComponentsQuery(realm, componentId, false);
	}

	@Override
	public Single<RealmResults<Event>> getCurrentAndUpcomingEventList(Realm realm) {
		return getCurrentAndUpcomingEventQuery(realm).flatMap(query -> Single.just(query.findAll()));
	}

	@Override
	public DatabaseReference getDatabaseReferenceEventDependent() {
		return getDatabaseReferenceEventDependent("");
	}

	@Override
	public Single<RealmResults<Announcement>> getEventAnnouncements(Realm realm, long eventId) {
		return getEventAnnouncements(realm, eventId, false);
	}

	@Override
	public Single<RealmResults<Attendee>> getEventAttendees(Realm realm, long eventId) {
		return getEventAttendees(realm, eventId, false);
	}

	@Override
	public Single<RealmQuery<Attendee>> getEventAttendeesQuery(Realm realm, long eventId) {
		return getEventAttendeesQuery(realm, eventId, false);
	}

	@Override
	public Single<RealmResults<Badge>> getEventBadges(Realm realm, long eventId) {
		return Single.create(e -> {
			Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
			if (event != null) {
				List<Long> badgeIds = new ArrayList<>();
				List<Badge> badges = event.getBadges();
				if (ListUtils.isNotEmpty(badges)) {
					for (int i = 0, size = badges.size(); i < size; i++) {
						Badge badge = badges.get(i);
						if (badge != null) {
							badgeIds.add(badge.getId());
						}
					}
				}
				// A badge with isNoTrack set is added after the event's own badges. Null entries
				// in the event's badge list are skipped.
				Badge noBadge = realm.where(Badge.class).equalTo("eventId", event.getId()).equalTo("isNoTrack", true).findFirst();
				if (noBadge != null) {
					badgeIds.add(noBadge.getId());
				}
				e.onSuccess(RealmInteractorImpl.getRealmResultsByIds(realm, Badge.class, badgeIds));
				return;
			}
			// With no stored event, every badge carrying this eventId is returned, sorted by
			// ascending id instead of the event's own badge list.
			e.onSuccess(realm.where(Badge.class).equalTo("eventId", eventId).sort("id", Sort.ASCENDING).findAll());
		});
	}

	@Override
	public Single<Event> getEventDetail(final long eventId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getEventJsonApi(eventId).I())
				.flatMap(result -> {
					// A null mapping result is turned into an error, because a Single cannot emit
					// null.
					Event event = Event.fromJsonApi(result.get());
					if (event != null) {
						return Single.just(event);
					}
					return Single.error(new NullPointerException("Could not fetch event by id: " + eventId));
				})
				.flatMap(event -> Single.just(EventHelper.updateEventDetailFromRealm(event)))
				.flatMap(event -> RealmInteractorImpl.copyToRealmOrUpdateAsync(event))
				.onErrorResumeNext(throwable -> {
					// Only offline failures fall back to the locally stored event; any other
					// error, or an offline error with no stored copy, is passed on unchanged.
					// handleEventDetail runs on both the fresh result and the cached fallback.
					if (OfflineErrorManager.isOfflineError(throwable)) {
						// The Realm instance closes when this block ends. Because
						// getAndCopyFromRealmById is used, the object returned is not read through
						// the closed instance afterwards.
						try (Realm realm = Realm.getDefaultInstance()) {
							Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
							if (event != null) {
								return Single.just(event);
							}
						}
					}
					return Single.error(throwable);
				})
				.flatMap(event -> handleEventDetail(event));
	}

	@Override
	public Single<RealmResults<Item>> getEventItems(Realm realm, long eventId, int totalItems) {
		return getEventItems(realm, eventId, totalItems, false);
	}

	@Override
	public Single<Description> getEventOverview(Event event) {
		return eventServiceSingle.flatMap(eventService -> eventService.getEventOverview(event.getId()).I())
				.flatMap(response -> Single.just(response.getDescription()))
				.flatMap(description -> {
					try (Realm realm = Realm.getDefaultInstance()) {
						// Writing the description and linking it to its event happen in one
						// transaction, so either both are stored or neither is.
						realm.executeTransaction(r -> {
							Description result = RealmInteractorImpl.copyToRealmOrUpdateSync(r, description);
							if (result != null) {
								Event eventTemp = r.where(Event.class).equalTo("id", event.getId()).findFirst();
								// If the event is not stored yet, the passed event is written
								// first, so the description has a row to attach to.
								if (eventTemp == null) {
									eventTemp = RealmInteractorImpl.copyToRealmOrUpdateSync(r, event);
								}
								if (eventTemp != null) {
									eventTemp.setDescription(result);
								}
							}
						});
					}
					// This returns the description from the response, not the Realm-managed result
					// written above.
					return Single.just(description);
				})
				.onErrorResumeNext(throwable -> {
					if (OfflineErrorManager.isOfflineError(throwable)) {
						try (Realm realm = Realm.getDefaultInstance()) {
							RealmResults<Event> eventResults = RealmInteractorImpl.getRealmResultsById(realm, Event.class, event.getId());
							if (ListUtils.isNotEmpty(eventResults)) {
								// If several rows match the id, the last one is used.
								Event eventTemp = eventResults.last();
								if (eventTemp != null) {
									Description descriptionTemp = eventTemp.getDescription();
									if (descriptionTemp != null) {
										// The Realm closes at the end of this try block. The
										// property copy is returned instead of descriptionTemp,
										// which stays tied to that Realm.
										Description resultTemp = RealmInteractorImpl.copyObjectProperties(realm, descriptionTemp);
										if (resultTemp != null) {
											return Single.just(resultTemp);
										}
									}
								}
							}
						}
					}
					return Single.error(throwable);
				});
	}

	@Override
	public Single<RealmResults<Session>> getEventSessions(Realm realm, long eventId) {
		return getEventSessions(realm, eventId, false);
	}

	@Override
	public Single<List<Event>> getEvents() {
		return getEvents(true);
	}

	@Override
	public Single<List<Event>> getFeaturedEvents() {
		// Fetched featured events are merged with stored detail before handleFeaturedEvents sees
		// them. Any failure in that chain goes to handleFeaturedEventsError.
		return EventHelper.updateEventListDetailFromRealmAsync(eventServiceSingle
				.flatMap(eventService -> eventService.getFeaturedEvents().I())
				.flatMap(result -> Single.just(result.getEvents())))
				.flatMap(featuredEvents -> handleFeaturedEvents(featuredEvents))
				.onErrorResumeNext((Throwable throwable) -> handleFeaturedEventsError(throwable));
	}

	@Override
	public Single<ArrayList<Attendee>> getHolderAttendeesCopy(Realm realm, int holderType, long eventId) {
		return getHolderAttendeesCopy(realm, holderType, eventId, -1L);
	}

	@Override
	public Single<Item> getItem(final long eventId, final long componentId, final long itemId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getItemJsonApi(eventId, componentId, itemId).I())
				.flatMap(result -> {
					// A null mapping result is turned into an error, because a Single cannot emit
					// null.
					Item item = Item.fromJsonApi(result.get());
					if (item != null) {
						return Single.just(item);
					}
					return Single.error(new NullPointerException("Could not fetch item by id: " + itemId));
				})
				.flatMap(item -> Single.just(ListItemHelper.updateItemFromRealm(item)))
				.flatMap(item -> RealmInteractorImpl.copyToRealmOrUpdateAsync(item));
	}

	@Override
	public Single<List<Item>> getItems(long eventId, long componentId) {
		return fetchAndPrepareItems(eventId, componentId);
	}

	@Override
	public Single<List<Item>> getItemsDifference(long eventId, long componentId) {
		return Single.fromCallable(() -> {
					// When no stored board entry exists for this component under the "item" key,
					// timestamp 0 is sent.
					UserBoard userBoard = EventHelper.getTimestampForComponent("item", eventId, componentId);
					if (userBoard != null) {
						return userBoard.getTimestamp();
					}
					return 0L;
				})
				.flatMap(timestamp -> fetchItemsDifference(eventId, componentId, timestamp))
				.onErrorResumeNext((Throwable throwable) -> handleItemsDifferenceError(throwable));
	}

	@Override
	public Single<LiveStream> getLiveStream(final long eventId, final long liveStreamId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getLiveStream(eventId, liveStreamId).I())
				.flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getLiveStream()));
	}

	@Override
	public Single<Map> getMap(final long eventId, final long componentId, final long mapId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getMap(eventId, componentId, mapId).I())
				.flatMap(response -> RealmInteractorImpl.copyToRealmOrUpdateAsync(response.getMap()));
	}

	@Override
	public Single<List<Map>> getMaps(final long eventId, final long componentId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getMaps(eventId, componentId).I())
				.flatMap(result -> RealmInteractorImpl.copyToRealmOrUpdateAsync(result.getMaps()));
	}

	@Override
	public Single<Attendee> getMyAttendee(final long eventId, final long componentId) {
		return eventServiceSingle
				.flatMap(eventService -> eventService.getMyAttendeeJsonApi(eventId).I())
				.flatMap(result -> {
					// componentId appears only in this error message. The request itself is keyed
					// by eventId alone.
					Attendee attendee = Attendee.fromJsonApi(result.get());
					if (attendee == null) {
						return Single.error(new NullPointerException("Could not map attendee from result: eventId: " + eventId + " componentId: " + componentId));
					}
					return Single.just(attendee);
				})
				.flatMap(attendee -> Single.just(AttendeeHelper.updateAttendeeFromRealm(attendee)))
				.flatMap(attendee -> RealmInteractorImpl.copyToRealmOrUpdateAsync(attendee))
				.onErrorResumeNext((Throwable throwable) -> handleMyAttendeeError(eventId, throwable));
	}

	@Override
	public Single<List<Event>> getMyEvents() {
		return getWholeMyEventListJsonApi()
				.flatMap(result -> Single.just(Event.fromJsonApi(result)))
				.flatMap(events -> Single.just(EventHelper.updateMidiEventListFromRealm(events)))
				.flatMap(events -> handleMyEvents(events))
				.onErrorResumeNext((Throwable throwable) -> handleMyEventsError(throwable));
	}

	@Override
	public Single<RealmResults<Event>> getPastEventList(Realm realm) {
		return getPastEventQuery(realm).flatMap(query -> Single.just(query.findAll()));
	}

	@Override
	public Single<PollResponse> getPoll(long eventId, long componentId, Long sessionId, Long liveStreamId, long pollId) {
		return eventServiceSingle.flatMap(eventService -> {
			// A session id wins over a live stream id, and a null or non-positive id counts as
			// absent. For example, sessionId 0 with liveStreamId 7 routes to the live stream poll.
			// If both are absent, the component-level poll is used.
			if (sessionId != null && sessionId > 0) {
				return eventService.getSessionPoll(eventId, componentId, sessionId, pollId).I();
			} else if (liveStreamId != null && liveStreamId > 0) {
				return eventService.getLiveStreamPoll(eventId, componentId, liveStreamId, pollId).I();
			}
			return eventService.getComponentPoll(eventId, componentId, pollId).I();
		});
	}

	@Override
	public Single<PollAnswersResponse> getPollAnswers(long eventId, long componentId, Long sessionId, Long liveStreamId) {
		return eventServiceSingle.flatMap(eventService -> {
			// The same routing order as getPoll applies: a positive session id, then a positive
			// live stream id, then the component.
			if (sessionId != null && sessionId > 0) {
				return eventService.getSessionPollAnswers(eventId, componentId, sessionId).I();
			} else if (liveStreamId != null && liveStreamId > 0) {
				return eventService.getLiveStreamPollAnswers(eventId, componentId, liveStreamId).I();
			}
			return eventService.getComponentPollAnswers(eventId, componentId).I();
		});
	}

	@Override
	public Single<PollListResponse> getPollList(long eventId, long componentId, Long sessionId, Long liveStreamId) {
		return eventServiceSingle.flatMap(eventService -> {
			// The same routing order as getPoll applies: a positive session id, then a positive
			// live stream id, then the component.
			if (sessionId != null && sessionId > 0) {
				return eventService.getSessionPollList(eventId, componentId, sessionId).I();
			} else if (liveStreamId != null && liveStreamId > 0) {
				return eventService.getLiveStreamPollList(eventId, componentId, liveStreamId).I();
			}
			return eventService.getComponentPollList(eventId, componentId).I();
		});
	}

}

/*
 * Presents the wall of posts for one event component as a paginated list. Pages come from the
 * network, and an initial load that fails offline falls back to the posts stored in Realm.
 * Event-bus handlers insert, update or remove rows and decide when to offer newer posts.
 * executeWallPostList must run first, because fetches return an empty list until both eventId and
 * componentId are positive. The Realm opened in attachView is shared by the offline load, the
 * handlers and removeConnection, and it is closed in detachView.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.realtime.CreatedAtRealtime;
import com.zalviren.carbon.model.event.InsertPostItemEvent;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.OpenPostDetailEvent;
import com.zalviren.carbon.model.event.PostTimestampEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.model.event.UpdateConnectionEvent;
import com.zalviren.carbon.model.event.UpdatePostItemEvent;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenterImpl;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WallListPresenterImpl extends BasePaginatedListFragmentPresenterImpl<Post, WallListView> implements WallListPresenter {

	//region Fields

	private final EventInteractor eventInteractor;
	private final WallInteractor wallInteractor;
	private final ConnectionInteractor connectionInteractor;

	private Realm realm;
	private User myself;

	/**
	 * The createdAt of the newest post this list knows about. It only grows, through
	 * setLastCreatedAt, and serves as the baseline for deciding whether a realtime timestamp is
	 * newer.
	 */
	private long lastCreatedAt;

	// Param
	private long eventId, componentId;

	//endregion

	public WallListPresenterImpl(EventInteractor eventInteractor, WallInteractor wallInteractor, ConnectionInteractor connectionInteractor) {

		this.eventInteractor = eventInteractor;
		this.wallInteractor = wallInteractor;
		this.connectionInteractor = connectionInteractor;
	}

	//region Events obtain method

	private Single<ArrayList<Post>> fetchWallListTask() {

		// fromCallable defers getDynamicUrl until subscription, so each initial or load-more page
		// reads the URL current at that moment. The raw page is then passed through
		// handlePaginationData.
		return Single.fromCallable(this::getDynamicUrl)
				.flatMap(dynamicUrl -> {
					// Without both ids no request is made, and the list simply stays empty.
					if (eventId > 0 && componentId > 0) {

						return eventInteractor.getPostList(dynamicUrl, eventId, componentId)
								.flatMap(this::handlePaginationData);
					}

					return Single.just(new ArrayList<>());
				});
	}

	//endregion

	//region View Opts

	private synchronized long getLastCreatedAt() {
		return lastCreatedAt;
	}

	/**
	 * Keeps the maximum value. With 1000 stored, 900 is ignored and 1200 replaces it. Calling the
	 * synchronized getter here is fine because Java monitors are reentrant.
	 */
	private synchronized void setLastCreatedAt(long lastCreatedAt) {
		if (lastCreatedAt > getLastCreatedAt())
			this.lastCreatedAt = lastCreatedAt;
	}

	private synchronized void updateItem(final Post post, final boolean isRemoved) {

		// Null posts and posts from other components are ignored, since several wall lists can
		// share the same bus.
		if (post != null && componentId == post.getComponentId()) {

			long id = post.getId();

			// A new post id goes through createNextUpdateItemDisposable. A repeat for the same id
			// goes through clearUpdateItemDisposable before the 500 ms timer below is scheduled
			// again.
			if (id != lastUpdatedItemId) {
				lastUpdatedItemId = id;
				createNextUpdateItemDisposable();
			} else {
				clearUpdateItemDisposable();
			}

			addUpdateItemDisposable(Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
					.subscribeWith(new FrameCompletableObserver() {
						@Override
						public void onComplete() {
							super.onComplete();

							try {

								// Runs on the main thread after the delay. Any exception from the
								// view is logged rather than rethrown.
								view.updateItem(post, isRemoved);
							} catch (Exception e) {
								Logger.error(TAG, "updateItem: ", e);
							}
						}
					})
			);
		}
	}

	//endregion

	//region Contract implementation

	@Override
	public void addConnection(long userId) {
		Logger.debug(TAG, "addConnection() called with: userId = [" + userId + "]");

		addDisposable(connectionInteractor.addConnection(userId)
				.subscribeWith(new WorkerDisposableSingleObserver<>(view, true))
		);
	}

	@Override
	public void createPost(String caption) {
		// Invalid captions make no request. Valid ones are trimmed before sending.
		if (!TextUtilsFrame.isValid(caption)) return;

		addDisposable(wallInteractor.createPost(eventId, componentId, caption.trim(), null)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true) {
					@Override
					public void onSuccess(Post post) {
						super.onSuccess(post);

						view.clearPostInput();
						// Insertion goes through the bus rather than the view, so every list
						// subscribed to the event can add the post at the top when its componentId
						// matches.
						eventBusManager.post(new InsertPostItemEvent(post));
					}
				})
		);
	}

	@Override
	public void deletePost(Post post) {

		addDisposable(wallInteractor.deletePost(eventId, componentId, post.getId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
					@Override
					public void onComplete() {
						super.onComplete();

						// The row is updated here first, then the change is broadcast to other
						// lists. If this presenter also receives the event, the same post id takes
						// the repeat-id path in updateItem.
						updateItem(post, true);
						eventBusManager.post(new UpdatePostItemEvent(post, true));
					}
				})
		);
	}

	@Override
	public void detachView(boolean isFragDestroy) {
		// The Realm is closed before the base detach.
		RealmInteractorImpl.closeRealmInstance(realm);

		super.detachView(isFragDestroy);
	}

	@Override
	public void executeWallPostList(long eventId, long componentId) {

		// These ids filter every later fetch, refresh, offline query and bus event.
		this.eventId = eventId;
		this.componentId = componentId;

		executePaginatedList();
	}

	@Override
	protected Single<ArrayList<Post>> getInitialLoadTask() {

		return fetchWallListTask()
				.onErrorResumeNext(throwable -> {
					Logger.debug(TAG, "getInitialLoadTask: throwable: " + throwable);

					// Check offline case
					if (OfflineErrorManager.isOfflineError(throwable)) {

						// Offline case: the user is told there is no connection, and the
						// component's stored posts are read from Realm and passed through
						// copyArrayListProperties.
						view.showSnackbarError(R.string.error_no_connection);
						return eventInteractor.getComponentPosts(realm, componentId)
								.flatMap(postList -> Single.just(RealmInteractorImpl.copyArrayListProperties(realm, postList)));
					}

					// Any error other than an offline one propagates to the base class unchanged.
					return Single.error(throwable);
				})
				.flatMap(postList -> {

					// The first post's createdAt becomes the baseline. An empty page leaves
					// lastCreatedAt untouched.
					if (ListUtils.isNotEmpty(postList))
						setLastCreatedAt(postList.get(0).getCreatedAt());

					return Single.just(postList);
				});
	}

	@Override
	protected Single<ArrayList<Post>> getLoadMoreTask() {

		// Load-more has no offline fallback and never moves lastCreatedAt.
		return fetchWallListTask();
	}

	@Subscribe
	protected synchronized void handleInsertPostItemEvent(InsertPostItemEvent insertPostItemEvent) {
		Logger.debug(TAG, "handleInsertPostItemEvent() called with: insertPostItemEvent = [" + insertPostItemEvent + "]");
		Post post = insertPostItemEvent.getObject();

		if (post != null && componentId == post.getComponentId()) {
			// Raising the baseline means the realtime timestamp for this same post is not later
			// counted as newer.
			setLastCreatedAt(post.getCreatedAt());

			view.insertItem(0, post);
			view.scrollTop();
		}
	}

	@Subscribe
	protected synchronized void handleOpenPostDetailEvent(OpenPostDetailEvent openPostDetailEvent) {
		Logger.debug(TAG, "handleOpenPostDetailEvent() called with: openPostDetailEvent = [" + openPostDetailEvent + "]");

		view.openPostDetail(openPostDetailEvent.getPost(), openPostDetailEvent.isFocusCommentInput());
	}

	@Subscribe
	protected synchronized void handlePostTimestampEvent(PostTimestampEvent postTimestampEvent) {
		Logger.debug(TAG, "handlePostTimestampEvent() called with: postTimestampEvent = [" + postTimestampEvent + "]");

		CreatedAtRealtime createdAtRealtime = postTimestampEvent.getObject();

		if (createdAtRealtime != null && componentId == createdAtRealtime.getComponentId()) {

			// A timestamp is flagged as unseen in two cases: it is newer than the baseline, or it
			// is not newer but the post is missing from the list. For example, with a baseline of
			// 1000, an event at 1200 sets 1200 and shows the prompt. An event at 1000 whose id is
			// not listed also shows it.
			boolean isFostFromSomeoneElse = false;

			long createdAt = createdAtRealtime.getCreatedAt();
			if (createdAt > getLastCreatedAt()) {
				setLastCreatedAt(createdAt);
				isFostFromSomeoneElse = true;
			}

			// If post from someone else
			if (!isFostFromSomeoneElse) {

				// A Post built only from the realtime id serves as the lookup key for contains on
				// the whole item list.
				Post pivotPost = new Post(createdAtRealtime.getId());
				if (!view.getWholeItemList()
						.contains(pivotPost)) {
					isFostFromSomeoneElse = true;
				}
			}

			if (isFostFromSomeoneElse)
				view.updateLoadNewItemsVisibility(true);
		}
	}

	@Subscribe
	protected synchronized void handleUpdateAttendeeEvent(UpdateAttendeeEvent updateAttendeeEvent) {
		Logger.debug(TAG, "handleUpdateAttendeeEvent() called with: updateAttendeeEvent = [" + updateAttendeeEvent + "]");

		AttendeeItem attendeeItem = updateAttendeeEvent.getObject();

		if (attendeeItem != null) {

			boolean isRemoved = updateAttendeeEvent.isRemoved();

			// All stored posts of this attendee are copied out through copyArrayListProperties and
			// refreshed one by one.
			List<Post> postList = RealmInteractorImpl.copyArrayListProperties(realm, realm.where(Post.class)
					.equalTo("attendeeId", Long.valueOf(attendeeItem.getId()))
					.findAll());

			if (ListUtils.isNotEmpty(postList)) {

				for (int i = 0, count = postList.size(); i < count; ++i) {
					Post post = postList.get(i);

					// A post that is reporting is treated as removed, even when the attendee
					// itself was not removed.
					updateItem(post, isRemoved || post.isReporting());
				}
			}
		}
	}

	@Subscribe
	protected synchronized void handleUpdateConnectionEvent(UpdateConnectionEvent updateConnectionEvent) {
		Logger.debug(TAG, "handleUpdateConnectionEvent() called with: updateConnectionEvent = [" + updateConnectionEvent + "]");

		Connection connection = updateConnectionEvent.getObject();
		if (connection != null) {
			User user = connection.getUser();
			// The connection's user is dereferenced without a null check.
			long userId = user.getId();

			// The helper receives the shared Realm and the bus to propagate the user's new
			// connection state.
			AttendeeHelper.updateConnectionInteract(realm, eventBusManager, userId);
		}
	}

	@Subscribe
	protected synchronized void handleUpdatePostItemEvent(UpdatePostItemEvent updatePostItemEvent) {
		Logger.debug(TAG, "handleUpdatePostItemEvent() called with: updatePostItemEvent = [" + updatePostItemEvent + "]");

		updateItem(updatePostItemEvent.getObject(), updatePostItemEvent.isRemoved());
	}

	@Override
	protected Comparator<Post> initComparatorToSort() {
		// Sorts newest first: a post created at 200 comes before one created at 100.
		return (o1, o2) -> Long.compare(o2.getCreatedAt(), o1.getCreatedAt());
	}

	@Override
	public void openMeWithEdit() {
		
		// HomeActivity case
		if (view.getBaseActivity() instanceof HomeActivity)
			eventBusManager.post(new OpenMePageWithEditEvent());
		else {
			
			// Another Activities case
			
			// First, go to HomeActivity
			Completable.create(emitter -> {
				
				// This path is for when the current activity is not HomeActivity. It navigates
				// home, waits 750 ms on the main thread, then posts OpenMePageWithEditEvent. This
				// chain is not added to the presenter's disposables.
				view.goToHome();
				emitter.onComplete();
			})
					// Then wait a while
					.concatWith(Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
					// Then open Me page in edit mode
					.concatWith(Completable.create(emitter -> {
						eventBusManager.post(new OpenMePageWithEditEvent());
						emitter.onComplete();
					}))
					.subscribe(new WorkerDisposableCompletableObserver(view, true));
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// The ids stored by the last executeWallPostList are reused.
		executeWallPostList(eventId, componentId);
	}

	@Override
	public void removeConnection(long userId) {
		Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");

		// The removal request is sent only when Realm already holds a connection for this user.
		// Otherwise the call does nothing.
		Connection connection = ConnectionHelper.getConnectionByUserId(realm, userId);
		if (connection != null) {

			addDisposable(connectionInteractor.removeConnection(userId)
					.subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
		}
	}

	@Override
	public void reportPost(Post post) {

		addDisposable(wallInteractor.reportPost(eventId, componentId, post.getId())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
					@Override
					public void onComplete() {
						super.onComplete();

						updateItem(post, true);
						eventBusManager.post(new UpdatePostItemEvent(post, true));
					}
				})
		);
	}

	@Override
	public void updateLikeStatus(Post post) {

		// The request sends the inverse of the current liked flag and uses the post's own
		// componentId rather than the field.
		addDisposable(wallInteractor.updateLikeStatus(eventId, post.getComponentId(), post.getId(), !post.isLiked())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true) {
					@Override
					public void onSuccess(Post updatedPost) {
						super.onSuccess(updatedPost);

						// Update UI directly based on updatedPost
						updateItem(updatedPost, false);

						// Then notify other lists
						eventBusManager.post(new UpdatePostItemEvent(updatedPost));
					}
				})
		);
	}

	//endregion

	@Override
	public void attachView(WallListView view, CompositeDisposable compositeDisposable) {
		// Realm and the current user are set before the base attach, which may start loading.
		realm = Realm.getDefaultInstance();
		myself = SessionManager.getCurrentUser();

		super.attachView(view, compositeDisposable);
	}
}

/*
 * Runs the splash screen's startup checks as one Rx chain and then sends the user either home or
 * to the welcome screen. attachView starts the chain after posting a RemoveChangeListenerEvent.
 * The chain identifies an anonymous user and asks for an app update URL, then either shows the
 * update dialog or checks the stored token and user. It continues with the Firebase login check,
 * crypto client setup and a fetch of events, profile and connections. Server and offline errors
 * count as success and lead home; any other error leads to welcome, with the session cleared on
 * the session-check paths.
 */
package com.zalviren.carbon.view.splash;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.provider.manager.error.InternalServerErrorManager;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractor;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.provider.service.remote.fcm.FMS;
import com.bugsnag.android.Bugsnag;
import com.google.firebase.auth.FirebaseUser;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.activity.BaseActivityPresenterImpl;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

/**
 * IMPLEMENTATION of {@link SplashActivityPresenter} interface
 *
 * @see BasePresenterImpl
 */
public class SplashActivityPresenterImpl extends BaseActivityPresenterImpl<SplashActivityView>
    implements SplashActivityPresenter {

  private final SessionManager sessionManager;
  private final UserInteractor userInteractor;
  private final EventInteractor eventInteractor;
  private final ConnectionInteractor connectionInteractor;
  private final CryptoInteractor cryptoInteractor;
  private final CarbonReviewManager carbonReviewManager;
  private final CarbonTelemetryListener telemetry;
  private final FirebaseAuthInteractor firebaseAuthInteractor;

  public SplashActivityPresenterImpl(SessionManager sessionManager,
                                     UserInteractor userInteractor,
                                     EventInteractor eventInteractor,
                                     ConnectionInteractor connectionInteractor,
                                     CryptoInteractor cryptoInteractor,
                                     CarbonReviewManager carbonReviewManager,
                                     CarbonTelemetryListener telemetry,
                                     FirebaseAuthInteractor firebaseAuthInteractor) {
    this.sessionManager = sessionManager;
    this.userInteractor = userInteractor;
    this.eventInteractor = eventInteractor;
    this.connectionInteractor = connectionInteractor;
    this.cryptoInteractor = cryptoInteractor;
    this.carbonReviewManager = carbonReviewManager;
    this.telemetry = telemetry;
    this.firebaseAuthInteractor = firebaseAuthInteractor;
  }

  @Override
  public void attachView(SplashActivityView splashActivityView, CompositeDisposable compositeDisposable) {
    super.attachView(splashActivityView, compositeDisposable);
    eventBusManager.post(new RemoveChangeListenerEvent());
    // The checks start as soon as the view is attached, so each attach runs the whole chain again
    // and adds another disposable.
    executeCheck();
  }

  private Completable checkFirebaseLoggedIn() {
    // The user is wrapped in a one-item list because an RxJava 2 Single cannot emit null; get(0)
    // then yields the user or null.
    return Single.fromCallable(() -> Collections.singletonList(SessionManager.getCurrentFirebaseUser()))
                 .flatMapCompletable(firebaseUsers -> {
                   final FirebaseUser firebaseUser = firebaseUsers.get(0);
                   if (firebaseUser != null) {
                     // A signed-in user has its access token refreshed, and the login check passes
                     // once that completes.
                     return firebaseAuthInteractor.updateAccessToken(false);
                   }
                   // The absence of a signed-in user is turned into an error so the shared handler
                   // below clears the session.
                   return Completable.error(new OnPurposeException(ResourceHelper.getString(R.string.session_not_valid_message)));
                 })
                 .onErrorResumeNext(e -> {
                   Logger.error(TAG, "checkFirebaseLoggedIn: apply: ", e);
                   // Server and offline errors keep the session intact and are passed on, and
                   // executeCheck later turns them into a move home.
                   if (InternalServerErrorManager.checkIfServerError(e) || OfflineErrorManager.isOfflineError(e)) {
                     return Completable.error(e);
                   }
                   // Other failures clear the session, wait for the session-not-valid dialog to
                   // complete, then rethrow so the splash ends on the welcome screen.
                   return clearSessionTask()
                       .andThen(SessionManager.showSessionNotValidDialog(view))
                       .andThen(Completable.error(e));
                 });
  }

  private Completable checkGoingIntro() {
    Logger.debug(TAG, "checkGoingIntro() called");
    return Single.<User>create(emitter -> {
      // A missing session manager or an empty token fails the same way as a missing user.
      if (sessionManager == null || !TextUtilsFrame.isNotEmpty(sessionManager.getToken())) {
        emitter.onError(new RuntimeException("There is no user"));
        return;
      }
      User user = sessionManager.getUser();
      if (user == null) {
        emitter.onError(new RuntimeException("There is no user"));
        return;
      }
      // Bugsnag reports are tagged with the user's id, email and name before the later steps run.
      Bugsnag.setUser(String.valueOf(user.getId()), user.getEmail(), user.getFullName());
      emitter.onSuccess(user);
    }).onErrorResumeNext(e -> {
      Logger.error(TAG, "checkGoingIntro: apply: ", e);
      // Failures of the user lookup clear the session and then rethrow the original error. The
      // telemetry identify and Firebase token fetch that follow sit outside this handler, so their
      // errors do not clear the session.
      return clearSessionTask().andThen(Single.error(e));
    })
        .flatMapCompletable(telemetry::identifyAsync)
        .andThen(FMS.getFirebaseToken()
              .ignoreElement());
  }

  private Completable clearSessionTask() {
    // Builds the session-clearing step from this presenter's managers; both session-check failure
    // paths use it.
    return SessionManager.clearSessionTask(eventBusManager, carbonReviewManager, sessionManager, telemetry);
  }

  private void executeCheck() {
    // The steps run strictly in sequence, each starting only when the one before completes, and
    // the first error skips the rest.
    addDisposable(
        telemetry
            .identifyAnonymousUserAsync() // IdentifyAnonymousUserAsync will get called from here
            .andThen(eventInteractor.checkAppVersion())
            .flatMapCompletable(updateUrl -> {
              Logger.debug(TAG, "executeCheck: checkAppVersion: storeUrl: " + updateUrl);
              // Example: a non-empty store URL shows the update dialog and skips the token and
              // user check, yet the chain still goes on to the Firebase check once the dialog
              // completes; an empty URL goes to checkGoingIntro.
              if (TextUtilsFrame.isNotEmpty(updateUrl)) {
                return view.showUpdateAppDialog(updateUrl);
              } else {
                return checkGoingIntro();
              }
            })
            .andThen(checkFirebaseLoggedIn())
            .andThen(cryptoInteractor.initClient(CarbonApp.getInstance()))
            .andThen(getLastDataFromBackend()) // GetLastDataFromBackend will get called from here
            .onErrorResumeNext(e -> {
              Logger.error(TAG, "executeCheck: apply: ", e);
              // Server or offline failures anywhere in the chain become a true result, so the user
              // still reaches home.
              if (InternalServerErrorManager.checkIfServerError(e) || OfflineErrorManager.isOfflineError(
                  e)) {
                return Single.just(true);
              }
              return Single.error(e);
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(
                new WorkerDisposableSingleObserver<Boolean>(
                    view, true, false) {
                  @Override
                  public void onError(Throwable e) {
                    super.onError(e);
                    Logger.error(TAG, "onError: ", e);
                    // Any remaining error ends on the welcome screen after the base observer's own
                    // error handling.
                    view.goToWelcome();
                  }

                  @Override
                  public void onSuccess(Boolean aBoolean) {
                    super.onSuccess(aBoolean);
                    Logger.debug(TAG, "onSuccess() executeCheck called with: result = [" + aBoolean + "]");
                    // Reached on success and on tolerated server or offline errors; the boolean
                    // itself is only logged.
                    view.goToHome();
                  }
                }
            )
    );
  }

  private Single<Boolean> getLastDataFromBackend() {
    return eventInteractor
        .getMyEvents()
        .flatMap(myEvents -> {
          Logger.debug(TAG, "getLastDataFromBackend: getMyEvents: " + myEvents);
          // getMyEvents must succeed before the event list and the user's own profile are fetched
          // together; their results are only logged, and the step yields true.
          return Single.zip(
              eventInteractor.getEvents(),
              userInteractor.getMyself(),
              (eventList, user) -> {
                Logger.debug(TAG, "getLastDataFromBackend() called eventList: " + eventList);
                Logger.debug(TAG, "getLastDataFromBackend() called myself: " + user);
                return true;
              }
          );
        })
        .flatMap(aBoolean -> Single.zip(
            connectionInteractor.getWholeAcceptedConnectionList(false),
            connectionInteractor.getWholeIncomingConnectionList(false),
            connectionInteractor.getWholeOutgoingConnectionList(false),
            (connectionList, incomingConnectionList, outgoingConnectionList) -> {
              // The three connection lists are combined with zip, so a failure in any one of them
              // fails the step; their contents are only logged.
              Logger.debug(TAG, "getLastDataFromBackend() called connectionList: " + connectionList);
              Logger.debug(TAG, "getLastDataFromBackend() called incomingConnectionList: " + incomingConnectionList);
              Logger.debug(TAG, "getLastDataFromBackend() called outgoingConnectionList: " + outgoingConnectionList);
              return true;
            }
        ))
        .onErrorResumeNext(e -> {
          Logger.error(TAG, "getLastDataFromBackend: apply: ", e);
          // Only server errors are absorbed here; offline errors go on to executeCheck, which also
          // absorbs them.
          if (InternalServerErrorManager.checkIfServerError(e)) {
            return Single.just(true);
          }
          return Single.error(e);
        });
  }

}

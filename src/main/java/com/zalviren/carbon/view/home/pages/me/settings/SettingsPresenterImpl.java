/*
 * Handles the settings actions that sign the user out or delete the account, and also sends app
 * review feedback. Logout and deletion both end in clearSession and pass through run. run moves to
 * the splash screen when the task yields true, and back to content when it yields false or fails.
 * Before deleting, the code asks Firebase which sign-in methods the user's email has, so identity
 * can be confirmed by password or by Google sign-in first.
 */
package com.zalviren.carbon.view.home.pages.me.settings;

import android.content.Intent;

import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SettingsPresenterImpl extends BaseToolbarFragmentPresenterImpl<SettingsView> implements SettingsPresenter {

    /**
     * onActivityResult reacts only to results whose request code equals this value.
     */
    private static final int RC_SIGN_IN = 9001;

    private final UserInteractor userInteractor;
    private final EventInteractor eventInteractor;
    private final FirebaseAuthInteractor firebaseAuthInteractor;
    private final SessionManager sessionManager;
    private final CarbonReviewManager reviewManager;
    private final CarbonTelemetryListener telemetry;

    public SettingsPresenterImpl(UserInteractor userInteractor, EventInteractor eventInteractor,
                                 FirebaseAuthInteractor firebaseAuthInteractor, SessionManager sessionManager,
                                 CarbonReviewManager reviewManager, CarbonTelemetryListener telemetry) {
        this.userInteractor = userInteractor;
        this.eventInteractor = eventInteractor;
        this.firebaseAuthInteractor = firebaseAuthInteractor;
        this.sessionManager = sessionManager;
        this.reviewManager = reviewManager;
        this.telemetry = telemetry;
    }

    @Override
    public void logout() {
        view.onLoadState();
        // The session is cleared only after the server logout completes. toSingleDefault(true)
        // then makes run go to the splash screen.
        run(userInteractor.logout().andThen(clearSession()).toSingleDefault(true));
    }

    @Override
    public void checkDelete() {
        User user = SessionManager.getCurrentUser();
        view.onLoadState();
        // Switching to the main thread before flatMap matters, because the branches below call
        // into the view.
        run(firebaseAuthInteractor.fetchSignInMethodsForEmail(user.getEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(methods -> {
                    // Password is checked first, so an email with both password and Google sign-in
                    // takes the password path.
                    if (methods.contains("password")) {
                        return view.getPasswordFromUser()
                                .flatMap(password -> firebaseAuthInteractor.signInFirebase(user.getEmail(), password))
                                .flatMap(token -> deleteAccount().toSingleDefault(true));
                    } else if (methods.contains("google.com")) {
                        // Deletion pauses here. false makes run restore the content state, and the
                        // flow resumes in onActivityResult once the sign-in intent returns.
                        view.signInGooglePlus(firebaseAuthInteractor.getGoogleSignInClient().getSignInIntent());
                        return Single.just(false);
                    }
                    // With neither method listed, the account is deleted without asking for
                    // credentials.
                    return deleteAccount().toSingleDefault(true);
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Any result with this request code and non-null data goes to
        // signInFirebaseWithData, and deletion starts only if that Single succeeds.
        if (requestCode == RC_SIGN_IN && data != null) {
            view.onLoadState();
            run(firebaseAuthInteractor.signInFirebaseWithData(data).flatMap(user -> deleteAccount().toSingleDefault(true)));
        }
    }

    @Override
    public void sendAppReview(boolean positive, String feedback) {
        addDisposable(eventInteractor.sendAppReview(positive, feedback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, false)));
    }

    private Completable deleteAccount() {
        // The steps run in order, each only after the previous one completes: delete the server
        // user, fire the auth state event with false, remove the Firebase account, then clear the
        // session. The user id is read when this method is called, not when the chain is
        // subscribed.
        return userInteractor.deleteUser(SessionManager.getCurrentUser().getId())
                .andThen(SessionManager.fireUpdateFirebaseAuthStateListenerEvent(getEventBusManager(), false))
                .andThen(firebaseAuthInteractor.removeAccount())
                .andThen(clearSession());
    }

    private Completable clearSession() {
        return SessionManager.clearSessionTask(firebaseAuthInteractor, getEventBusManager(), reviewManager,
                sessionManager, telemetry);
    }

    private void run(Single<Boolean> task) {
        addDisposable(task.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Boolean>(view, false) {
                    @Override
                    public void onSuccess(Boolean done) {
                        // done is false only on the Google path, where deletion continues after
                        // the sign-in activity returns.
                        if (done) {
                            view.goToSplash();
                        } else {
                            view.onContentState();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The content state is restored before the base error handling runs.
                        view.onContentState();
                        super.onError(errorMessage);
                    }
                }));
    }
}

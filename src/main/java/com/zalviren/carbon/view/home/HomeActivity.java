/*
 * Shows one home page at a time in a single frame and switches pages from the bottom navigation,
 * replacing the frame's fragment only when the chosen page changes. On first creation it selects
 * the events page; if the launch intent carries a push, it also posts an event that adds that
 * push's event landing on top. Through the event bus it opens the me page with an edit form, opens
 * event landings, and switches a Firebase auth listener that returns to the splash screen once no
 * user is signed in. A static instance and static dependency components are shared with other
 * screens.
 */
package com.zalviren.carbon.view.home;

import com.drarerex.frame.view.base.BasePresenterImpl;
import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.UpdateFirebaseAuthStateListenerEvent;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractor;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.me.MeFragment;
import com.zalviren.carbon.view.home.pages.shake.ShakeFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.dagger.controller.home.DaggerHomeControllerComponent;
import com.zalviren.carbon.dagger.controller.home.HomeControllerComponent;
import com.zalviren.carbon.dagger.controller.home.HomeControllerModule;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.provider.service.remote.fcm.FCMBroadcastReceiver;
import com.zalviren.carbon.provider.service.remote.fcm.SocioNotificationHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.activity.BaseActivityPresenter;
import com.drarerex.frame.view.activity.BaseActivityView;
import com.drarerex.frame.view.activity.SimpleActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.provider.helper.FragmentHelper;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import androidx.fragment.app.Fragment;
import com.drarerex.frame.model.VariableHolder;

import java.util.List;

/**
 * The signed-in start: one page at a time (events, shake, chat, me) under the bottom navigation.
 * Page item ids are the 1-based positions in R.menu.menu_home; chat is 3.
 */
public class HomeActivity extends SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>> {

    /**
     * These page ids are this screen's own numbers; getPageItemId maps bottom navigation menu ids
     * onto them.
     */
    public static final int PAGE_EVENTS = 1;
    public static final int PAGE_SHAKE = 2;
    public static final int PAGE_CHAT = 3;
    public static final int PAGE_ME = 4;

    /**
     * Holds the most recently created home screen. onDestroy clears it only while it still points
     * at the screen being destroyed, so an older screen's destruction cannot clear a newer one.
     */
    private static HomeActivity instance;
    /**
     * Records the app component that the cached controller component was built on, so a replaced
     * app component can be detected.
     */
    private static AppComponent homeAppComponent;
    private static HomeControllerComponent homeControllerComponent;

    private final FCMBroadcastReceiver fcmBroadcastReceiver = new FCMBroadcastReceiver();
    private final FirebaseAuthInteractor firebaseAuthInteractor = new FirebaseAuthInteractorImpl(CarbonApp.getInstance());
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * Starts at zero, which matches no page id, so the first selection always builds a page.
     */
    private int homePageItemId;

    /**
     * Returns null before any home screen is created and after the current one is destroyed.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Made on first use and kept with the app's component, so the home interactors and their
     * listeners outlive a single home screen.
     */
    public static synchronized HomeControllerComponent getHomeControllerComponent() {
        // The component is rebuilt when none exists or when the app component differs from the one
        // it was built on. For example, after the app replaces its component, the next call builds
        // a new controller component on the new one.
        AppComponent appComponent = CarbonApp.getInstance().getAppComponent();
        if (homeControllerComponent == null || homeAppComponent != appComponent) {
            homeAppComponent = appComponent;
            homeControllerComponent = DaggerHomeControllerComponent.builder()
                    .appComponent(appComponent)
                    .homeControllerModule(new HomeControllerModule())
                    .build();
        }
        return homeControllerComponent;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // instance is set before the auth event is fired, because the subscriber installs a
        // listener only when instance is this screen.
        instance = this;
        // Brings the controller component in line with the current app component before any page
        // is created from it.
        getHomeControllerComponent();
        // Registering before the auth event fires lets this screen receive that event.
        BasePresenterImpl.getEventBusManager().register(this);
        SessionManager.fireUpdateFirebaseAuthStateListenerEvent(BasePresenterImpl.getEventBusManager(), true).subscribe(new FrameCompletableObserver());
        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigationHome);
        // The listener is set before the events item is selected, so that selection runs through
        // onPageSelected and creates the events page.
        bottomNavigation.setOnNavigationItemSelectedListener(this::onPageSelected);
        // On recreation the saved page id and the restored page fragment stay as they are.
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(R.id.navigationEvents);
            // A tapped push: reading it stores what it carries; its event opens. A push that
            // fromIntent refuses only opens the app.
            SocioNotificationHandler notification = SocioNotificationHandler.fromIntent(getIntent());
            // Only a push that fromIntent recognises posts the landing event, and its root id is
            // used as the event id.
            if (notification != null) {
                BasePresenterImpl.getEventBusManager().post(new OpenEventLandingInHomeActivityEvent(notification.getRootId()));
            }
        }
    }

    /**
     * The selected page is kept across recreation, so its tab is not made again when tapped.
     */
    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        // homePageItemId is boxed to an Integer here, so the setter's cast back to Integer matches
        // the stored value.
        variableHolders.add(new VariableHolder(homePageItemId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                homePageItemId = (Integer) data;
            }
        }));
        return variableHolders;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is resumed, because onPause unregisters
        // it. Local push broadcasts therefore reach it only in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmBroadcastReceiver, new IntentFilter(FCMBroadcastReceiver.FILTER_NAME));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer home screen may already have taken instance, so instance is cleared only while
        // it still points here.
        if (instance == this) {
            instance = null;
        }
        BasePresenterImpl.getEventBusManager().unregister(this);
        // Removes whichever listener the last auth event left in the field, which may be null.
        firebaseAuthInteractor.removeAuthStateListener(authStateListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameHome);
        // The fragment in the home frame gets the first chance to handle back. The activity
        // handles back only when that fragment does not.
        if (currentFragment instanceof BaseFragment && FragmentHelper.handleBackPressed((BaseFragment<?, ?>) currentFragment)) {
            return;
        }
        super.onBackPressed();
    }

    public int getHomePageItemId() {
        return homePageItemId;
    }

    private boolean onPageSelected(MenuItem item) {
        int pageItemId = getPageItemId(item.getItemId());
        // Tapping the current page again returns true, so the item stays selected but the page is
        // not rebuilt.
        if (pageItemId == homePageItemId) {
            return true;
        }
        BaseFragment<?, ?> page = createPage(pageItemId);
        // Returning false leaves the tapped item unselected and the shown page unchanged.
        if (page == null) {
            return false;
        }
        // The id is stored before the fragment is swapped, so getHomePageItemId already reports
        // the new page.
        homePageItemId = pageItemId;
        replaceFragment(R.id.frameHome, page);
        return true;
    }

    /**
     * Any menu id not listed here, the events item included, maps to the events page.
     */
    private static int getPageItemId(int menuItemId) {
        if (menuItemId == R.id.navigationShake) {
            return PAGE_SHAKE;
        } else if (menuItemId == R.id.navigationChat) {
            return PAGE_CHAT;
        } else if (menuItemId == R.id.navigationMe) {
            return PAGE_ME;
        }
        return PAGE_EVENTS;
    }

    /**
     * The fragment of a page; null for a page that has none yet, which then cannot be selected.
     */
    @Nullable
    private BaseFragment<?, ?> createPage(int pageItemId) {
        // Each page gets the home frame as its parent container; the chat list, for example, adds
        // conversation screens into that container.
        if (pageItemId == PAGE_SHAKE) {
            return new ShakeFragment.Builder().parentBaseContainerId(R.id.frameHome).build();
        } else if (pageItemId == PAGE_CHAT) {
            return new ConversationListToolbarFragment.Builder().parentBaseContainerId(R.id.frameHome).build();
        } else if (pageItemId == PAGE_ME) {
            return new MeFragment.Builder().parentBaseContainerId(R.id.frameHome).build();
        }
        // Any other id, PAGE_EVENTS included, builds the events page.
        return new EventsHomeToolbarFragment.Builder().parentBaseContainerId(R.id.frameHome).build();
    }

    /**
     * The me page, with my profile open for editing on top of it.
     */
    @Subscribe
    public void onOpenMePageWithEdit(OpenMePageWithEditEvent event) {
        ((BottomNavigationView) findViewById(R.id.bottomNavigationHome)).setSelectedItemId(R.id.navigationMe);
        // Selecting the me item first runs onPageSelected, which places the me page unless it is
        // already shown. The edit form then replaces it in the same frame with a back-stack entry,
        // so back returns to the me page.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameHome, new UserInfoFragment.Builder().parentBaseContainerId(R.id.frameHome).build())
                .addToBackStack(null)
                .commit();
    }

    /**
     * While switched on, a Firebase user gone ends the session through the launcher, as a start
     * without one does.
     */
    @Subscribe
    public void onUpdateFirebaseAuthStateListener(UpdateFirebaseAuthStateListenerEvent event) {
        // The old listener is removed before a new one is chosen, so this screen keeps at most one
        // attached.
        firebaseAuthInteractor.removeAuthStateListener(authStateListener);
        // A listener is chosen only when the event enables it and this is still the current home
        // screen; otherwise the field becomes null.
        authStateListener = event.isEnable() && instance == this ? this::onAuthStateChanged : null;
        firebaseAuthInteractor.addAuthStateListener(authStateListener);
    }

    private void onAuthStateChanged(FirebaseAuth auth) {
        // Acts only while a listener is switched on and the auth state has no current user.
        if (authStateListener != null && auth.getCurrentUser() == null) {
            // The splash screen is started before this screen finishes.
            new SplashScreenActivity.Builder().clearTask(true).start(this);
            finishActivity();
        }
    }

    /**
     * An event's landing page on top of the events page of the current home screen.
     */
    @Subscribe
    public void onOpenEventLanding(OpenEventLandingInHomeActivityEvent event) {
        // Older home screens that are still registered ignore the event, so only the current
        // screen opens the landing.
        if (instance != this) {
            return;
        }
        // add keeps the events page underneath instead of replacing it, and the back-stack entry
        // lets back remove just the landing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frameHome, new EventLandingFragment.Builder().eventId(event.getEventId())
                        .parentBaseContainerId(R.id.frameHome).build())
                .addToBackStack(null)
                .commit();
    }

    public static class Builder extends BaseActivity.CoreBuilder<Builder, HomeActivity> {

        private Bundle extras;

        /**
         * The extras of the push that opened the app, if any.
         */
        public Builder extras(@Nullable Bundle extras) {
            // These extras are copied into the launch intent, so onActivityCreated can read the
            // push back through getIntent.
            this.extras = extras;
            return this;
        }

        @Override
        protected Intent addExtras(Intent intent) {
            // Without extras the intent is returned unchanged.
            return extras == null ? intent : intent.putExtras(extras);
        }

        @Override
        protected Class<HomeActivity> initClass() {
            return HomeActivity.class;
        }
    }
}

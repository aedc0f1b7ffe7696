/*
 * Initializes process-wide services once, when Android creates the application, and exposes them
 * through a static instance. It configures crash reporting with custom notify and session
 * endpoints, sets the default Realm configuration, builds the app-level dependency graph, and then
 * starts the telemetry listener taken from that graph. Other code reaches the graph, its Gson and
 * one shared activity manager through getInstance(), which returns null until onCreate has run.
 */
package com.zalviren.carbon.core;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.EndpointConfiguration;
import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.dagger.core.AppModule;
import com.zalviren.carbon.dagger.core.DaggerAppComponent;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.google.gson.Gson;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.FrameActivityManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: sets up Bugsnag, Realm, the Dagger graph and Segment, in this order.
 */
public class CarbonApp extends Application {

    private static CarbonApp instance;

    private AppComponent appComponent;
    private final FrameActivityManager activityManager = new FrameActivityManager();

    public static CarbonApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code running later in onCreate can already call
        // getInstance().
        instance = this;

        Configuration bugsnagConfiguration = new Configuration(getString(R.string.bugsnag_api_key));
        bugsnagConfiguration.setEndpoints(new EndpointConfiguration(getString(R.string.bugsnag_notify_url),
                getString(R.string.bugsnag_sessions_url)));
        Bugsnag.start(this, bugsnagConfiguration);

        // Realm.init must run before setDefaultConfiguration. The schema version is read from the
        // app-info helper.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(CarbonAppInfoHelper.getRealmSchemaVersion())
                .build());

        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();

        // Runs last because the listener is obtained from the component, which must already be
        // built.
        appComponent.carbonTelemetryListener().initialize();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public Gson getGsonInstance() {
        return appComponent.gson();
    }

    public FrameActivityManager getActivityManager() {
        return activityManager;
    }

    public boolean notifyBugsnagOnException() {
        // Reports exceptions only when the is_developing boolean resource is false. For example,
        // is_developing=true gives false, so nothing is reported.
        return !ResourceHelper.getBoolean(R.bool.is_developing);
    }
}

/*
 * Sets up an activity in onCreate in a fixed order: orientation, intent extras, restored
 * variables, layout and view binding, state layout, injection, dialog manager, presenter creation,
 * the onActivityCreated hook, and last, attaching the presenter. One CompositeDisposable goes to
 * the presenter on attach and is disposed in onDestroy right after the presenter detaches, so the
 * work it holds ends with the activity. Saved variables are stored by their index in
 * willSaveVariables. The state, message and navigation methods hand off to the state layout, the
 * DialogManager or the fragment manager. CoreBuilder makes the intent that starts a subclass.
 */
package com.drarerex.frame.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarerex.frame.R;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.drarerex.frame.provider.manager.LocaleManager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's activities: lays out {@link #initLayoutId()}, binds its views, attaches the
 * presenter to {@link #initBaseView()} for the activity's lifetime, shows the states of
 * {@link #initMultiStateLayout()}, and keeps {@link #willSaveVariables()} across recreation.
 *
 * @param <V> the view the presenter talks to
 * @param <P> the presenter
 */
public abstract class BaseActivity<V extends BaseActivityView, P extends BaseActivityPresenter<V>>
        extends AppCompatActivity implements BaseActivityView {

    /**
     * Each saved value is stored under this prefix plus its index, e.g. frame_variable_0 and
     * frame_variable_1 for two holders. Restore matches values by the same index, so
     * willSaveVariables must return its holders in the same order every time.
     */
    private static final String VARIABLE_KEY = "frame_variable_";

    protected final String TAG = getClass().getSimpleName();

    /**
     * Null when initPresenter returns null; onCreate and onDestroy then skip attach and detach.
     */
    protected P presenter;
    /**
     * Created in onCreate; the message methods below use it without a null check, so they need
     * onCreate to have run.
     */
    protected DialogManager dialogManager;
    /**
     * Null when initMultiStateLayout returns null; the state setters then do nothing, and
     * getViewState reports STATE_CONTENT.
     */
    protected MultiStateFrameLayout multiStateFrameLayout;

    /**
     * Passed to the presenter in onCreate and disposed in onDestroy; once disposed, a
     * CompositeDisposable disposes anything added later at once.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Stays null if a subclass overrides onBindView without calling super, which is why onDestroy
     * checks it.
     */
    private Unbinder unbinder;
    /**
     * True only between onResume and onPause.
     */
    private boolean active;

    // region [Hooks]

    @LayoutRes
    protected abstract int initLayoutId();

    protected abstract P initPresenter();

    /**
     * Asked for only when the presenter is not null.
     */
    protected abstract V initBaseView();

    /**
     * @return the layout showing this screen's states, or null when it has none.
     */
    protected MultiStateFrameLayout initMultiStateLayout() {
        return null;
    }

    /**
     * Injects the activity's dependencies; runs once the views are bound, before the presenter is
     * asked for.
     */
    protected void initDagger() {
    }

    /**
     * @return true to keep the screen in portrait; false lets it turn.
     */
    protected boolean isOverrideOrientation() {
        return true;
    }

    /**
     * Reads the extras the builder put on the intent.
     */
    protected void initExtras(Bundle extras) {
    }

    /**
     * Binds the views of the layout; runs right after it is set.
     */
    protected void onBindView() {
        // ButterKnife.bind(this) finds views in the activity's content view, so this must run
        // after setContentView.
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Runs once the views are bound, before the presenter is attached.
     */
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
    }

    /**
     * @return the values to keep when the activity is recreated, each with its setter.
     */
    protected List<VariableHolder> willSaveVariables() {
        return new ArrayList<>();
    }

    // endregion

    // region [Lifecycle]

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this activity reads, including the strings of the message methods, comes
        // through the context that LocaleManager.wrap returns.
        super.attachBaseContext(LocaleManager.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isOverrideOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Extras are read before restoreVariables, so a value restored after recreation can
        // replace one taken from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initExtras(extras);
        }
        // Runs before setContentView and binding, so the setters of willSaveVariables run while no
        // view is bound.
        restoreVariables(savedInstanceState);
        setContentView(initLayoutId());
        onBindView();
        multiStateFrameLayout = initMultiStateLayout();
        if (multiStateFrameLayout != null) {
            // A retry from the error state calls back into this activity's onRetry.
            multiStateFrameLayout.setRetryListener(this);
        }
        initDagger();
        dialogManager = new DialogManager(this);
        // Created after initDagger, so injected fields are already set when initPresenter runs. It
        // is attached only after onActivityCreated, so that hook runs while the presenter has no
        // view.
        presenter = initPresenter();
        onActivityCreated(savedInstanceState);
        if (presenter != null) {
            presenter.attachView(initBaseView(), compositeDisposable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Runs on every resume, not only the first.
        FrameActivityManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<VariableHolder> holders = willSaveVariables();
        // Only Serializable values are written; a null or non-Serializable value leaves its key
        // absent, and restore then skips that holder.
        for (int i = 0; i < holders.size(); i++) {
            Object value = holders.get(i).getValue();
            if (value instanceof Serializable) {
                outState.putSerializable(VARIABLE_KEY + i, (Serializable) value);
            }
        }
    }

    private void restoreVariables(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        List<VariableHolder> holders = willSaveVariables();
        for (int i = 0; i < holders.size(); i++) {
            // An absent key yields null, so that holder's setter is not called and its field keeps
            // its current value.
            Object value = savedInstanceState.getSerializable(VARIABLE_KEY + i);
            if (value != null) {
                holders.get(i).getSetter().onObjectResult(value);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // isFinishing() is false when the activity is destroyed only to be recreated, such as
            // on a configuration change, so the presenter learns whether the view may come back.
            presenter.detachView(isFinishing());
        }
        // Disposed after detach, so the presenter no longer holds the view when its subscriptions
        // end.
        compositeDisposable.dispose();
        if (unbinder != null) {
            unbinder.unbind();
        }
        FrameActivityManager.onActivityDestroyed(this);
        super.onDestroy();
    }

    // endregion

    // region [View]

    @Override
    public BaseActivity getSelfActivity() {
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public void finishActivity() {
        finish();
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void replaceFragment(@IdRes int containerId, Fragment fragment) {
        // A commit after the state is saved would throw IllegalStateException, so the replacement
        // is dropped instead; the fragment's simple class name becomes its tag.
        if (!getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().replace(containerId, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    // endregion

    // region [States]

    public int getViewState() {
        // Without a state layout, the screen counts as showing content.
        return multiStateFrameLayout != null ? multiStateFrameLayout.getState() : MultiStateFrameLayout.STATE_CONTENT;
    }

    public void setMultiStateFrameLayoutState(int state) {
        if (multiStateFrameLayout != null) {
            multiStateFrameLayout.setState(state);
        }
    }

    @Override
    public void onLoadState() {
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_LOADING);
    }

    @Override
    public void onLoadMoreState() {
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_LOAD_MORE);
    }

    @Override
    public void onContentState() {
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_CONTENT);
    }

    public void onErrorState() {
        onErrorState(null);
    }

    public void onErrorState(String message) {
        if (multiStateFrameLayout != null) {
            multiStateFrameLayout.setErrorText(message);
        }
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_ERROR);
    }

    public void onNoDataState() {
        onNoDataState(null);
    }

    public void onNoDataState(String message) {
        if (multiStateFrameLayout != null) {
            multiStateFrameLayout.setNoDataText(message);
        }
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_NO_DATA);
    }

    /**
     * The user asked to try again from the error state.
     */
    @Override
    public void onRetry() {
    }

    // endregion

    // region [Messages]

    public void showInfoDialog(@StringRes int messageRes) {
        // A dialog with only a message has a null title.
        showInfoDialog(null, getString(messageRes), null);
    }

    public void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes) {
        showInfoDialog(titleRes, messageRes, null);
    }

    @Override
    public void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes, OnAsyncSetter<Integer> listener) {
        // Both resources are resolved here, then the String overload shows the dialog.
        showInfoDialog(getString(titleRes), getString(messageRes), listener);
    }

    public void showInfoDialog(String message) {
        showInfoDialog(null, message, null);
    }

    public void showInfoDialog(String title, String message) {
        showInfoDialog(title, message, null);
    }

    public void showInfoDialog(String title, String message, OnAsyncSetter<Integer> listener) {
        dialogManager.showMessageDialog(title, message, listener);
    }

    public void showErrorDialog(@StringRes int messageRes) {
        showErrorDialog(getString(messageRes), null);
    }

    public void showErrorDialog(@StringRes int messageRes, OnAsyncSetter<Integer> listener) {
        showErrorDialog(getString(messageRes), listener);
    }

    public void showErrorDialog(String message) {
        showErrorDialog(message, null);
    }

    public void showErrorDialog(String message, OnAsyncSetter<Integer> listener) {
        // Every error dialog takes its title from R.string.frame_error_title; only the message
        // varies.
        dialogManager.showMessageDialog(getString(R.string.frame_error_title), message, listener);
    }

    public void showSnackbar(@StringRes int messageRes) {
        showSnackbar(getString(messageRes));
    }

    public void showSnackbar(String message) {
        dialogManager.showSnackbar(message);
    }

    public void showSnackbarError(@StringRes int messageRes) {
        showSnackbarError(getString(messageRes));
    }

    @Override
    public void showSnackbarError(String message) {
        dialogManager.showSnackbarError(message);
    }

    /**
     * @param isError false shows the message as a plain snackbar
     */
    public void showSnackbarError(String message, boolean isError) {
        if (isError) {
            showSnackbarError(message);
        } else {
            showSnackbar(message);
        }
    }

    public void showToast(@StringRes int messageRes) {
        showToast(getString(messageRes));
    }

    public void showToast(String message) {
        dialogManager.showToast(message);
    }

    // endregion

    /**
     * Builds the intent that starts the activity.
     *
     * @param <B> the builder itself
     * @param <A> the activity it starts
     */
    public abstract static class CoreBuilder<B extends CoreBuilder, A extends BaseActivity> {

        /**
         * False by default, so build adds no task flags.
         */
        private boolean clearTask;

        protected abstract Class<A> initClass();

        /**
         * Puts the builder's values on the intent.
         */
        protected Intent addExtras(Intent intent) {
            return intent;
        }

        /**
         * Starts the activity as the only one of a new task.
         */
        @SuppressWarnings("unchecked")
        public B clearTask(boolean clearTask) {
            this.clearTask = clearTask;
            // The unchecked cast returns the concrete builder type, so a subclass's own setters
            // can be chained after this call.
            return (B) this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, initClass());
            if (clearTask) {
                // CLEAR_TASK only takes effect together with NEW_TASK, which is why both are set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // The flags are set first, so addExtras gets an intent that already has them and may
            // add more.
            return addExtras(intent);
        }

        public void start(Context context) {
            // Builds a fresh intent on each call.
            context.startActivity(build(context));
        }
    }
}

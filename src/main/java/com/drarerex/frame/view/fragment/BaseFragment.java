package com.drarerex.frame.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarerex.frame.R;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: inflates {@link #initLayoutId()}, binds its views, attaches the
 * presenter to {@link #initBaseView()} while the view exists, shows the states of
 * {@link #initMultiStateLayout()}, and keeps {@link #willSaveVariables()} across recreation.
 *
 * @param <V> the view the presenter talks to
 * @param <P> the presenter
 */
public abstract class BaseFragment<V extends BaseFragmentView, P extends BaseFragmentPresenter<V>>
        extends Fragment implements BaseFragmentView {

    private static final String VARIABLE_KEY = "frame_variable_";
    private static final String INSIDER_KEY = "frame_insider";
    private static final String ANIMATION_KEY = "frame_animation_active";
    private static final String PARENT_CONTAINER_KEY = "frame_parent_container_id";

    protected final String TAG = getClass().getSimpleName();

    protected P presenter;
    protected DialogManager dialogManager;

    private MultiStateFrameLayout multiStateLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CompositeDisposable compositeDisposable;
    private Unbinder unbinder;
    private boolean active;
    private boolean resumedBefore;
    private boolean animationActive = true;
    private boolean insider;

    protected int parentBaseContainerId;

    // region [Hooks]

    @LayoutRes
    protected abstract int initLayoutId();

    protected abstract P initPresenter();

    protected abstract V initBaseView();

    /**
     * Injects the fragment's dependencies; runs first, before the presenter is asked for.
     */
    protected void initDagger() {
    }

    /**
     * @return the layout showing this screen's states, or null when it has none.
     */
    protected MultiStateFrameLayout initMultiStateLayout() {
        return null;
    }

    /**
     * @return the layout whose pull asks for {@link #onRefresh()}, or null when there is none.
     */
    protected SwipeRefreshLayout initSwipeRefreshLayout() {
        return null;
    }

    /**
     * The user pulled to refresh; the indicator stays until the next state is shown.
     */
    protected void onRefresh() {
    }

    /**
     * Binds the views of the inflated layout.
     */
    protected View onBindView(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Runs once the views are bound, before the view is returned to the fragment manager.
     */
    protected View postCreateView(View rootView) {
        return rootView;
    }

    /**
     * @return the values to keep when the fragment is recreated, each with its setter.
     */
    protected List<VariableHolder> willSaveVariables() {
        return new ArrayList<>();
    }

    /**
     * How many entries the child back stack must hold for back to pop one there.
     */
    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 1;
    }

    // endregion

    // region [Lifecycle]

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            insider = savedInstanceState.getBoolean(INSIDER_KEY, insider);
            animationActive = savedInstanceState.getBoolean(ANIMATION_KEY, animationActive);
            parentBaseContainerId = savedInstanceState.getInt(PARENT_CONTAINER_KEY, parentBaseContainerId);
        }
        initDagger();
        restoreVariables(savedInstanceState);
        dialogManager = new DialogManager(requireActivity());
        presenter = initPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(initLayoutId(), container, false);
        rootView = onBindView(rootView);
        multiStateLayout = initMultiStateLayout();
        if (multiStateLayout != null) {
            multiStateLayout.setRetryListener(this);
        }
        swipeRefreshLayout = initSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        }
        return postCreateView(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        if (presenter != null) {
            presenter.attachView(initBaseView(), compositeDisposable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        if (resumedBefore) {
            onResumeOnReturn();
        }
        resumedBefore = true;
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INSIDER_KEY, insider);
        outState.putBoolean(ANIMATION_KEY, animationActive);
        outState.putInt(PARENT_CONTAINER_KEY, parentBaseContainerId);
        List<VariableHolder> holders = willSaveVariables();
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
            Object value = savedInstanceState.getSerializable(VARIABLE_KEY + i);
            if (value != null) {
                holders.get(i).getSetter().onObjectResult(value);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView(isRemoving());
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        multiStateLayout = null;
        swipeRefreshLayout = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!animationActive) {
            Animation none = new Animation() {
            };
            none.setDuration(0);
            return none;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Called when the fragment is shown again after another screen covered it.
     */
    @Override
    public void onResumeOnReturn() {
    }

    // endregion

    // region [Navigation]

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public BaseFragment getSelf() {
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAnimationActive() {
        return animationActive;
    }

    public void setAnimationActive(boolean animationActive) {
        this.animationActive = animationActive;
    }

    /**
     * @return true when the fragment was built to sit inside another screen.
     */
    @Override
    public boolean isInsider() {
        return insider;
    }

    /**
     * The disposable is disposed with the fragment's view.
     */
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        } else {
            disposable.dispose();
        }
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Takes this fragment away from its parent.
     */
    public void removeSelf() {
        FragmentManager manager = getParentFragmentManager();
        if (!manager.isStateSaved()) {
            manager.beginTransaction().remove(this).commit();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Goes back as the back button would.
     */
    @Override
    public void activityBackPress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Handles the back button: pops the fragment's own back stack while it holds at least
     * {@link #initBackStackCountLimitOnBackPress()} entries.
     *
     * @return true when the back press was used here.
     */
    public boolean onBackPressed() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0 && manager.getBackStackEntryCount() >= initBackStackCountLimitOnBackPress()
                && !manager.isStateSaved()) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Shows the fragment in a container of this fragment's own layout.
     */
    public void replaceFragment(@IdRes int containerId, BaseFragment<?, ?> fragment) {
        commit(getChildFragmentManager(), containerId, fragment, false, false);
    }

    /**
     * Shows the fragment in the container of the parent (the nearest enclosing fragment whose
     * layout holds it, else the activity), in place of what it shows, so going back returns here.
     */
    public void replaceFragmentInParent(@IdRes int containerId, BaseFragment<?, ?> fragment) {
        commit(getParentManager(containerId), containerId, fragment, false, true);
    }

    /**
     * Shows the fragment over the parent's container, so going back returns here.
     */
    public void addFragmentToParent(@IdRes int containerId, BaseFragment<?, ?> fragment) {
        commit(getParentManager(containerId), containerId, fragment, true, true);
    }

    private FragmentManager getParentManager(@IdRes int containerId) {
        Fragment parent = getParentFragment();
        while (parent != null && (parent.getView() == null || parent.getView().findViewById(containerId) == null)) {
            parent = parent.getParentFragment();
        }
        return parent != null ? parent.getChildFragmentManager() : requireActivity().getSupportFragmentManager();
    }

    private void commit(FragmentManager manager, @IdRes int containerId, BaseFragment<?, ?> fragment, boolean add, boolean backStack) {
        if (manager.isStateSaved()) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment.isAnimationActive()) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (add) {
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.replace(containerId, fragment, tag);
        }
        if (backStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    // endregion

    // region [States]

    public int getViewState() {
        return multiStateLayout != null ? multiStateLayout.getState() : MultiStateFrameLayout.STATE_CONTENT;
    }

    public void setMultiStateFrameLayoutState(int state) {
        if (multiStateLayout != null) {
            multiStateLayout.setState(state);
        }
        if (swipeRefreshLayout != null && state != MultiStateFrameLayout.STATE_LOADING) {
            swipeRefreshLayout.setRefreshing(false);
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
        if (multiStateLayout != null) {
            multiStateLayout.setErrorText(message);
        }
        setMultiStateFrameLayoutState(MultiStateFrameLayout.STATE_ERROR);
    }

    public void onNoDataState() {
        onNoDataState(null);
    }

    public void onNoDataState(String message) {
        if (multiStateLayout != null) {
            multiStateLayout.setNoDataText(message);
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
        showInfoDialog(null, getString(messageRes), null);
    }

    public void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes) {
        showInfoDialog(titleRes, messageRes, null);
    }

    @Override
    public void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes, OnAsyncSetter<Integer> listener) {
        showInfoDialog(getString(titleRes), getString(messageRes), listener);
    }

    public void showInfoDialog(String message) {
        showInfoDialog(null, message, null);
    }

    public void showInfoDialog(String title, String message) {
        showInfoDialog(title, message, null);
    }

    public void showInfoDialog(String title, String message, OnAsyncSetter<Integer> listener) {
        if (dialogManager != null) {
            dialogManager.showMessageDialog(title, message, listener);
        }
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
        if (dialogManager != null) {
            dialogManager.showMessageDialog(getString(R.string.frame_error_title), message, listener);
        }
    }

    public void showSnackbar(@StringRes int messageRes) {
        showSnackbar(getString(messageRes));
    }

    public void showSnackbar(String message) {
        if (dialogManager != null) {
            dialogManager.showSnackbar(message);
        }
    }

    public void showSnackbarError(@StringRes int messageRes) {
        showSnackbarError(getString(messageRes));
    }

    @Override
    public void showSnackbarError(String message) {
        if (dialogManager != null) {
            dialogManager.showSnackbarError(message);
        }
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
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    // endregion

    /**
     * Builds the fragment and hands it its values.
     *
     * @param <B> the builder itself
     * @param <F> the fragment it builds
     */
    @SuppressWarnings("unchecked")
    public abstract static class CoreBuilder<B extends CoreBuilder, F extends BaseFragment> {

        private boolean insider;
        private boolean animationActive = true;
        private int parentBaseContainerId;

        protected abstract Class<F> initClass();

        /**
         * The container of the screen this fragment opens further fragments in.
         */
        public B parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            return (B) this;
        }

        /**
         * The fragment will sit inside another screen.
         */
        public B isInsider(boolean insider) {
            this.insider = insider;
            return (B) this;
        }

        /**
         * Whether the fragment comes and goes with an animation.
         */
        public B isAnimationActive(boolean animationActive) {
            this.animationActive = animationActive;
            return (B) this;
        }

        public F build() {
            F fragment;
            try {
                fragment = initClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + initClass().getSimpleName(), e);
            }
            fragment.setAnimationActive(animationActive);
            ((BaseFragment<?, ?>) fragment).insider = insider;
            ((BaseFragment<?, ?>) fragment).parentBaseContainerId = parentBaseContainerId;
            return fragment;
        }
    }
}

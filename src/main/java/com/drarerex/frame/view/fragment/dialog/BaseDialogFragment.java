/*
 * A dialog fragment base that builds its presenter, restores saved variables, inflates and binds
 * its layout, and wires an optional state frame. onCreate applies the style and injection,
 * restores VariableHolder values from the bundle by index, then creates the DialogManager and
 * presenter. onViewCreated attaches the view with a fresh CompositeDisposable, which onDestroyView
 * disposes after detaching the presenter. willSaveVariables is called on both save and restore, so
 * it must return its holders in the same order each time. The nested CoreBuilder creates the
 * subclass through its no-argument constructor, copies the parent container id, and shows the
 * dialog unless state was already saved.
 */
package com.drarerex.frame.view.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen shown as a dialog, with the same set-up as {@link BaseFragment}.
 */
public abstract class BaseDialogFragment<V extends BaseDialogFragmentView, P extends BaseDialogFragmentPresenter<V>>
        extends DialogFragment implements BaseDialogFragmentView {

    /**
     * Prefix of bundle keys; each saved variable's key appends its index in the willSaveVariables
     * list, so the third holder uses this prefix followed by 2.
     */
    private static final String VARIABLE_KEY = "frame_variable_";

    protected final String TAG = getClass().getSimpleName();

    protected P presenter;
    protected DialogManager dialogManager;

    /**
     * Set by CoreBuilder.build before the dialog is shown; zero when the builder was never given
     * an id.
     */
    protected int parentBaseContainerId;

    private MultiStateFrameLayout multiStateLayout;
    private CompositeDisposable compositeDisposable;
    private Unbinder unbinder;

    // region [Hooks]

    @LayoutRes
    protected abstract int initLayoutId();

    protected abstract P initPresenter();

    protected abstract V initBaseView();

    protected void initDagger() {
    }

    @StyleRes
    protected int initDialogStyle() {
        // Zero passed to setStyle keeps the default theme for the chosen dialog style.
        return 0;
    }

    protected MultiStateFrameLayout initMultiStateLayout() {
        // Null means no state frame; the state methods then do nothing.
        return null;
    }

    protected List<VariableHolder> willSaveVariables() {
        // Called again on every save and restore, so returning a new list each time works as long
        // as the holders keep the same order.
        return new ArrayList<>();
    }

    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 1;
    }

    // endregion

    // region [Lifecycle]

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, initDialogStyle());
        initDagger();
        // Values are matched to holders by position; a holder with no saved value, such as one
        // whose value was not Serializable, keeps its current value.
        if (savedInstanceState != null) {
            List<VariableHolder> holders = willSaveVariables();
            for (int i = 0; i < holders.size(); i++) {
                Object value = savedInstanceState.getSerializable(VARIABLE_KEY + i);
                if (value != null) {
                    holders.get(i).getSetter().onObjectResult(value);
                }
            }
        }
        // requireActivity throws when the fragment is not attached; onCreate runs after attach, so
        // it returns the host here.
        dialogManager = new DialogManager(requireActivity());
        presenter = initPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(initLayoutId(), container, false);
        // ButterKnife binds the annotated fields to views of the inflated root; the Unbinder
        // releases them again in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        multiStateLayout = initMultiStateLayout();
        if (multiStateLayout != null) {
            // Taps on the frame's error view reach this fragment's onRetry.
            multiStateLayout.setRetryListener(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new set for each view lifetime, since a disposed CompositeDisposable disposes anything
        // added to it afterwards.
        compositeDisposable = new CompositeDisposable();
        if (presenter != null) {
            // With a null presenter the set is still created, and onDestroyView still disposes it.
            presenter.attachView(initBaseView(), compositeDisposable);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        List<VariableHolder> holders = willSaveVariables();
        for (int i = 0; i < holders.size(); i++) {
            Object value = holders.get(i).getValue();
            // Values that are not Serializable are skipped, leaving a gap at their index that
            // restore treats as absent.
            if (value instanceof Serializable) {
                outState.putSerializable(VARIABLE_KEY + i, (Serializable) value);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // isRemoving is true when the fragment is being removed, and false when only its view
            // is torn down.
            presenter.detachView(isRemoving());
        }
        if (compositeDisposable != null) {
            // Cancels every subscription added through the set handed to the presenter in
            // onViewCreated.
            compositeDisposable.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // The frame belonged to the destroyed view, so the reference is dropped; setState does
        // nothing until the next view supplies a frame.
        multiStateLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResumeOnReturn() {
    }

    // endregion

    // region [Navigation]

    public BaseActivity getBaseActivity() {
        // Returns null before attach or after detach; the cast fails if the host is not a
        // BaseActivity.
        return (BaseActivity) getActivity();
    }

    @Override
    public boolean isInsider() {
        // True when nested inside another fragment rather than placed directly by the activity.
        return getParentFragment() != null;
    }

    @Override
    public void activityBackPress() {
        // Skips the back press when the fragment is detached or the activity is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows the fragment over the container of the parent (the screen that opened this dialog),
     * so going back returns there.
     */
    public void addFragmentToParent(@IdRes int containerId, BaseFragment<?, ?> fragment) {
        // Uses the activity's manager rather than the child manager, so containerId must be a
        // container of the activity.
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        // A commit after state has been saved throws, so in that case the transaction is dropped
        // instead.
        if (!manager.isStateSaved()) {
            String tag = fragment.getClass().getSimpleName();
            // The simple class name serves as both the fragment tag and the back-stack entry name.
            manager.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commit();
        }
    }

    // endregion

    // region [States and messages]

    private void setState(int state) {
        if (multiStateLayout != null) {
            multiStateLayout.setState(state);
        }
    }

    @Override
    public void onLoadState() {
        setState(MultiStateFrameLayout.STATE_LOADING);
    }

    @Override
    public void onLoadMoreState() {
        setState(MultiStateFrameLayout.STATE_LOAD_MORE);
    }

    @Override
    public void onContentState() {
        setState(MultiStateFrameLayout.STATE_CONTENT);
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes, OnAsyncSetter<Integer> listener) {
        // Both string resources are resolved here, so the fragment must be attached when this
        // runs.
        dialogManager.showMessageDialog(getString(titleRes), getString(messageRes), listener);
    }

    public void showSnackbar(String message) {
        dialogManager.showSnackbar(message);
    }

    @Override
    public void showSnackbarError(String message) {
        dialogManager.showSnackbarError(message);
    }

    // endregion

    /**
     * Builds the dialog and shows it.
     *
     * @param <B> the builder itself
     * @param <F> the dialog it builds
     */
    public abstract static class CoreBuilder<B extends CoreBuilder, F extends BaseDialogFragment> {

        /**
         * Stays zero when parentBaseContainerId is never called.
         */
        private int parentBaseContainerId;

        protected abstract Class<F> initClass();

        public B parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            // Unchecked cast to the concrete builder type, so calls can be chained.
            return (B) this;
        }

        public F build() {
            F fragment;
            try {
                // Needs a no-argument constructor reachable by reflection; a missing or failing
                // one becomes an IllegalStateException naming the class.
                fragment = initClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + initClass().getSimpleName(), e);
            }
            ((BaseDialogFragment<?, ?>) fragment).parentBaseContainerId = parentBaseContainerId;
            return fragment;
        }

        /**
         * Shows the dialog over the activity in the foreground.
         */
        public F show() {
            // Casts the current activity to FragmentActivity, which fails if that activity is null
            // or of another type.
            return show(((FragmentActivity) new FrameActivityManager().getCurrentActivity()).getSupportFragmentManager());
        }

        public F show(FragmentManager fragmentManager) {
            F fragment = build();
            // When state is already saved, the built dialog is returned without being shown.
            if (!fragmentManager.isStateSaved()) {
                fragment.show(fragmentManager, fragment.getClass().getSimpleName());
            }
            return fragment;
        }
    }
}

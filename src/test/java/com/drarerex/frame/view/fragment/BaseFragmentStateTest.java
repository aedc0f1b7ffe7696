/*
 * Drives a BaseFragment through the states of its MultiStateFrameLayout and checks what
 * WorkerDisposableSingleObserver delivers to it. StateFragment is added to a NestActivity; it
 * takes the layout from its inflated view, hands it back from initMultiStateLayout, and records
 * snackbar messages and retry calls in fields instead of showing anything. The test sets the error
 * state, clicks the error view to reach onRetry and returns to content. It then subscribes
 * observers to a failing Single and a succeeding one, checking the message and the state that
 * reach the fragment.
 */
package com.drarerex.frame.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.activity.nest.NestActivity;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

/**
 * A fragment's states and the error route of the worker observers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentStateTest {

    /**
     * Public and static with an implicit no-argument constructor, as the fragment framework
     * requires.
     */
    public static class StateFragment extends BaseFragment<BaseFragmentView, BaseFragmentPresenterImpl<BaseFragmentView>> {

        /**
         * Package-private so the test can read the bound layout and the recorded snackbar message
         * and retry count.
         */
        MultiStateFrameLayout layout;
        String snackbarError;
        int retries;

        @Override
        protected int initLayoutId() {
            return R.layout.b;
        }

        @Override
        protected View onBindView(View rootView) {
            // The layout is stored before super.onBindView runs, so the field is already set if
            // the base class asks initMultiStateLayout while binding.
            layout = rootView.findViewById(R.id.msfl_nest);
            return super.onBindView(rootView);
        }

        @Override
        protected MultiStateFrameLayout initMultiStateLayout() {
            return layout;
        }

        @Override
        protected BaseFragmentPresenterImpl<BaseFragmentView> initPresenter() {
            return new BaseFragmentPresenterImpl<>();
        }

        @Override
        protected BaseFragmentView initBaseView() {
            return this;
        }

        @Override
        public void showSnackbarError(String message) {
            // Records the message instead of showing a snackbar, so the test can read it back with
            // no UI.
            snackbarError = message;
        }

        @Override
        public void onRetry() {
            // Counts the calls, so one click on the error view must raise this to exactly 1.
            retries++;
        }
    }

    @Test
    public void statesAndErrorsReachTheView() {
        // Built without a Builder Intent, so this activity starts without the nest's own fragment.
        NestActivity activity = Robolectric.buildActivity(NestActivity.class).setup().get();
        StateFragment fragment = new StateFragment();
        // commitNow attaches the fragment synchronously, so its view and layout exist before the
        // state calls below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The message "failed" is passed in, but only the visible state and the retry route are
        // checked.
        fragment.onErrorState("failed");
        View error = fragment.layout.getViewForState(MultiStateFrameLayout.STATE_ERROR);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(MultiStateFrameLayout.STATE_ERROR, fragment.getViewState());
        // The click on the error view must reach onRetry through the base fragment's wiring.
        error.performClick();
        assertEquals(1, fragment.retries);

        fragment.onContentState();
        // Returning to content must hide the error view completely (GONE), not merely leave it
        // invisible.
        assertEquals(View.GONE, error.getVisibility());

        // Single.error with no scheduler emits on subscribe, so the message is already recorded by
        // the assertion on the next line.
        Single.<String>error(new OnPurposeException("wrong code"))
                .subscribe(new WorkerDisposableSingleObserver<String>(fragment, true));
        assertEquals("wrong code", fragment.snackbarError);

        // A successful emission must leave the fragment in the content state.
        Single.just("ok").subscribe(new WorkerDisposableSingleObserver<String>(fragment, true));
        assertTrue(fragment.getViewState() == MultiStateFrameLayout.STATE_CONTENT);
    }
}

/*
 * Hosts one fragment inside a multi-state frame layout and lets a caller open the activity with
 * that fragment already chosen. When initClass runs, the Builder registers itself on the shared
 * event bus, and it tags the launch intent with its own random id. Once the started activity's
 * presenter attaches, the presenter posts a ready event. The builder whose id matches the intent
 * then unregisters and hands its fragment to showFragment. showFragment records the fragment's
 * simple class name as a tag, which onBackPressed uses to let the fragment handle back first; that
 * tag and savedFlag are saved and restored with the activity's other variables.
 */
package com.drarerex.frame.view.activity.nest;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.drarerex.frame.R;
import com.drarerex.frame.R2;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.model.event.NestActivityReadyEvent;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.FragmentHelper;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.activity.toolbar.BaseToolbarActivity;
import com.drarerex.frame.view.base.BasePresenterImpl;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.UUID;

/**
 * Extend this class for nest all of activities,
 * used for base activities by nest a fragment in activity.
 */
public class NestActivity
        extends BaseToolbarActivity<NestActivityView, NestActivityPresenter>
        implements NestActivityView {

    /**
     * Bound from R2.id.msfl_nest; it serves as the fragment container used by showFragment and
     * also as the layout returned for multi-state handling.
     */
    @BindView(R2.id.msfl_nest)
    protected MultiStateFrameLayout msflNest;

    /**
     * Null until showFragment runs; it is restored through willSaveVariables so that back handling
     * still finds the fragment after the activity is recreated.
     */
    private String fragmentTag;
    private boolean savedFlag;

    @Override
    protected NestActivityPresenter initPresenter() {
        return new NestActivityPresenterImpl();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.b;
    }

    @Override
    public void onBackPressed() {

        // If nothing is found under the tag, including before any fragment is shown, the null
        // result fails instanceof and back goes straight to the default handling.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if(currentFragment instanceof BaseFragment) {
            // A true result means the fragment consumed back, so the default activity handling
            // must not run as well.
            if (FragmentHelper.handleBackPressed((BaseFragment) currentFragment))
                return;
        }

        super.onBackPressed();
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return msflNest;
    }

    @Override
    protected List<VariableHolder> willSaveVariables() {
        // The base list is extended, not replaced, so variables saved by parent classes are kept
        // and these two holders come after them.
        List<VariableHolder> variableHolders = super.willSaveVariables();

        // Each holder pairs the current value with a setter that writes the restored value back
        // into the field.
        variableHolders.add(new VariableHolder(savedFlag, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                savedFlag = (boolean) result;
            }
        }));

        variableHolders.add(new VariableHolder(fragmentTag, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                fragmentTag = (String) result;
            }
        }));

        return variableHolders;
    }

    @Override
    protected NestActivityView initBaseView() {
        return this;
    }

    /**
     * Shows the fragment in the nest, under the tag onBackPressed looks it up by.
     */
    protected void showFragment(BaseFragment<?, ?> fragment) {
        // For example, a ProfileFragment instance gets the tag "ProfileFragment"; two fragments of
        // the same class would share one tag.
        fragmentTag = fragment.getClass().getSimpleName();
        replaceFragment(R.id.msfl_nest, fragment);
    }

    public static class Builder extends BaseActivity.CoreBuilder<Builder, NestActivity> {

        /**
         * Intent extra key under which builderId travels to the started activity.
         */
        private static final String BUILDER_KEY = "frame_nest_builder";

        protected final String className = Builder.class.getSimpleName();

        /**
         * Put on the intent, so the builder knows the activity it started from any other one.
         */
        private final String builderId = UUID.randomUUID().toString();

        /**
         * Must be set through setFragment before the activity becomes ready, since showFragment
         * reads its class.
         */
        private BaseFragment<?, ?> fragment;

        private EventBusManager eventBusManager;

        public Builder setFragment(BaseFragment<?, ?> fragment) {

            this.fragment = fragment;

            return this;
        }

        /**
         * The started activity is ready: it gets the fragment, and this builder leaves the bus.
         * Another NestActivity that becomes ready meanwhile is left alone.
         */
        @Subscribe
        public void onNestActivityReady(NestActivityReadyEvent event) {
            // The posted view is cast to NestActivity to reach its launch intent, so the event
            // must come from a NestActivity.
            Intent started = ((NestActivity) event.getNestActivityView()).getIntent();
            if (!builderId.equals(started.getStringExtra(BUILDER_KEY))) {
                return;
            }
            // Unregistering before showing the fragment means later ready events no longer reach
            // this builder.
            eventBusManager.unregister(this);
            ((NestActivity) event.getNestActivityView()).showFragment(fragment);
        }

        @Override
        protected Intent addExtras(Intent intent) {
            // The id is added on top of the base extras; onNestActivityReady compares the started
            // intent against it.
            return super.addExtras(intent).putExtra(BUILDER_KEY, builderId);
        }

        @Override
        protected Class<NestActivity> initClass() {

            // Registration happens as the target class is chosen, so the builder listens from that
            // point on.
            this.eventBusManager = BasePresenterImpl.getEventBusManager();

            this.eventBusManager.register(this);

            return NestActivity.class;
        }

    }

}

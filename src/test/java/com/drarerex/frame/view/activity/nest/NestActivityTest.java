/*
 * Checks that NestActivity shows the fragment handed to its Builder. The Builder turns a fragment
 * instance into an Intent, Robolectric starts the activity from that Intent, and once the main
 * looper is idled the test finds the fragment in the activity's fragment manager, tagged with its
 * class's simple name. The second test builds two Intents and starts their activities in reverse
 * order, so it would fail if either activity showed the other builder's fragment.
 */
package com.drarerex.frame.view.activity.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;
import com.drarerex.frame.view.fragment.BaseFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The nest job: a fragment given to the builder is shown in the started NestActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NestActivityTest {

    /**
     * A minimal BaseFragment with no resources of its own. It is public and static with an
     * implicit no-argument constructor, which the fragment framework needs to create fragment
     * classes.
     */
    public static class ShownFragment extends BaseFragment<BaseFragmentView, BaseFragmentPresenterImpl<BaseFragmentView>> {

        @Override
        protected int initLayoutId() {
            // A platform layout, so the test needs no layout from the app or library.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected BaseFragmentPresenterImpl<BaseFragmentView> initPresenter() {
            // A plain presenter; the test only needs the fragment attached and shown.
            return new BaseFragmentPresenterImpl<>();
        }

        @Override
        protected BaseFragmentView initBaseView() {
            // Returning this compiles only because BaseFragment is itself a BaseFragmentView, so
            // the fragment acts as its own view for the presenter.
            return this;
        }
    }

    @Test
    public void builderFragmentIsShownInTheNest() {
        ShownFragment fragment = new ShownFragment();
        // The instance itself goes to the Builder, so the checks below compare by identity rather
        // than by class.
        Intent intent = new NestActivity.Builder().setFragment(fragment).build(RuntimeEnvironment.getApplication());

        // setup() drives the activity through create, start and resume before the test reads it.
        NestActivity activity = Robolectric.buildActivity(NestActivity.class, intent).setup().get();
        // Runs work posted to the main looper, such as a pending fragment transaction, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.msflNest);
        // The tag the fragment is looked up by is the simple class name, here "ShownFragment".
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentByTag(ShownFragment.class.getSimpleName()));
        // The fragment's root view must sit directly inside msflNest, not merely somewhere in the
        // window.
        assertEquals(activity.msflNest, fragment.getView().getParent());
        // The action bar title must read "NestActivity".
        assertEquals("NestActivity", activity.getSupportActionBar().getTitle().toString());
    }

    /** Two nests started at once: each shows its own builder's fragment, whichever is ready first. */
    @Test
    public void eachBuilderFillsTheNestItStarted() {
        // Both fragments share one class and therefore one tag, so only the instance can tell them
        // apart.
        ShownFragment first = new ShownFragment();
        ShownFragment second = new ShownFragment();
        Intent firstIntent = new NestActivity.Builder().setFragment(first).build(RuntimeEnvironment.getApplication());
        Intent secondIntent = new NestActivity.Builder().setFragment(second).build(RuntimeEnvironment.getApplication());

        // The second activity is started first, so each activity must get its own builder's
        // fragment whatever the start order.
        NestActivity secondActivity = Robolectric.buildActivity(NestActivity.class, secondIntent).setup().get();
        NestActivity firstActivity = Robolectric.buildActivity(NestActivity.class, firstIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String tag = ShownFragment.class.getSimpleName();
        assertEquals(second, secondActivity.getSupportFragmentManager().findFragmentByTag(tag));
        assertEquals(first, firstActivity.getSupportFragmentManager().findFragmentByTag(tag));
    }
}

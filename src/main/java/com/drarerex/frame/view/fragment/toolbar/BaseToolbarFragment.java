/*
 * Gives fragments a toolbar configured from overridable hooks. onBindView looks up the toolbar
 * after the base binding, and postCreateView then passes it to bindToolbar. bindToolbar applies
 * title, subtitle, logo, menu and navigation icon, treating -1 from a resource hook as none. Menu
 * clicks arrive at onMenuItemClick, and navigation clicks reach onNavigationClick through a stored
 * listener; subclasses override these to react. A layout without the toolbar id leaves the field
 * null, and every toolbar step then does nothing.
 */
package com.drarerex.frame.view.fragment.toolbar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragment;

public abstract class BaseToolbarFragment<BaseToolbarFragmentViewT extends BaseToolbarFragmentView, BaseToolbarFragmentPresenterT extends BaseToolbarFragmentPresenter<BaseToolbarFragmentViewT>>
        extends BaseFragment<BaseToolbarFragmentViewT, BaseToolbarFragmentPresenterT>
        implements BaseToolbarFragmentView, Toolbar.OnMenuItemClickListener {

    /**
     * bindToolbar and setToolbarTitle both skip their work while this is null.
     */
    protected Toolbar toolbar;

    /**
     * Held in a field so one listener instance serves every bind; it only forwards to
     * navigationClicked.
     */
    private final View.OnClickListener navigationClickListener = view -> navigationClicked(view);

    protected boolean isShowTitleEnabled() {
        return true;
    }

    /**
     * False by default, so bindToolbar clears the subtitle to an empty string and never consults
     * initToolbarSubtitle unless a subclass returns true.
     */
    protected boolean isShowSubtitleEnabled() {
        return false;
    }

    protected boolean isOverrideTintColor() {
        return false;
    }

    public void onNavigationClick() {
        Logger.log(TAG, "onNavigationClick() called");
    }

    /**
     * Called by bindToolbar right after the menu is inflated. With tinting on, each item icon gets
     * R.color.p with SRC_ATOP, which keeps the icon's shape and replaces its colours.
     */
    public void onCreateOptionsFragmentMenu(Menu menu) {
        if (isOverrideTintColor()) {
            int menuSize = menu.size();

            for (int i = 0; i < menuSize; i++) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();

                if (drawable != null) {
                    drawable.setColorFilter(ResourceHelper.getColor(R.color.p), PorterDuff.Mode.SRC_ATOP);
                }

                item.setIcon(drawable);
            }
        }
    }

    /**
     * For override on extend classes.
     * The method override if the extend classes want to change the default Toolbar Widget.
     *
     * @return instance of {@link Toolbar} widget.
     */
    protected Toolbar initToolbar(View view) {
        // Returns null if the view has no R.id.t child, which turns off all toolbar setup.
        return view.findViewById(R.id.t);
    }

    /**
     * For override on extend classes.
     * Title shown on the toolbar; defaults to the simple name of the class.
     *
     * @return toolbar title.
     */
    protected String initToolbarTitle() {
        // For example, a fragment class named HomeFragment shows "HomeFragment" unless this is
        // overridden.
        return this.getClass().getSimpleName();
    }

    protected String initToolbarSubtitle() {
        return "";
    }

    /**
     * For override in extends classes to initiate toolbar menu resource.
     *
     * @return resource ID for toolbar menu defined in xml, or -1 for no menu.
     */
    @MenuRes
    protected int initToolbarMenuResId() {
        return -1;
    }

    @DrawableRes
    protected int initToolbarLogoRes() {
        return -1;
    }

    /**
     * Callback for returning {@link DrawableRes} of Navigation Icon.
     * <p>
     * When -1 is returned, no navigation icon is set.
     *
     * @return value of Drawable resource
     */
    @DrawableRes
    protected int initNavigationIconRes() {
        return -1;
    }

    protected void setToolbarTitle(@StringRes int resId) {
        setToolbarTitle(ResourceHelper.getString(resId));
    }

    protected void setToolbarTitle(String toolbarTitle) {
        if (toolbar != null) {
            toolbar.setTitle(toolbarTitle);
        }
    }

    private void navigationClicked(View view) {
        onNavigationClick();
    }

    private void bindToolbar(Toolbar toolbar) {
        if (toolbar != null) {

            // Disabling the title writes an empty string rather than skipping the step, so a title
            // set in the layout is cleared too.
            if (isShowTitleEnabled()) {
                String toolbarTitle = initToolbarTitle();

                // An enabled title that fails isNotEmpty leaves whatever title the toolbar already
                // had.
                if (TextUtilsFrame.isNotEmpty(toolbarTitle)) {
                    toolbar.setTitle(toolbarTitle);
                }
            } else {
                toolbar.setTitle("");
            }

            if (isShowSubtitleEnabled()) {
                String subtitle = initToolbarSubtitle();

                if (TextUtilsFrame.isNotEmpty(subtitle)) {
                    toolbar.setSubtitle(subtitle);
                }
            } else {
                toolbar.setSubtitle("");
            }

            @DrawableRes int logoRes = initToolbarLogoRes();
            @MenuRes int menuRes = initToolbarMenuResId();
            @DrawableRes int navigationIconRes = initNavigationIconRes();

            // Each -1 from a hook leaves that part of the toolbar untouched.
            if (logoRes != -1)
                toolbar.setLogo(logoRes);

            if (menuRes != -1) {
                toolbar.inflateMenu(menuRes);
                onCreateOptionsFragmentMenu(toolbar.getMenu());
                // Registered only when a menu exists; the default onMenuItemClick returns false,
                // reporting clicks as not handled.
                toolbar.setOnMenuItemClickListener(this);
            }

            if (navigationIconRes != -1) {
                toolbar.setNavigationIcon(navigationIconRes);
                // The navigation listener is attached only together with an icon, so without an
                // icon onNavigationClick is never reached from here.
                toolbar.setNavigationOnClickListener(navigationClickListener);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Subclasses override this and return true for items they handle.
        return false;
    }

    @Override
    protected View onBindView(View rootView) {
        // The base class binds first, and the toolbar lookup then runs on the root view it
        // returns.
        rootView = super.onBindView(rootView);

        toolbar = initToolbar(rootView);

        return rootView;
    }

    @Override
    protected View postCreateView(View rootView) {
        rootView = super.postCreateView(rootView);

        // Runs after the base post-creation step, using the toolbar found in onBindView.
        bindToolbar(toolbar);

        return rootView;
    }
}

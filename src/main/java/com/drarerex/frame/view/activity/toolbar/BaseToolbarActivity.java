package com.drarerex.frame.view.activity.toolbar;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.view.activity.BaseActivity;

/**
 * Extend this class for activity that used toolbar
 *
 * @param <BaseViewType>        View type that extend {@link BaseToolbarActivityView} interface.
 * @param <BasePresenterType>   Presenter that extend {@link BaseToolbarActivityPresenter}
 */
public abstract class BaseToolbarActivity<BaseViewType extends BaseToolbarActivityView, BasePresenterType extends BaseToolbarActivityPresenter<BaseViewType>>
        extends BaseActivity<BaseViewType, BasePresenterType> implements BaseToolbarActivityView {

    protected Toolbar toolbar;

    /**
     * For override on extend classes.
     * Disable this flag if the extend classes want to manage the "Home as up" button in their own.
     *
     * @return Flag to show "HomeAsUp" button.
     */
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * For override on extend classes.
     * Disable this flag if the extend classes want to manage the title display in their toolbar.
     *
     * @return Flag to show toolbar title.
     */
    protected boolean isShowTitleEnabled() {
        return true;
    }

    /**
     * Used when you need to override the menu icons tint color with the toolbar icon color.
     *
     * @return flag for override tint color.
     */
    protected boolean isOverrideTintColor() {
        return false;
    }

    /**
     * Should override on extend classes if the extend classes want to change the default behaviour of "Home as up" button.
     */
    public void onHomeButtonClicked() {
    }

    /**
     * Title and subtitle are written to the toolbar before it becomes the support action bar. An
     * empty or null value leaves whatever the toolbar already shows.
     */
    private void initActionBar(Toolbar toolbar) {

        // A layout without the toolbar view yields null here, and all action bar setup is skipped.
        if (toolbar != null) {

            String toolbarTitle = initToolbarTitle();
            String toolbarSubtitle = initToolbarSubtitle();

            if (!TextUtils.isEmpty(toolbarTitle)) {
                toolbar.setTitle(toolbarTitle);
            }

            if (!TextUtils.isEmpty(toolbarSubtitle)) {
                toolbar.setSubtitle(toolbarSubtitle);
            }

            // Must come before getSupportActionBar, which only then wraps this toolbar.
            this.setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            @DrawableRes int homeAsUpIndicator = initNavigationIconRes();

            if (actionBar != null) {

                // With isShowTitleEnabled false, the title is hidden even if it was set above.
                actionBar.setDisplayShowTitleEnabled(isShowTitleEnabled());
                actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());

                // -1 is the sentinel for keeping the default up indicator.
                if (homeAsUpIndicator != -1)
                    actionBar.setHomeAsUpIndicator(homeAsUpIndicator);
            }
        }

    }

    /**
     * For override on extend classes.
     * The method override if the extend classes want to change the default Toolbar Widget.
     *
     * @return instance of {@link Toolbar} widget.
     */
    protected Toolbar initToolbar() {
        // Returns null when the layout has no R.id.t.
        return findViewById(R.id.t);
    }

    /**
     * For override on extend classes.
     * Title shown on the toolbar; defaults to the simple name of the class.
     *
     * @return toolbar title.
     */
    protected String initToolbarTitle() {
        // NestActivity gets "NestActivity". An anonymous subclass gets "", which initActionBar
        // then skips.
        return this.getClass().getSimpleName();
    }

    /**
     * For override on extend classes.
     *
     * @return subtitle of {@link Toolbar}.
     */
    protected String initToolbarSubtitle() {
        return null;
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

    /**
     * Callback for returning {@link DrawableRes} of Navigation Icon.
     * <p>
     * When -1 is returned, the default "Home as up" indicator is kept.
     *
     * @return value of Drawable resource
     */
    @DrawableRes
    protected int initNavigationIconRes() {
        return -1;
    }

    /**
     * Used to set title dinamically into toolbar
     *
     * @param resId title of toolbar
     */
    protected void setToolbarTitle(@StringRes int resId) {
        setToolbarTitle(ResourceHelper.getString(resId));
    }

    /**
     * Used to set title dinamically into toolbar
     *
     * @param toolbarTitle title of toolbar
     */
    protected void setToolbarTitle(String toolbarTitle) {
        // Before onBindView assigns toolbar, this call is silently ignored.
        if (toolbar != null) {
            toolbar.setTitle(toolbarTitle);
        }
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onBindView having assigned toolbar. If it is still null, no action bar is
        // configured.
        initActionBar(toolbar);
    }

    @Override
    protected void onBindView() {
        super.onBindView();

        /* Initialize toolbar */
        toolbar = initToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuId = initToolbarMenuResId();

        // -1 means no menu of this class's own, so the superclass decides.
        if (menuId != -1) {

            MenuInflater menuInflater = getMenuInflater();

            menuInflater.inflate(menuId, menu);

            // SRC_ATOP recolours each icon with R.color.f while keeping the icon's own alpha
            // shape.
            if (isOverrideTintColor()) {
                int menuSize = menu.size();

                for (int i = 0; i < menuSize; i++) {
                    MenuItem item = menu.getItem(i);
                    Drawable drawable = item.getIcon();

                    if (drawable != null) {
                        drawable.setColorFilter(ResourceHelper.getColor(R.color.f), PorterDuff.Mode.SRC_ATOP);
                    }

                    item.setIcon(drawable);
                }
            }

            // true makes the inflated menu visible.
            return true;

        } else
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The hook does not consume the event; super.onOptionsItemSelected still runs and decides
        // the return value.
        if (item.getItemId() == android.R.id.home) {
            onHomeButtonClicked();
        }

        return super.onOptionsItemSelected(item);
    }
}

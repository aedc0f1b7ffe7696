/*
 * A toolbar page showing the signed-in user's name and links to profile, account, connection and
 * settings pages. initDagger builds a MeSubComponent from the home controller component, and the
 * account, add-account and settings pages all receive it. Each link except edit profile adds its
 * page in parentBaseContainerId on top of this one.
 */
package com.zalviren.carbon.view.home.pages.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddFragment;
import com.zalviren.carbon.view.home.pages.me.account.updateaccount.AccountUpdateFragment;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsFragment;
import com.zalviren.carbon.view.welcome.info.UserInfoFragment;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;
import com.drarerex.frame.view.fragment.toolbar.SimpleToolbarFragment;

public class MeFragment extends SimpleToolbarFragment<BaseToolbarFragmentView, BaseToolbarFragmentPresenter<BaseToolbarFragmentView>> {

    /**
     * Built in initDagger and handed to each child page that needs it, so those pages share one
     * instance.
     */
    private MeSubComponent meSubComponent;

    @Override
    protected void initDagger() {
        super.initDagger();
        // Each run of initDagger builds a new subcomponent from the home controller component.
        meSubComponent = HomeActivity.getHomeControllerComponent().createMeSubComponent(new MeModule());
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.home_page_me);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs first, then the name is read from the session user.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text_full_name)).setText(SessionManager.getCurrentUser().getFullName());
        // In place of this page, so coming back rebuilds it with the saved name.
        view.findViewById(R.id.text_me_edit_profile).setOnClickListener(v ->
                replaceFragmentInParent(parentBaseContainerId, new UserInfoFragment.Builder().build()));
        view.findViewById(R.id.text_me_accounts).setOnClickListener(v ->
                open(new AccountUpdateFragment.Builder().meSubComponent(meSubComponent).build()));
        view.findViewById(R.id.text_me_add_account).setOnClickListener(v ->
                open(new AccountAddFragment.Builder().meSubComponent(meSubComponent).build()));
        // The three connection links open the same page type and differ only in the type constant.
        view.findViewById(R.id.text_me_connections).setOnClickListener(v -> openConnections(ConnectionListToolbarFragment.TYPE_ACCEPTED));
        view.findViewById(R.id.text_me_incoming).setOnClickListener(v -> openConnections(ConnectionListToolbarFragment.TYPE_INCOMING));
        view.findViewById(R.id.text_me_outgoing).setOnClickListener(v -> openConnections(ConnectionListToolbarFragment.TYPE_OUTGOING));
        view.findViewById(R.id.text_me_settings).setOnClickListener(v ->
                open(new SettingsFragment.Builder().meSubComponent(meSubComponent).build()));
    }

    /**
     * The container id is passed on as well, so the connection list receives the same container
     * this page uses.
     */
    private void openConnections(int type) {
        open(new ConnectionListToolbarFragment.Builder().type(type).parentBaseContainerId(parentBaseContainerId).build());
    }

    private void open(BaseFragment<?, ?> fragment) {
        // Adds the page on top in the parent container; only edit profile replaces this page.
        addFragmentToParent(parentBaseContainerId, fragment);
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, MeFragment> {

        @Override
        protected Class<MeFragment> initClass() {
            return MeFragment.class;
        }
    }
}

/*
 * Lists the account types a user can add and walks each tapped type to an added account. A tap on
 * Facebook, YouTube, LinkedIn or Twitter first opens a chooser whose buttons each pick a more
 * specific type id. Every other type opens a text-input dialog straight away. Submitted text is
 * checked and converted by AccountHelper and then passed to the presenter. Invalid text shows a
 * toast and reopens the dialog with the text still filled in. The presenter is injected through a
 * MeSubComponent, which is either handed in by the Builder or created on first use from
 * HomeActivity's component.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.account.AccountModule;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.adapter.AccountAddAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.ItemClickDelegate;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.widget.dialog.AlertDialogFragment;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

/**
 * List screen of addable Account items, typed on its RecyclerView, adapter, view and presenter; it
 * acts as its own AccountAddView through initBaseView and getSelf.
 */
public class AccountAddFragment extends BaseListFragment<Account, RecyclerView, AccountAddAdapter, AccountAddView, AccountAddPresenter> implements AccountAddView {

    /**
     * Filled by inject() in initDagger; initPresenter returns this field, so it stays null if
     * injection has not run first.
     */
    @Inject
    protected AccountAddPresenter presenter;

    @BindView(R.id.recyclerList)
    protected RecyclerView recyclerList;

    @BindView(R.id.multiStateLayout)
    protected MultiStateFrameLayout multiStateFrameLayout;

    /**
     * Set by the Builder before the fragment is shown, or created lazily in getMeSubComponent when
     * the Builder left it null.
     */
    protected MeSubComponent meSubComponent;

    public AccountAddFragment() {
    }

    @Override
    protected void initDagger() {
        // Lets the base class do its own setup before this fragment's fields are injected.
        super.initDagger();
        // Derives the account subcomponent from the Me subcomponent with a fresh AccountModule,
        // which fills the presenter field.
        getMeSubComponent().createAccountSubComponent(new AccountModule()).inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_account_list;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerList;
    }

    @Override
    protected AccountAddPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected AccountAddAdapter initRecyclerAdapter() {
        // The adapter gets one listener that routes each tapped Account by its type id.
        return new AccountAddAdapter(new BaseRecyclerAdapter.ItemClickListener<Account>() {
            @Override
            public void onItemClicked(Account item) {
                Logger.log(TAG, "onItemClicked() delete called with: item = [" + item + "]");
                // The type id alone picks the flow; nothing else on the item is read.
                int typeId = item.getTypeId();
                // Facebook (1), YouTube (16), LinkedIn (7) and Twitter (2) first offer a choice of handle kind
                if (typeId == 1) {
                    dialogManager.showDialogFragment(getFacebookDialog());
                } else if (typeId == 16) {
                    dialogManager.showDialogFragment(getYoutubeDialog());
                } else if (typeId == 7) {
                    dialogManager.showDialogFragment(getLinkedInDialog());
                } else if (typeId == 2) {
                    dialogManager.showDialogFragment(getTwitterDialog());
                } else {
                    // Types with no chooser go straight to the input dialog with an empty field.
                    checkAlertDialog(typeId);
                }
            }

            @Override
            public void onItemClicked(int position) {
                // Position clicks are handed to ItemClickDelegate along with this listener.
                ItemClickDelegate.onItemClicked(this, position);
            }
        });
    }

    private void checkAlertDialog(int typeId) {
        // A first-time open has nothing to prefill, so the text is an empty string.
        checkAlertDialog(typeId, "");
    }

    /**
     * Builds the input dialog for one type id. The title is shared by all types, while the message
     * and hint depend on the type. The input argument refills the field, so a rejected entry can
     * be edited instead of typed again.
     */
    private void checkAlertDialog(int typeId, String input) {
        // account type 8 gets input type 3, all others the default
        AlertDialogBuilder dialog = new AlertDialogBuilder().setTitle(AccountHelper.getDialogTitle())
                .setMessage(AccountHelper.getDialogMessage(typeId))
                .setCancelable(true)
                .setInputEnabled(true).setHint(AccountHelper.getDialogHint(typeId)).setText(input).setShowKeyboard(true)
                .setInputType(typeId == 8 ? 3 : -1)
                .setOnInputListener(new AccountInputListener(this, typeId))
                .setOnCancelListener((di, which) -> Logger.log(TAG, "onClick() called with: dialog = [" + di + "], which = [" + which + "]"));

        dialogManager.showDialog(dialog);
    }

    /**
     * Handles text submitted for a type id. It hides the keyboard, then checks and converts the
     * text with the same type id.
     */
    public void onInputPosted(int typeId, String input) {
        Logger.log(TAG, "OnEditTextInputPost() called with: input = [" + input + "]");
        KeyboardUtils.hideKeyboard(getBaseActivity());
        // On a failed check the toast is shown and the dialog reopens with the same text. The loop
        // repeats until the text passes or the user cancels.
        if (AccountHelper.isRealDetailValid(input, typeId)) {
            // The presenter gets the converted detail from AccountHelper, not the raw text.
            String realDetail = AccountHelper.getRealDetail(input, typeId);
            presenter.addAccount(typeId, realDetail);
        } else {
            showToast(R.string.account_add_error);
            checkAlertDialog(typeId, input);
        }
    }

    /**
     * Dialog to choose the kind of Facebook handle to add: user, page, group or events.
     */
    private AlertDialogFragment.Builder getFacebookDialog() {
        // The four choice buttons open the input dialog with type ids 1, 25, 26 and 27. Cancel
        // only logs.
        return new AlertDialogFragment.Builder()
                .setTitle(ResourceHelper.getString(R.string.account_add_new_handle))
                .setTitleColor(R.color.color_accent)
                .setMessage(ResourceHelper.getString(R.string.account_dialog_message))
                .setCancelable(true)
                .newButton(R.string.account_add_facebook_user)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(1)).add()
                .newButton(R.string.account_add_facebook_page)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(25)).add()
                .newButton(R.string.account_add_facebook_groups)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(26)).add()
                .newButton(R.string.account_add_facebook_events)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(27)).add()
                .newButton(R.string.cancel)
                .setTextColor(R.color.dark_gray)
                .setOnClickListener(view -> Logger.log(TAG, "onClick() cancel called with: v = [" + view + "]")).add();
    }

    /**
     * Dialog to choose the kind of YouTube handle to add: page, channel or custom channel.
     */
    private AlertDialogFragment.Builder getYoutubeDialog() {
        // Choices map to type ids 16, 18 and 28; the first button reuses the id of the tapped
        // YouTube item. Cancel only logs.
        return new AlertDialogFragment.Builder()
                .setTitle(ResourceHelper.getString(R.string.account_add_new_handle))
                .setTitleColor(R.color.color_accent)
                .setMessage(ResourceHelper.getString(R.string.account_dialog_message))
                .setCancelable(true)
                .newButton(R.string.account_add_youtube_page)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(16)).add()
                .newButton(R.string.account_add_youtube_channel)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(18)).add()
                .newButton(R.string.account_add_youtube_channel_custom)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(28)).add()
                .newButton(R.string.cancel)
                .setTextColor(R.color.dark_gray)
                .setOnClickListener(view -> Logger.log(TAG, "onClick() cancel called with: v = [" + view + "]")).add();
    }

    /**
     * Dialog to choose the kind of Twitter handle to add: account or hashtag.
     */
    private AlertDialogFragment.Builder getTwitterDialog() {
        // Choices map to type ids 2 and 22. Cancel only logs.
        return new AlertDialogFragment.Builder()
                .setTitle(ResourceHelper.getString(R.string.account_add_new_handle))
                .setTitleColor(R.color.color_accent)
                .setMessage(ResourceHelper.getString(R.string.account_dialog_message))
                .setCancelable(true)
                .newButton(R.string.account_add_twitter_account)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(2)).add()
                .newButton(R.string.account_add_twitter_hashtag)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(22)).add()
                .newButton(R.string.cancel)
                .setTextColor(R.color.dark_gray)
                .setOnClickListener(view -> Logger.log(TAG, "onClick() cancel called with: v = [" + view + "]")).add();
    }

    /**
     * Dialog to choose the kind of LinkedIn handle to add: user, company, group, hashtag or showcase.
     */
    private AlertDialogFragment.Builder getLinkedInDialog() {
        // Choices map to type ids 7, 15, 17, 23 and 24. Cancel only logs.
        return new AlertDialogFragment.Builder()
                .setTitle(ResourceHelper.getString(R.string.account_add_new_handle))
                .setTitleColor(R.color.color_accent)
                .setMessage(ResourceHelper.getString(R.string.account_dialog_message))
                .setCancelable(true)
                .newButton(R.string.account_add_linkedin_user)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(7)).add()
                .newButton(R.string.account_add_linkedin_company)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(15)).add()
                .newButton(R.string.account_add_linkedin_group)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(17)).add()
                .newButton(R.string.account_add_linkedin_hashtag)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(23)).add()
                .newButton(R.string.account_add_linkedin_showcase)
                .setTextColor(android.R.color.black)
                .setOnClickListener(view -> checkAlertDialog(24)).add()
                .newButton(R.string.cancel)
                .setTextColor(R.color.dark_gray)
                .setOnClickListener(view -> Logger.log(TAG, "onClick() cancel called with: v = [" + view + "]")).add();
    }


    //___ Me Sub Component
    //_________________________________

    private MeSubComponent getMeSubComponent() {
        // Created only once; later calls, including the one in initDagger, reuse the same
        // instance.
        if (meSubComponent == null)
            meSubComponent = HomeActivity.getHomeControllerComponent().createMeSubComponent(new MeModule());
        return meSubComponent;
    }

    /**
     * Used by the Builder; it has to run before initDagger to take effect.
     */
    protected void setMeSubComponent(MeSubComponent meSubComponent) {
        this.meSubComponent = meSubComponent;
    }

    @Override
    protected AccountAddView initBaseView() {
        return this;
    }

    /**
     * Returns this fragment so callers holding only the view interface can reach it.
     */
    @Override
    public synchronized BaseFragment<?, ?> getSelf() {
        return this;
    }

    /**
     * Creates the fragment through CoreBuilder and adds the optional MeSubComponent.
     */
    public static class Builder extends CoreBuilder<Builder, AccountAddFragment> {

        private MeSubComponent meSubComponent;

        @Override
        protected Class<AccountAddFragment> initClass() {
            return AccountAddFragment.class;
        }

        public Builder meSubComponent(MeSubComponent meSubComponent) {
            this.meSubComponent = meSubComponent;
            return this;
        }

        @Override
        public AccountAddFragment build() {
            // The base build creates the instance; the settings below are applied to it before it
            // is returned.
            AccountAddFragment fragment = super.build();
            // Passing null here is allowed; getMeSubComponent then creates one.
            fragment.setMeSubComponent(meSubComponent);
            // This screen is always built with its animation turned off.
            fragment.setAnimationActive(false);
            return fragment;
        }
    }
}

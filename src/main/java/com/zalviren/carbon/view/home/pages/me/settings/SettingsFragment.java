package com.zalviren.carbon.view.home.pages.me.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.settings.SettingsModule;
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper;
import com.zalviren.carbon.provider.manager.review.CarbonReviewManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.splash.SplashScreenActivity;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.builder.SpinnerAlertDialogBuilder;
import com.drarerex.frame.provider.helper.AppInfoHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.FrameReviewManager;
import com.drarerex.frame.provider.manager.LocaleManager;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.dialog.ActionItem;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SettingsFragment extends BaseToolbarFragment<SettingsView, SettingsPresenter> implements SettingsView {

    @Inject
    protected SettingsPresenter presenter;

    @Inject
    protected OpenUriProvider openUriProvider;
    @Inject
    protected CarbonTelemetryListener telemetry;
    @Inject
    protected CarbonReviewManager reviewManager;

    /**
     * Bound by its R.id constant. fragment_settings must contain a
     * MultiStateFrameLayout with this id.
     */
    @BindView(R.id.multiStateFrameLayout_settings)
    protected MultiStateFrameLayout multiStateFrameLayout;

    @BindView(R.id.text_version)
    protected TextView textVersion;
    @BindView(R.id.text_copyright)
    protected TextView textCopyright;
    @BindView(R.id.text_language_value)
    protected TextView textLanguageValue;
    @BindView(R.id.text_feedback)
    protected TextView textFeedback;
    @BindView(R.id.text_rate_us)
    protected TextView textRateUs;

    protected MeSubComponent meSubComponent;

    /**
     * Reuses a component set by the Builder. If there is none, it creates one from HomeActivity's
     * home controller component on the first call and caches it.
     */
    private MeSubComponent getMeSubComponent() {
        if (meSubComponent == null)
            meSubComponent = HomeActivity.getHomeControllerComponent().createMeSubComponent(
                    new MeModule());
        return meSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // Fills presenter, openUriProvider, telemetry and reviewManager. initPresenter returns the
        // presenter field, so it is null before this runs.
        getMeSubComponent().createSettingsSubComponent(new SettingsModule()).inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected SettingsPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected SettingsView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.settings_title);
    }

    @Override
    protected View postCreateView(View fragmentView) {
        View view = super.postCreateView(fragmentView);
        textVersion.setText(ResourceHelper.getFormattedString(R.string.settings_version, AppInfoHelper.getVersionName()));
        textCopyright.setText(ResourceHelper.getFormattedString(R.string.settings_copyright,
                DateHelper.formatDate(DateHelper.getCurrentDate(),"yyyy")));
        // White-label builds get no rate-us row; GONE removes it from the layout rather than
        // leaving an empty gap.
        if(CarbonAppInfoHelper.isWhiteLabel()) {
            textRateUs.setVisibility(View.GONE);
        }
        // Set language text
        textLanguageValue.setText(LocaleManager.getLanguageName(LocaleManager.getLanguageKey(getBaseActivity())));

        return view;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // The navigation icon, the back arrow from initNavigationIconRes, acts as a back press
        // once the base handling has run.
        activityBackPress();
    }

    @OnClick(R.id.text_delete_account)
    protected void onDeleteAccountClick() {
        Logger.debug(TAG, "onDeleteAccountClick() called");
        // Nothing is deleted here: only the positive button reaches presenter.checkDelete, and the
        // neutral button just logs.
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.settings_confirm_your_action)
                .setMessage(R.string.settings_sure_text_account_delete)
                .setPositiveText(R.string.confirm)
                .setPositiveListener((dialog, which) -> {
                    Logger.debug(TAG, "onClick() positive called with: dialog = [" + dialog + "], which = [" + which + "]");
                    presenter.checkDelete();
                })
                .setNeutralListener((dialog, which) -> {
                    Logger.debug(TAG, "onClick() neutral called with: dialog = [" + dialog + "], which = [" + which + "]");
                }));
    }

    @OnClick(R.id.text_legal)
    protected void onLegalClick() {
        Logger.debug(TAG, "onLegalClick() called");
        // The legal and powered-by links use the injected openUriProvider's openUrl. The
        // acknowledgements link uses the static openUri with the hosting activity.
        openUriProvider.openUrl(ResourceHelper.getString(R.string.privacy_policy_url));
    }

    @OnClick(R.id.text_acknowledgements)
    protected void onAcknowledgementsClick() {
        Logger.debug(TAG, "onAcknowledgementsClick() called");
        OpenUriProvider.openUri(getBaseActivity(), ResourceHelper.getString(R.string.acknowledgements_url));
    }

    @OnClick(R.id.text_powered_by_socio)
    protected void onPoweredBySocioClick() {
        Logger.debug(TAG, "onPoweredBySocioClick() called");
        openUriProvider.openUrl(ResourceHelper.getString(R.string.socio_web_home_url));
    }

    @OnClick(R.id.text_log_out)
    protected void onLogOutClick() {
        Logger.debug(TAG, "onLogOutClick() called");
        // Logout is handed to the presenter straight away, with no confirmation dialog.
        presenter.logout();
    }

    @OnClick(R.id.text_rate_us)
    protected void onRateUsClick() {
        Logger.debug(TAG, "onRateUsClick() called");
        // A boolean resource picks the path. When is_review_prompt_active is true, the in-app
        // prompt is shown and its two callbacks report to the presenter: positive sends
        // sendAppReview(true, "") with empty feedback, and negative sends sendAppReview(false,
        // feedback) with the string the prompt returns. When it is false, the Play Store listing
        // opens directly and nothing goes to the presenter.
        if(ResourceHelper.getBoolean(R.bool.is_review_prompt_active)) {
            reviewManager.showAppReviewPrompt(dialogManager, new OnAsyncSetter() {
                @Override
                public void onVoid() {
                    Logger.debug(TAG, "onVoid() onPositive called");
                    presenter.sendAppReview(true, "");
                }
            }, new OnAsyncSetter() {
                @Override
                public void onStringResult(String feedback) {
                    Logger.debug(TAG, "onStringResult() called onNegative with: feedback = [" + feedback + "]");
                    presenter.sendAppReview(false, feedback);
                }
            });
        } else {
            FrameReviewManager.openGooglePlayStore();
        }
    }

    @OnClick(R.id.text_feedback)
    protected synchronized void onFeedbackClick() {
        Logger.debug(TAG, "onFeedbackClick() called");
        dialogManager.showReportDialog();
    }

    @OnClick(R.id.frame_language)
    protected void onFrameLanguageClick() {
        Logger.debug(TAG, "onFrameLanguageClick() called");

        // The picker opens on the current language's index. The chosen key is held in a
        // one-element array because the anonymous listeners may only capture effectively final
        // locals, yet they must overwrite the choice.
        String currentLanguageKey = LocaleManager.getLanguageKey(getBaseActivity());
        int currentIndex = LocaleManager.getLanguageIndex(currentLanguageKey);
        String[] languageKeyResult = new String[] {currentLanguageKey};

        SpinnerAlertDialogBuilder builder = new SpinnerAlertDialogBuilder()
                .setTitle(R.string.settings_language)
                .setItems(ResourceHelper.getStringArray(R.array.language_name_list))
                .setItemClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug(TAG, "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                        // Each tap on a row overwrites the pending key; nothing is applied until
                        // the positive button is pressed.
                        languageKeyResult[0] = LocaleManager.getLanguageKeyAt(which);
                    }
                }).setSelectedPosition(currentIndex).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug(TAG, "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                        // Pressing positive without picking a different row leaves the array at
                        // the current key, so no confirmation appears. Example: the current key
                        // sits at index 0 and the user taps row 2; getLanguageKeyAt(2) differs
                        // from the current key, so a confirmation naming that language is shown,
                        // and only its positive button calls changeLanguage.
                        if (!currentLanguageKey.equals(languageKeyResult[0])) {
                            dialogManager.showDialog(new AlertDialogBuilder()
                                    .setTitle(R.string.settings_confirm_your_action)
                                    .setMessageText(ResourceHelper.getFormattedString(R.string.settings_sure_language_change,
                                            LocaleManager.getLanguageName(languageKeyResult[0])))
                                    .setPositiveText(R.string.confirm)
                                    .setPositiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.debug(TAG, "onClick() positive called with: dialog = [" + dialog + "], which = [" + which + "]");
                                            changeLanguage(languageKeyResult[0]);
                                        }})
                                    .setNeutralListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger.debug(TAG, "onClick() neutral called with: dialog = [" + dialog + "], which = [" + which + "]");
                                        }}));
                        }
                    }});

        dialogManager.showSpinnerDialog(builder);
    }

    private void changeLanguage(String languageKey) {
        // Waits one second on a one-shot timer delivered on the Android main thread, which lets
        // onComplete update textLanguageValue and start an activity. The steps run in order:
        // telemetry, saving the key through LocaleManager, updating the label, then goToSplash,
        // which calls finishActivity.
        final Disposable disposable = Completable
                .timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(this, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();

                        // Track language change
                        telemetry.trackLanguageChange();

                        // Save new language key and set new label
                        LocaleManager.setLanguage(getBaseActivity(), languageKey);
                        textLanguageValue.setText(LocaleManager.getLanguageName(languageKey));

                        // Go to splash screen
                        goToSplash();
                    }
                });
        // The pending timer is handed to addDisposable rather than dropped, so the base fragment
        // keeps a reference to it.
        addDisposable(disposable);
    }

    /**
     * Builder.build calls this. A non-null value makes getMeSubComponent reuse it instead of
     * creating a new one.
     */
    protected void setMeSubComponent(MeSubComponent meSubComponent) {
        this.meSubComponent = meSubComponent;
    }

    @Override
    public final void signInGooglePlus(Intent signInIntent) {
        // Hides the soft keyboard before launching the sign-in intent. Its result comes back
        // through onActivityResult with request code 9001.
        KeyboardUtils.hideKeyboard(getBaseActivity());
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is forwarded to the presenter after
        // the base handling.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Single<String> getPasswordFromUser() {
        // Nothing is shown until subscription, and each subscriber gets its own dialog. Submitting
        // the input emits the typed text as success. The neutral button fails the Single with an
        // OnPurposeException carrying a validation message. The dialog is built with
        // setCancelable(false), leaving these two paths as its way out.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                dialogManager.showDialog(new AlertDialogBuilder()
                        .setTitle(R.string.settings_confirm_your_action)
                        .setMessage(R.string.settings_sure_text_account_delete_password)
                        .setInputConfirmText(R.string.confirm)
                        .setEditTextVisible(true).setPasswordInput(true).setAutoShowKeyboard(true).setCancelable(false)
                        .setEditTextInputPostListener(new ActionItem.OnEditTextInputPostListener() {
                            @Override
                            public void OnEditTextInputPost(String inputText) {
                                Logger.debug(TAG, "OnEditTextInputPost() called");
                                emitter.onSuccess(inputText);
                            }
                        })
                        .setEditTextHint(ResourceHelper.getString(R.string.hint_password))
                        .setNeutralListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.debug(TAG, "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                                emitter.onError(new OnPurposeException(ResourceHelper.getString(R.string.settings_sure_text_account_delete_password_valid_error)));
                            }}))
                        ;
                    }});
    }

    @Override
    public void goToSplash() {
        // Launches the splash screen with clearTask(true), then finishes the hosting activity.
        // changeLanguage uses it, and it is also part of SettingsView.
        new SplashScreenActivity.Builder()
                .clearTask(true)
                .start(getBaseActivity());
        finishActivity();
    }

    /**
     * Carries an optional MeSubComponent into the fragment. Unlike AccountListFragment.Builder, it
     * leaves animation settings unchanged.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, SettingsFragment> {

        private MeSubComponent meSubComponent;

        @Override
        protected Class<SettingsFragment> initClass() {
            return SettingsFragment.class;
        }

        public Builder meSubComponent(MeSubComponent meSubComponent) {
            this.meSubComponent = meSubComponent;
            return this;
        }

        @Override
        public SettingsFragment build() {
            SettingsFragment fragment = super.build();
            fragment.setMeSubComponent(meSubComponent);
            return fragment;
        }
    }

    private static final int CHANGE_LANGUAGE_DELAY = 1000;
}

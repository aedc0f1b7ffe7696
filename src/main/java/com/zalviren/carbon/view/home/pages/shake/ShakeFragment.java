/*
 * Runs the shake screen: shaking the device, or tapping the shake image, opens a location screen
 * or refreshes one that is already showing. On creation the fragment gets the system sensor
 * service and builds a ShakeDetector. It then registers the detector for accelerometer events.
 * Registration is turned off when the view is destroyed and when a shake is handled, and turned
 * back on in onResumeOnReturn. Dagger injection goes through a subcomponent that is created once
 * per fragment from the home activity's component. The toolbar's share action formats the current
 * user's name and accounts into text to share.
 */
package com.zalviren.carbon.view.home.pages.shake;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.HomeControllerComponent;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeModule;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeSubComponent;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.widget.ShakeDetector;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.shake.location.LocationActivity;
import com.zalviren.carbon.view.home.pages.shake.location.LocationFragment;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.helper.ShareHelper;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * @description: The shaking fragment view consists of shake button
 */
public class ShakeFragment extends BaseToolbarFragment<ShakeView, ShakePresenter>
    implements ShakeView {

  /**
   * Filled in by getShakeSubComponent().inject in initDagger; initPresenter returns this field, so
   * injection has to happen before the presenter is read.
   */
  @Inject
  protected ShakePresenter presenter;
  @Inject
  protected FrameActivityManager frameActivityManager;

  /**
   * These three fields stay null when the activity has no sensor service. updateShakeHandling then
   * does nothing.
   */
  private SensorManager mSensorManager;
  private Sensor mAccelerometer;
  private ShakeDetector mShakeDetector;

  /**
   * Created lazily on the first injection and reused after that, so repeated initDagger calls
   * share one subcomponent.
   */
  private ShakeSubComponent shakeSubComponent;

  public static class Builder
      extends BaseFragment.CoreBuilder<Builder, ShakeFragment> {

    /**
     * Tells the base builder which fragment class to create.
     */
    @Override
    protected Class<ShakeFragment> initClass() {
      return ShakeFragment.class;
    }

  }

  //region Builder + Injection
  //----------------------------------------------------------------------------------------------

  private HomeControllerComponent getHomeControllerComponent() {
    // Reads a static component held by HomeActivity, so that activity must already have built it
    // when injection runs.
    return HomeActivity.getHomeControllerComponent();
  }

  @Override
  protected void initDagger() {
    // The base setup runs before this fragment's own injection.
    super.initDagger();
    // Dagger scope
    getShakeSubComponent().inject(this);
  }

  private ShakeSubComponent getShakeSubComponent() {
    if (this.shakeSubComponent == null) {
      this.shakeSubComponent = getHomeControllerComponent().createShakeSubComponent(
          new ShakeModule());
    }
    return this.shakeSubComponent;
  }

  //----------------------------------------------------------------------------------------------
  //endregion

  //region Base
  //----------------------------------------------------------------------------------------------

  @Override
  protected ShakePresenter initPresenter() {
    return this.presenter;
  }

  @Override
  protected ShakeView initBaseView() {
    return this;
  }

  @Override
  protected int initLayoutId() {
    return R.layout.fragment_shake;
  }

  @Override
  protected String initToolbarTitle() {
    return ResourceHelper.getString(R.string.shake_title);
  }

  @Override
  protected int initToolbarMenuResId() {
    return R.menu.menu_shake;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The detector is set up and registered in onCreate, before any view exists, so shakes are
    // listened for from creation onwards.
    setupShake();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Stops accelerometer events once the view is gone; onResumeOnReturn registers them again.
    updateShakeHandling(false);
  }

  @Override
  public void onResumeOnReturn() {
    super.onResumeOnReturn();

    updateShakeHandling(true);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.action_share) {
      Logger.debug(TAG, "onMenuItemClick: action_share has been clicked");
      // Any exception while building the text, including from a null user, falls into the catch
      // and shows a retry dialog.
      User user = SessionManager.getCurrentUser();
      try {
        // The share string is formatted with three arguments: the user's full name, the app name,
        // and the account lines built by getAccountShareText.
        ShareHelper.shareText(getBaseActivity(),
            ResourceHelper
                .getFormattedString(R.string.shake_share, user.getFullName(), ResourceHelper.getString(R.string.app_name),
                    getAccountShareText(user)));
      } catch (Exception e) {
        Logger.error(TAG, "onMenuItemClick: ", e);
        showErrorDialog(R.string.please_try_again);
      }

      // Returning true marks the share item as handled, so the base class never sees it.
      return true;
    }
    return super.onMenuItemClick(item);
  }

  /**
   * Builds one "title: detail" line per account, joined by newlines with no trailing newline. For
   * example, two accounts give "A: x\nB: y". Returns "" whenever ListUtils.isNotEmpty rejects the list.
   */
  private String getAccountShareText(User user) {
    StringBuilder sb = new StringBuilder("");

    // Accounts
    List<Account> accounts = user.getAccounts();
    if (ListUtils.isNotEmpty(accounts)) {
      int accountSize = accounts.size();
      for (int x = 0; x < accountSize; x++) {
        Account account = accounts.get(x);
        // The visible name and the full detail are both looked up by the account's type id.
        String title = AccountHelper.getVisibleName(account.getTypeId());
        String detail = AccountHelper.getFullDetail(account.getTypeId(), account.getDetail());
        sb.append(title).append(": ").append(detail);
        if (x != accountSize - 1) {
          sb.append("\n");
        }
      }
      return sb.toString();
    }

    return "";
  }

  //----------------------------------------------------------------------------------------------
  //endregion

  //region Shaking
  //----------------------------------------------------------------------------------------------

  private void setupShake() {
    Logger.debug(TAG, "setupShake() called");

    // ShakeDetector initialization
    mSensorManager = (SensorManager) getBaseActivity().getSystemService(
        Context.SENSOR_SERVICE);
    if (mSensorManager != null) {
      // getDefaultSensor returns null when the device has no accelerometer.
      mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mShakeDetector = new ShakeDetector();
      mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake(int count) {
          // only react while the top activity is active
          if (frameActivityManager != null) {
            Activity activity = frameActivityManager.getCurrentActivity();
            if (activity != null
                && !activity.isFinishing()
                && activity instanceof BaseActivity
                && ((BaseActivity) activity).isActive()) {
              handleShakeEvent(count);
            }
          }
        }
      });

      // The first registration happens as soon as the detector is built.
      updateShakeHandling(true);
    }
  }

  @Override
  public void updateShakeHandling(boolean enabled) {
    Logger.debug(TAG, "updateShakeHandling() called with: enabled = [" + enabled + "]");
    if (mSensorManager != null) {
      if (enabled) {
        // SENSOR_DELAY_UI requests the sensor rate meant for user-interface updates.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,
            SensorManager.SENSOR_DELAY_UI);
      } else {
        mSensorManager.unregisterListener(mShakeDetector);
      }
    }
  }

  /**
   * Synchronized on this fragment, so a sensor-driven call and a tap-driven call cannot run the
   * body at the same time.
   */
  private synchronized void handleShakeEvent(int count) {
    Logger.debug(TAG, "handleShakeEvent() called with: count = [" + count + "]");
    // Listening stops before anything else, so more shakes cannot start a second location screen
    // while this one is being handled.
    this.updateShakeHandling(false);

    // region [Check current shake screen]
    LocationActivity locationActivity = LocationActivity.getInstance();
    // If a LocationActivity instance exists, is not finishing and has an attached location
    // fragment, that fragment is put into its load-more state and asked for a new location instead
    // of opening another screen.
    if (locationActivity != null && !locationActivity.isFinishing()) {
      LocationFragment locationFragment = locationActivity.getLocationFragment();
      if (locationFragment != null) {
        if (locationFragment.isAdded()) {
          locationFragment.onLoadMoreState();
          locationFragment.updateLocationRequest(true);
          return;
        }
      }
    }
    // endregion

    // go to shake screen
    new LocationActivity.Builder().start(getBaseActivity());
  }

  //----------------------------------------------------------------------------------------------
  //endregion

  //region Click
  //----------------------------------------------------------------------------------------------

  @OnClick(R.id.image_shake)
  protected void onImageShakeClick() {
    Logger.debug(TAG, "onImageShakeClick() called");
    // A tap counts as a single shake, so it is passed as count 1.
    this.handleShakeEvent(1);
  }

  //----------------------------------------------------------------------------------------------
  //endregion

}

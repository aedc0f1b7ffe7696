/*
 * Static setters that write the shake fragment's activity manager and presenter fields directly.
 * Neither depends on the other having run.
 */
package com.zalviren.carbon.view.home.pages.shake;

import com.drarerex.frame.provider.manager.FrameActivityManager;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class ShakeFragment_MembersInjector {

  public static void injectFrameActivityManager(ShakeFragment instance, FrameActivityManager frameActivityManager) {
    instance.frameActivityManager = frameActivityManager;
  }

  public static void injectPresenter(ShakeFragment instance, ShakePresenter presenter) {
    instance.presenter = presenter;
  }
}

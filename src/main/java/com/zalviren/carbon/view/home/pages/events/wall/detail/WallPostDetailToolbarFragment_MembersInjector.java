package com.zalviren.carbon.view.home.pages.events.wall.detail;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class WallPostDetailToolbarFragment_MembersInjector {

  public static void injectPresenterWallPostDetail(WallPostDetailToolbarFragment instance, WallPostDetailPresenter presenterWallPostDetail) {
    instance.presenterWallPostDetail = presenterWallPostDetail;
  }
}

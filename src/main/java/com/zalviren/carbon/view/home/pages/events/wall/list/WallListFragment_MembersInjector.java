package com.zalviren.carbon.view.home.pages.events.wall.list;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class WallListFragment_MembersInjector {

  public static void injectPresenterWallList(WallListFragment instance, WallListPresenter presenterWallList) {
    instance.presenterWallList = presenterWallList;
  }
}

package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class LikerListFragment_MembersInjector {

  public static void injectPresenterLikerList(LikerListFragment instance, LikerListPresenter presenterLikerList) {
    instance.presenterLikerList = presenterLikerList;
  }
}

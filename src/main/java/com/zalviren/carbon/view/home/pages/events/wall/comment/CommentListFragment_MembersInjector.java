package com.zalviren.carbon.view.home.pages.events.wall.comment;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class CommentListFragment_MembersInjector {

  public static void injectPresenterCommentList(CommentListFragment instance, CommentListPresenter presenterCommentList) {
    instance.presenterCommentList = presenterCommentList;
  }
}

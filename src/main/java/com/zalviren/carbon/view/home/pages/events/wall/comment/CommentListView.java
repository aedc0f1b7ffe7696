/*
 * Extends the paginated comment list view with a toggle for the load-new-items control and a way
 * to navigate back to home.
 */
package com.zalviren.carbon.view.home.pages.events.wall.comment;

import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentView;

public interface CommentListView extends BasePaginatedListFragmentView<Comment>
{
    // region SMART UPDATES

    void updateLoadNewItemsVisibility (boolean isVisible);

    // endregion

    // region OTHER

    void goToHome ();

    // endregion

}

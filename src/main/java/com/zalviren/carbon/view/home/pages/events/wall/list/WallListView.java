/*
 * Contract for the wall list screen: opening post details, navigating home, toggling the
 * load-new-items prompt and clearing the post input.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list;

import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentView;

public interface WallListView extends BasePaginatedListFragmentView<Post> {

	void openPostDetail(Post post, boolean isFocusCommentInput);

	void goToHome();

	void updateLoadNewItemsVisibility(boolean isVisible);

	void clearPostInput();
}

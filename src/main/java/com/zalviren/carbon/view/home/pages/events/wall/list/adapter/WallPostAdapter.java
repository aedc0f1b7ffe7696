/*
 * Binds posts into item_wall_post rows through WallPostViewHolder, formatting dates in the
 * timezone given at construction. Four tap targets report to the listener: the row and the comment
 * area both open the post, the latter asking for the comment input to be focused.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Post;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;

public class WallPostAdapter extends BaseRecyclerAdapter<Post, WallPostViewHolder> {

    public interface PostActionListener {

        void onPostClick(Post post, boolean isFocusCommentInput);

        void onLikeClick(Post post);

        void onOptionsClick(Post post, boolean isMine);
    }

    private final String timezone;
    private final PostActionListener listener;

    public WallPostAdapter(String timezone, PostActionListener listener) {
        this.timezone = timezone;
        this.listener = listener;
    }

    @Override
    protected WallPostViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new WallPostViewHolder(inflateHolderView(parent, R.layout.item_wall_post));
    }

    @Override
    public void onBindViewHolder(@NonNull WallPostViewHolder holder, int position) {
        Post post = itemList.get(position);
        // bind runs before the listeners are set, so isMine is already up to date for the options
        // tap.
        holder.bind(post, timezone);
        holder.itemView.setOnClickListener(v -> listener.onPostClick(post, false));
        holder.linearComment.setOnClickListener(v -> listener.onPostClick(post, true));
        holder.linearLike.setOnClickListener(v -> listener.onLikeClick(post));
        // isMine is read at tap time, so it reflects the holder's latest bind rather than the post
        // captured here.
        holder.imageMoreDots.setOnClickListener(v -> listener.onOptionsClick(post, holder.isMine()));
    }
}

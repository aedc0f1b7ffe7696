/*
 * Binds each comment row: the author's name and avatar, the caption, the creation time in the
 * event's timezone, and an options button that shows only on the signed-in user's own comments.
 * The author is looked up through WallPostViewHolder.getAuthor by attendee id and user id. When no
 * author is found, the name is blank, the avatar is cleared and the options stay hidden. Tapping
 * the options passes that row's comment to the listener the list fragment supplied.
 */
package com.zalviren.carbon.view.home.pages.events.wall.comment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.pages.events.wall.list.adapter.WallPostViewHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

/**
 * A post's comments; the options of my own comment delete it.
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment, CommentAdapter.CommentViewHolder> {

    /**
     * Day without a leading zero, short month, then 24-hour time: a comment made at 09:05 on 3
     * March shows as "3 Mar, 09:05".
     */
    private static final String DATE_PATTERN = "d MMM, HH:mm";

    private final String timezone;
    private final ItemClickListener<Comment> deleteClickListener;

    public CommentAdapter(String timezone, ItemClickListener<Comment> deleteClickListener) {
        this.timezone = timezone;
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    protected CommentViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflateHolderView(parent, R.layout.item_comment));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        Comment comment = itemList.get(position);
        User author = WallPostViewHolder.getAuthor(comment.getAttendeeId(), comment.getUserId());
        // Set to blank rather than skipped, because a recycled row still holds the name of the
        // comment it showed before.
        holder.textName.setText(author != null ? author.getFullName() : "");
        if (author != null && TextUtilsFrame.isNotEmpty(author.getPictureUrl()))
            GlideProvider.loadImage(holder.itemView.getContext(), author.getPictureUrl(), holder.imageAvatar);
        else
            holder.imageAvatar.setImageDrawable(null);
        holder.textCaption.setText(comment.getCaption());
        holder.textDate.setText(DateHelper.formatDate(comment.getCreatedAt(), DATE_PATTERN, timezone));
        // Compares the resolved author's id with the signed-in user's id; an author that could not
        // be found never counts as mine.
        boolean mine = author != null && author.getId() == SessionManager.getCurrentUser().getId();
        holder.imageMoreDots.setVisibility(mine ? View.VISIBLE : View.GONE);
        // Set on every bind so the listener carries this row's comment and not the one the
        // recycled row held before; it is attached even when the button is hidden.
        holder.imageMoreDots.setOnClickListener(v -> deleteClickListener.onItemClicked(comment));
    }

    static class CommentViewHolder extends BaseRecyclerViewHolder {

        final ImageView imageAvatar;
        final TextView textName;
        final TextView textCaption;
        final TextView textDate;
        final View imageMoreDots;

        CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            imageAvatar = itemView.findViewById(R.id.image_avatar);
            textName = itemView.findViewById(R.id.text_name);
            textCaption = itemView.findViewById(R.id.text_caption);
            textDate = itemView.findViewById(R.id.text_date);
            imageMoreDots = itemView.findViewById(R.id.image_more_dots);
        }
    }
}

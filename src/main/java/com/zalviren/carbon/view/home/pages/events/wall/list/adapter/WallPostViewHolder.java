/*
 * bind fills every view from a Post on each call, so a recycled holder keeps nothing from its
 * previous post. The author comes from getAuthor, which reads the default Realm store. bind also
 * records whether that author is the session user, which isMine then reports to the adapter's
 * options tap. Dates use a fixed pattern in the event timezone, and the picture view is hidden
 * when the post has no picture URL.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.realm.Realm;

/**
 * One post: its author, caption, picture, counts and the like/comment/options controls. The post
 * detail shows its post through the same holder.
 */
public class WallPostViewHolder extends BaseRecyclerViewHolder {

    /**
     * Read as a java.text date pattern, this gives, for example, 5 Mar, 14:07: an unpadded day, a
     * short month and a 24-hour time.
     */
    private static final String DATE_PATTERN = "d MMM, HH:mm";

    private final ImageView imageAvatar;
    private final TextView textName;
    private final TextView textTitle;
    private final TextView textCompany;
    private final TextView textDate;
    private final TextView textCaption;
    private final ImageView imagePost;
    private final TextView textLikeCount;
    private final TextView textLike;
    /**
     * Package-private so WallPostAdapter, in the same package, can attach the tap listeners.
     */
    final View linearLike;
    final View linearComment;
    final View imageMoreDots;

    /**
     * Rewritten on every bind; false when no author is found.
     */
    private boolean mine;

    public WallPostViewHolder(@NonNull View itemView) {
        super(itemView);
        imageAvatar = itemView.findViewById(R.id.image_avatar);
        textName = itemView.findViewById(R.id.text_name);
        textTitle = itemView.findViewById(R.id.text_title);
        textCompany = itemView.findViewById(R.id.text_company);
        textDate = itemView.findViewById(R.id.text_date);
        textCaption = itemView.findViewById(R.id.text_caption);
        imagePost = itemView.findViewById(R.id.image_post);
        textLikeCount = itemView.findViewById(R.id.text_like_count);
        textLike = itemView.findViewById(R.id.text_like);
        linearLike = itemView.findViewById(R.id.linear_like);
        linearComment = itemView.findViewById(R.id.linear_comment);
        imageMoreDots = itemView.findViewById(R.id.image_more_dots);
    }

    public void bind(Post post, String timezone) {
        User author = getAuthor(post.getAttendeeId(), post.getUserId());
        // Compares user ids, so a post counts as the user's own only when its author's id equals
        // the session user's id.
        mine = author != null && author.getId() == SessionManager.getCurrentUser().getId();
        // Without an author the texts become empty rather than staying unchanged, so a recycled
        // row drops the previous author.
        textName.setText(author != null ? author.getFullName() : "");
        textTitle.setText(author != null ? author.getTitle() : "");
        textCompany.setText(author != null ? author.getCompany() : "");
        if (author != null && TextUtilsFrame.isNotEmpty(author.getPictureUrl()))
            GlideProvider.loadImage(itemView.getContext(), author.getPictureUrl(), imageAvatar);
        else
            imageAvatar.setImageDrawable(null);
        textDate.setText(DateHelper.formatDate(post.getCreatedAt(), DATE_PATTERN, timezone));
        textCaption.setText(post.getCaption());
        boolean hasPicture = TextUtilsFrame.isNotEmpty(post.getPictureUrl());
        // The visibility is set before any load, so a post without a picture leaves no empty gap.
        imagePost.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
        if (hasPicture) GlideProvider.loadImage(itemView.getContext(), post.getPictureUrl(), imagePost);
        textLikeCount.setText(ResourceHelper.getFormattedString(R.string.wall_like_count, post.getLikeCount()));
        textLike.setText(post.isLiked() ? R.string.wall_liked : R.string.wall_like);
        // The selected state follows the liked flag, so a state-based background on the like area
        // can mark a liked post.
        linearLike.setSelected(post.isLiked());
    }

    /**
     * The user behind an event attendee, or else the author's user, as stored, or null.
     */
    public static User getAuthor(long attendeeId, long userId) {
        // try-with-resources closes the Realm instance on every return. Results are copied out
        // with copyFromRealm because managed objects can no longer be read once their Realm is
        // closed.
        try (Realm realm = Realm.getDefaultInstance()) {
            Attendee attendee = realm.where(Attendee.class).equalTo("id", attendeeId).findFirst();
            // When an attendee matches, its user is returned even if that user is null, and userId
            // is not tried. For example, a post with an unknown attendeeId and a stored userId 42
            // falls through and returns user 42.
            if (attendee != null) return realm.copyFromRealm(attendee).getUser();
            User user = realm.where(User.class).equalTo("id", userId).findFirst();
            return user != null ? realm.copyFromRealm(user) : null;
        }
    }

    /**
     * True when the shown post is the signed-in user's own: it can be deleted, not reported.
     */
    public boolean isMine() {
        return mine;
    }
}

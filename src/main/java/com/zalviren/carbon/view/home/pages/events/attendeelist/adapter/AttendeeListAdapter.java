/*
 * Binds a flat list of Attendee items to a RecyclerView with two kinds of row: section headers and
 * attendee rows. A header shows only the upper-cased first letter of the user's full name. An
 * attendee row shows avatar, name, title, company and badge count, plus either connection details
 * or an action button. The two listeners passed to the constructor are attached once, when each
 * attendee holder is created, not on every bind. The timezone is applied to the connection time
 * before the elapsed-time text is computed.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.pages.events.agenda.adapter.HeaderViewHolder;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter.AttendeeViewHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

/**
 * Attendee rows under section headers (list item type 1); the row's button connects or contacts.
 */
public class AttendeeListAdapter extends BaseRecyclerAdapter<Attendee, BaseRecyclerViewHolder> {
    /**
     * Used to convert a connection's connectedAt into this timezone before measuring how long ago
     * it was.
     */
    private final String timezone;
    private final ItemClickListener<Attendee> itemClickListener;
    private final ItemClickListener<Attendee> addClickListener;

    public AttendeeListAdapter(String timezone, ItemClickListener<Attendee> itemClickListener, ItemClickListener<Attendee> addClickListener) {
        this.timezone = timezone;
        this.itemClickListener = itemClickListener;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only list item type 1 is a header, and every other value maps to view type 2. For
        // example, a type of 0 or 3 becomes an attendee row, so initViewHolder only has to test
        // for 1.
        return itemList.get(position).getListItemType() == 1 ? 1 : 2;
    }

    @Override
    protected BaseRecyclerViewHolder initViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(inflateHolderView(parent, R.layout.item_header_attendee));
        }
        final AttendeeViewHolder holder = new AttendeeViewHolder(inflateHolderView(parent, R.layout.item_attendee));
        // Wired once per holder rather than per bind: the whole row goes to itemClickListener, and
        // only the action text goes to addClickListener.
        ListUtils.setItemClickListener(holder.itemView, holder, itemClickListener, itemList);
        ListUtils.setItemClickListener(holder.textAddCheck, holder, addClickListener, itemList);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        final Attendee attendee = itemList.get(position);
        final User user = attendee.getUser();
        if (holder instanceof HeaderViewHolder) {
            // Only headers tolerate a missing user or an empty name, which show an empty string;
            // "anna" shows "A". Attendee rows below read user without a null check, so every
            // non-header item must carry a user.
            final String name = user != null ? user.getFullName() : null;
            ((HeaderViewHolder) holder).textHeader.setText(TextUtilsFrame.isNotEmpty(name) ? name.substring(0, 1).toUpperCase() : "");
            return;
        }
        final AttendeeViewHolder viewHolder = (AttendeeViewHolder) holder;
        // Avatar is cropped to a circle while loading.
        GlideProvider.loadImage(viewHolder.imageAvatar.getContext(), user.getPictureUrl(), viewHolder.imageAvatar, RequestOptions.circleCropTransform());
        viewHolder.textFullName.setText(user.getFullName());
        TextUtilsFrame.setTextOrGone(user.getTitle(), viewHolder.textTitle);
        TextUtilsFrame.setTextOrGone(user.getCompany(), viewHolder.textCompany);
        viewHolder.swapBadges(attendee.getBadges());
        final Connection connection = attendee.getConnection();
        // Three exclusive states. The current user's own row hides both the friend details and the
        // button. A friend with a connection shows the details and hides the button. Anyone else
        // hides the details and shows the button.
        if (user.getId() == SessionManager.getCurrentUser().getId()) {
            viewHolder.linearAttendeeFriend.setVisibility(View.GONE);
            viewHolder.textAddCheck.setVisibility(View.GONE);
        } else if (attendee.isFriend() && connection != null) {
            viewHolder.textAddCheck.setVisibility(View.GONE);
            // Elapsed text runs from the connection time, converted into the given timezone, up to
            // the current date.
            viewHolder.textAddedDate.setText(DateHelper.getElapsedTimeText(DateHelper.getCurrentDate(),
                    DateHelper.toDateInTimezone(connection.getConnectedAt(), timezone)));
            // Each of the three icons is shown only when its flag on the connection is set.
            viewHolder.imageOneToOne.setVisibility(connection.hasMeeting() ? View.VISIBLE : View.GONE);
            viewHolder.imageNote.setVisibility(connection.hasNote() ? View.VISIBLE : View.GONE);
            viewHolder.imageFavorite.setVisibility(connection.isBookmarked() ? View.VISIBLE : View.GONE);
            viewHolder.linearAttendeeFriend.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linearAttendeeFriend.setVisibility(View.GONE);
            viewHolder.textAddCheck.setVisibility(View.VISIBLE);
            // Label precedence: a ghost user always gets contact. Otherwise a pending request
            // whose source is the current user reads as sent. Everything else, including a pending
            // request from the other side, reads as connect.
            viewHolder.textAddCheck.setText(user.isGhost() ? R.string.attendee_dialog_contact
                    : attendee.isPending() && attendee.isSourceMyself() ? R.string.attendee_sent : R.string.attendee_dialog_connect);
        }
    }
}

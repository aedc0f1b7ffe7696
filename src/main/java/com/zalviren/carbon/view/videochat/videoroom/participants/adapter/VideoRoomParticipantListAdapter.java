/*
 * Recycler adapter that shows attendees as participant rows, using the shared attendee row layout
 * and view holder. Each row shows an avatar, the full name, a title and a company that are hidden
 * when absent, no badges and no friend mark, and one button. The button's text depends on the
 * viewer's connection with that user. The adapter keeps its own shallow copy of the given list.
 * Taps on the row and taps on the button go to two separate listeners.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter.AttendeeViewHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import java.util.ArrayList;

public class VideoRoomParticipantListAdapter extends BaseRecyclerAdapter<AttendeeItem, AttendeeViewHolder> {
    private final ItemClickListener<AttendeeItem> itemClickListener;
    private final ItemClickListener<AttendeeItem> addClickListener;

    public VideoRoomParticipantListAdapter(String timezone, ArrayList<AttendeeItem> attendeeList,
                                           ItemClickListener<AttendeeItem> itemClickListener,
                                           ItemClickListener<AttendeeItem> addClickListener) {
        this.itemClickListener = itemClickListener;
        this.addClickListener = addClickListener;
        // With a null list, the constructor leaves itemList as it is.
        if (attendeeList != null) {
            itemList = new ArrayList<>(attendeeList);
        }
    }

    @Override
    protected AttendeeViewHolder initViewHolder(ViewGroup parent, int viewType) {
        final AttendeeViewHolder holder = new AttendeeViewHolder(inflateHolderView(parent, R.layout.item_attendee));
        // Listeners are attached once, when the holder is created, not on each bind. ListUtils
        // receives the holder and itemList together.
        ListUtils.setItemClickListener(holder.itemView, holder, itemClickListener, itemList);
        ListUtils.setItemClickListener(holder.textAddCheck, holder, addClickListener, itemList);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeeViewHolder holder, int position) {
        final User user = itemList.get(position).getUser();
        GlideProvider.loadImage(holder.imageAvatar.getContext(), user.getPictureUrl(), holder.imageAvatar, RequestOptions.circleCropTransform());
        holder.textFullName.setText(user.getFullName());
        TextUtilsFrame.setTextOrGone(user.getTitle(), holder.textTitle);
        TextUtilsFrame.setTextOrGone(user.getCompany(), holder.textCompany);
        // Badges are cleared and the friend area is hidden on every bind, so a recycled holder
        // keeps nothing from its previous row.
        holder.swapBadges(null);
        holder.linearAttendeeFriend.setVisibility(View.GONE);
        // The row's button connects with a stranger, shows my request as sent, and opens the
        // connection with anyone else.
        final Connection connection = user.getConnection();
        final long myId = SessionManager.getCurrentUser().getId();
        // The button is hidden only on the viewer's own row, where the user id equals the session
        // user's id.
        holder.textAddCheck.setVisibility(user.getId() == myId ? View.GONE : View.VISIBLE);
        // Worked case with myId 7: no connection gives Connect. A pending connection with sourceId
        // 7 gives Sent. A pending connection with sourceId 9, or any status other than "pending",
        // gives Details.
        holder.textAddCheck.setText(connection == null ? R.string.attendee_dialog_connect
                : "pending".equals(connection.getStatus()) && connection.getSourceId() == myId ? R.string.attendee_sent : R.string.details);
    }
}

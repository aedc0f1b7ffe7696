/*
 * Shows the people who liked a post, reusing the attendee row layout and its holder. Each bind
 * fills avatar, name, title and company from the liker's user, or blanks them when there is no
 * user, and hides the row's three attendee-only views. A row tap hands that liker to the listener
 * given in the constructor.
 */
package com.zalviren.carbon.view.home.pages.events.wall.likerlist.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter.AttendeeViewHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

/**
 * The people who liked a post, in attendee rows.
 */
public class LikerListAdapter extends BaseRecyclerAdapter<MiniAttendee, AttendeeViewHolder> {

    private final ItemClickListener<MiniAttendee> itemClickListener;

    public LikerListAdapter(ItemClickListener<MiniAttendee> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected AttendeeViewHolder initViewHolder(ViewGroup parent, int viewType) {
        return new AttendeeViewHolder(inflateHolderView(parent, R.layout.item_attendee));
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeeViewHolder holder, int position) {
        // Holders are recycled, so every view written in one branch is also reset in the other, or
        // a row could keep the previous liker's data.
        final MiniAttendee liker = itemList.get(position);
        final User user = liker.getUser();
        if (user != null) {
            // The avatar is loaded with Glide's circle-crop transform, so it shows as a round
            // image.
            GlideProvider.loadImage(holder.imageAvatar.getContext(), user.getPictureUrl(), holder.imageAvatar, RequestOptions.circleCropTransform());
            holder.textFullName.setText(user.getFullName());
            TextUtilsFrame.setTextOrGone(user.getTitle(), holder.textTitle);
            TextUtilsFrame.setTextOrGone(user.getCompany(), holder.textCompany);
        } else {
            // With no user, any Glide request on the avatar view is cleared, so an image loaded
            // for an earlier row cannot appear here.
            Glide.with(holder.imageAvatar.getContext()).clear(holder.imageAvatar);
            holder.textFullName.setText(null);
            holder.textTitle.setVisibility(View.GONE);
            holder.textCompany.setVisibility(View.GONE);
        }
        // The add, friend and badge views are hidden on every bind, whatever the user, so a liker
        // row never shows them.
        holder.textAddCheck.setVisibility(View.GONE);
        holder.linearAttendeeFriend.setVisibility(View.GONE);
        holder.textBadges.setVisibility(View.GONE);
        // The lambda captures the liker of this bind, so after recycling a tap reports the row's
        // current item, not an earlier one.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(liker));
    }
}

/*
 * Holder for one attendee row. ButterKnife fills its public view fields, which the adapter then
 * sets directly while binding; swapBadges shows the badge count.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Badge;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.utils.ListUtils;

import java.util.List;

public class AttendeeViewHolder extends BaseRecyclerViewHolder {
    @BindView(R.id.image_avatar)
    public ImageView imageAvatar;
    @BindView(R.id.text_full_name)
    public TextView textFullName;
    @BindView(R.id.text_title)
    public TextView textTitle;
    @BindView(R.id.text_company)
    public TextView textCompany;
    /**
     * Action text showing contact, sent or connect; it is also the click target for the adapter's
     * add listener.
     */
    @BindView(R.id.text_add_check)
    public TextView textAddCheck;
    @BindView(R.id.text_added_date)
    public TextView textAddedDate;
    @BindView(R.id.linear_attendee_friend)
    public View linearAttendeeFriend;
    @BindView(R.id.image_one_to_one)
    public ImageView imageOneToOne;
    @BindView(R.id.image_note)
    public ImageView imageNote;
    @BindView(R.id.image_favorite)
    public ImageView imageFavorite;
    @BindView(R.id.text_badges)
    public TextView textBadges;

    public AttendeeViewHolder(View view) {
        super(view);
    }

    /**
     * A null or empty list hides the count and clears its text. Otherwise the size is shown, so
     * three badges display "3".
     */
    public void swapBadges(List<Badge> badges) {
        textBadges.setVisibility(ListUtils.isNotEmpty(badges) ? View.VISIBLE : View.GONE);
        textBadges.setText(ListUtils.isNotEmpty(badges) ? String.valueOf(badges.size()) : "");
    }
}

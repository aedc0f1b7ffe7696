/*
 * Binds one participant row of a member list: name, title, company and two images are looked up by
 * ButterKnife ids, and the swipeable part of the row comes from SwipeViewHelper for the base
 * holder's swipe handling.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class ParticipantViewHolder extends BaseRecyclerViewHolder {

    @BindView(R.id.text_full_name)
    public TextView textFullName;
    @BindView(R.id.text_title)
    public TextView textTitle;
    @BindView(R.id.text_company)
    public TextView textCompany;
    @BindView(R.id.image_avatar)
    public ImageView imageAvatar;
    @BindView(R.id.image_selection)
    public ImageView imageSelection;

    public ParticipantViewHolder(View view) {
        super(view);
    }

    @Override
    public View getSwipeView() {
        // Hands this holder to the shared helper, which picks the view that swipes.
        return SwipeViewHelper.getSwipeView(this);
    }
}

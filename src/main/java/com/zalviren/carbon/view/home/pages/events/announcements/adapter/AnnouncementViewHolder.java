/*
 * Holds the title, message, date and end chevron views of one announcement row. The fields are
 * public because the adapter that fills them is in another package.
 */
package com.zalviren.carbon.view.home.pages.events.announcements.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

public class AnnouncementViewHolder extends BaseRecyclerViewHolder {

    public final TextView textTitle;
    public final TextView textMessage;
    public final TextView textDate;
    /**
     * The adapter shows it only for announcements that open a target and hides it otherwise.
     */
    public final ImageView imageChevronEnd;

    public AnnouncementViewHolder(View itemView) {
        super(itemView);
        textTitle = itemView.findViewById(R.id.text_title);
        textMessage = itemView.findViewById(R.id.text_message);
        textDate = itemView.findViewById(R.id.text_date);
        imageChevronEnd = itemView.findViewById(R.id.image_chevron_end);
    }
}

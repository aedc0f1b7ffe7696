/*
 * Header holder that adds a container and a text view for the device-local time. AgendaAdapter
 * fills and shows them only for hybrid or virtual events in another timezone, and hides the
 * container otherwise.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class VirtualHeaderViewHolder extends HeaderViewHolder {
    @BindView(R.id.holder_your_time)
    public View holderYourTime;
    @BindView(R.id.text_your_time)
    public TextView textYourTime;

    public VirtualHeaderViewHolder(final View view) {
        super(view);
    }

    @Override
    public View getSwipeView() {
        return SwipeViewHelper.getSwipeView(this);
    }
}

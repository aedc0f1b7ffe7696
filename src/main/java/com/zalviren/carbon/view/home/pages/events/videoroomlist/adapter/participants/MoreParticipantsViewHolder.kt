/*
 * Holds the participant-strip cell that shows a count of further participants. onBind puts
 * remainingCount into the video_room_remaining_participants format string, and the swipe view
 * comes from SwipeViewHelper.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.zalviren.carbon.R
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper

open class MoreParticipantsViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    @BindView(R.id.text_remaining)
    lateinit var textRemaining: TextView

    open fun onBind(remainingCount: Int) {
        textRemaining.text = ResourceHelper.getFormattedString(
                R.string.video_room_remaining_participants,
                remainingCount)
    }

    override fun getSwipeView(): View = SwipeViewHelper.getSwipeView(this)
}

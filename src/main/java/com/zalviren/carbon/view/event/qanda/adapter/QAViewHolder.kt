/*
 * Holds the views of one question row in a recycler list, bound by ButterKnife from the row
 * layout: a name, an avatar, the question text, a waiting-for-review label and a date.
 */
package com.zalviren.carbon.view.event.qanda.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.zalviren.carbon.R
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper

class QAViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    @BindView(R.id.text_name)
    internal lateinit var textName: TextView

    @BindView(R.id.image_avatar)
    internal lateinit var imageAvatar: ImageView

    @BindView(R.id.text_question)
    internal lateinit var textQuestion: TextView

    @BindView(R.id.text_waiting_for_review)
    internal lateinit var textWaitingReview: TextView

    @BindView(R.id.text_date)
    internal lateinit var textDate: TextView

    /**
     * Delegates to SwipeViewHelper to supply the view that moves when this row is swiped.
     */
    override fun getSwipeView(): View {
        return SwipeViewHelper.getSwipeView(this)
    }
}

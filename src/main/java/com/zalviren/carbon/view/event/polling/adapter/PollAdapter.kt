/*
 * Binds polls into list rows. Each row shows the poll's question, plus one inflated text row per
 * answer with the answer's vote count. Tapping an answer hands the poll id and answer id to the
 * onVote callback.
 */
package com.zalviren.carbon.view.event.polling.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Poll
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder
import com.drarerex.frame.provider.helper.ResourceHelper

class PollAdapter(private val onVote: (Long, Long) -> Unit) : BaseRecyclerAdapter<Poll, BaseRecyclerViewHolder>() {

    override fun initViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder =
            BaseRecyclerViewHolder(inflateHolderView(parent, R.layout.item_poll))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        val poll = itemList[position]
        holder.itemView.findViewById<TextView>(R.id.text_question)!!.text = poll.question
        val answers = holder.itemView.findViewById<ViewGroup>(R.id.linear_answers)!!
        // Rows are recycled, so answer rows left over from the previously bound poll must be
        // dropped before this poll's rows are added.
        answers.removeAllViews()
        val answeredId = poll.answeredId
        // A null answer list leaves the answer group empty.
        poll.answers?.forEach { answer ->
            val row = LayoutInflater.from(answers.context).inflate(R.layout.item_poll_answer, answers, false) as TextView
            row.text = ResourceHelper.getFormattedString(R.string.poll_answer_votes, answer.text, answer.voteCount)
            // Only the chosen answer is highlighted; for example, an answeredId of 7 selects the
            // row of the answer whose id is 7.
            row.isSelected = answer.id == answeredId
            // Rows accept taps only while the poll is both unanswered and active, so once any
            // answer is chosen every row of that poll is disabled.
            row.isEnabled = answeredId == null && poll.isActive
            row.setOnClickListener { onVote(poll.id, answer.id) }
            answers.addView(row)
        }
    }
}

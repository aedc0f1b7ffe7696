/*
 * Binds questions into list rows, showing an anonymity label, the question text and the time it
 * was created.
 */
package com.zalviren.carbon.view.event.qanda.adapter

import android.view.ViewGroup
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Question
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.DateHelper

class QAListAdapter : BaseRecyclerAdapter<Question, QAViewHolder>() {

    override fun initViewHolder(parent: ViewGroup?, viewType: Int): QAViewHolder {
        return QAViewHolder(inflateHolderView(parent, R.layout.item_q_a))
    }

    override fun onBindViewHolder(holder: QAViewHolder, position: Int) {
        val item = itemList[position]
        // Anonymous questions show the anonymous label; all others get blank text, so this adapter
        // writes no asker name into the row.
        holder.textName.text = if (item.isAnonymous) ResourceHelper.getString(R.string.q_a_anonymous) else ""
        holder.textQuestion.text = item.question
        // createdAt is in seconds. The pattern renders a time such as "Mar 5, 3:07 PM", with the
        // AM/PM marker from the aaa field.
        holder.textDate.text = DateHelper.formatDate(DateHelper.getDateFromSeconds(item.createdAt), "MMM d, h:mm aaa")
    }
}

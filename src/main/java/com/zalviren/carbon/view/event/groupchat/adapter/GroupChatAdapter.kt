/*
 * Fills item_group_chat rows from the adapter's message list with the creation date, body text,
 * and the name and avatar of the attendee behind each message. Swipe-to-dismiss is handed to
 * ItemSwipeHelper.
 */
package com.zalviren.carbon.view.event.groupchat.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.GroupChatMessage
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.bumptech.glide.request.RequestOptions
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.utils.DateHelper
import com.drarerex.frame.provider.widget.swipe.ItemSwipeHelper

class GroupChatAdapter: BaseRecyclerAdapter<GroupChatMessage, GroupChatViewHolder>() {

    override fun initViewHolder(parent: ViewGroup?, viewType: Int): GroupChatViewHolder {
        return GroupChatViewHolder(inflateHolderView(parent, R.layout.item_group_chat))
    }

    /**
     * Each bind looks up its user again through AttendeeHelper by attendee id. The placeholder
     * drawable is loaded into imageProfile first, and the attendee picture is then requested into
     * the same view. A recycled row therefore starts from the placeholder and never keeps the
     * previous row's avatar as its starting image. The findViewById calls use !!, so a layout
     * without these ids fails at bind time.
     */
    override fun onBindViewHolder(holder: GroupChatViewHolder, position: Int) {
        val item = itemList[position]

        // The pattern letters give an abbreviated month, the day without padding, and 12-hour time
        // with an am/pm marker, for example "Mar 5, 3:07 PM".
        holder.itemView.findViewById<TextView>(R.id.textDate)!!.text = DateHelper.formatDate(item.getCreatedAt(), "MMM d, h:mm aaa")
        holder.itemView.findViewById<TextView>(R.id.textMessage)!!.text = item.getBody()

        // Set avatar placeholder
        GlideProvider.loadDrawable(holder.itemView.context, R.drawable.ic_placeholder_avatar,
                holder.itemView.findViewById(R.id.imageProfile),
                RequestOptions.circleCropTransform(),
                RequestOptions().placeholder(R.drawable.ic_placeholder_avatar))

        // Get attendee user
        val user = AttendeeHelper.getUserFromAttendeeId(item.getAttendeeId())

        // Set attendee name
        holder.itemView.findViewById<TextView>(R.id.textName)!!.text = user.getFullName()

        // Set attendee avatar
        GlideProvider.loadImage(holder.itemView.context, user.getPictureUrl(), holder.itemView.findViewById(R.id.imageProfile),
                RequestOptions.circleCropTransform(),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_avatar))
    }

    /**
     * Both positions and the adapter go to ItemSwipeHelper, and its boolean result is returned
     * unchanged.
     */
    override fun onItemDismiss(fromPosition: Int, toPosition: Int): Boolean {
        return ItemSwipeHelper.onItemDismiss(this, fromPosition, toPosition)
    }
}

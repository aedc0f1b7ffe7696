/*
 * Adds nothing to BaseRecyclerViewHolder; it only passes the item view up.
 */
package com.zalviren.carbon.view.event.groupchat.adapter

import android.view.View
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder

class GroupChatViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView)

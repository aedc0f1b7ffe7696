/*
 * RecyclerView adapter for the call grid. Each row shows a participant's name, then passes the
 * row's render view and the participant to the callback supplied by the grid fragment. That
 * callback decides whether video is bound to the view.
 */
package com.zalviren.carbon.view.videochat.base.grid

import android.view.ViewGroup
import android.widget.TextView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.DefaultVideoRenderView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoChatParticipant
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder

class VideoChatGridAdapter(private val onBindVideo: (VideoChatParticipant, DefaultVideoRenderView) -> Unit) :
        BaseRecyclerAdapter<VideoChatParticipant, BaseRecyclerViewHolder>() {

    override fun initViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder =
            BaseRecyclerViewHolder(inflateHolderView(parent, R.layout.item_video_chat_tile))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        val participant = itemList[position]
        // The name is empty when the participant has no user or the user has no full name.
        holder.itemView.findViewById<TextView>(R.id.text_name)!!.text = participant.user?.fullName ?: ""
        // The !! makes a row layout without this view fail with a NullPointerException.
        onBindVideo(participant, holder.itemView.findViewById(R.id.video_render_view)!!)
    }
}

/*
 * Recycler adapter that inflates one video room card per item and routes taps on the card's join
 * button to the given listener, with the room of that row.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter

import android.view.ViewGroup
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter

class VideoRoomAdapter(private val joinClickListener: ItemClickListener<VideoRoom>) :
        BaseRecyclerAdapter<VideoRoom, VideoRoomViewHolder>() {

    override fun initViewHolder(parent: ViewGroup, viewType: Int): VideoRoomViewHolder {
        return VideoRoomViewHolder(inflateHolderView(parent, R.layout.item_video_room))
    }

    override fun onBindViewHolder(holder: VideoRoomViewHolder, position: Int) {
        val videoRoom = itemList[position]
        holder.onBind(videoRoom)
        // The listener is reassigned on every bind, so a recycled holder always reports the room
        // it currently shows.
        holder.buttonJoin.setOnClickListener { joinClickListener.onItemClicked(videoRoom) }
    }
}

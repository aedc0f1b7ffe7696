/*
 * Shows a fixed list of video rooms, each filled in by its holder, and reports a tapped room to
 * the given listener.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.adapter

import android.view.ViewGroup
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter

class LinkedVideoRoomListAdapter(itemList: ArrayList<VideoRoom>, private val itemClickListener: ItemClickListener<VideoRoom>) :
        BaseRecyclerAdapter<VideoRoom, InternalVideoRoomViewHolder>() {

    init {
        // The rooms are copied, so later changes to the caller's list do not reach the adapter.
        this.itemList = ArrayList(itemList)
    }

    override fun initViewHolder(parent: ViewGroup, viewType: Int): InternalVideoRoomViewHolder {
        return InternalVideoRoomViewHolder(inflateHolderView(parent, R.layout.item_internal_video_room))
    }

    override fun onBindViewHolder(holder: InternalVideoRoomViewHolder, position: Int) {
        val videoRoom = itemList[position]
        holder.onBind(videoRoom)
        // The listener receives the room that held this position when the row was bound.
        holder.itemView.setOnClickListener { itemClickListener.onItemClicked(videoRoom) }
    }
}

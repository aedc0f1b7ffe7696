/*
 * Shows up to four participant images followed, only when there are more participants, by one cell
 * with the remaining count. getItemCount caps the list, getItemViewType marks the capped extra
 * position as the "more" cell, and onBindViewHolder binds either a participant or the leftover
 * count.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoomParticipant
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder

class ParticipantImagesAdapter(private val participants: ArrayList<VideoRoomParticipant>) : RecyclerView.Adapter<BaseRecyclerViewHolder>() {

    private fun inflate(parent: ViewGroup, @LayoutRes layoutRes: Int) =
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    override fun getItemViewType(position: Int): Int =
            if (position == MAX_IMAGE_COUNT) TYPE_MORE else TYPE_IMAGE

    override fun getItemCount(): Int =
            if (participants.size > MAX_IMAGE_COUNT) MAX_IMAGE_COUNT + 1 else participants.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder =
            if (viewType == TYPE_MORE) MoreParticipantsViewHolder(inflate(parent, R.layout.item_more_participants))
            else ParticipantImageViewHolder(inflate(parent, R.layout.item_participant_image))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        when (holder) {
            is MoreParticipantsViewHolder -> holder.onBind(participants.size - MAX_IMAGE_COUNT)
            is ParticipantImageViewHolder -> holder.onBind(participants[position])
        }
    }

    companion object {
        private const val MAX_IMAGE_COUNT = 4
        private const val TYPE_IMAGE = 0
        private const val TYPE_MORE = 1
    }
}

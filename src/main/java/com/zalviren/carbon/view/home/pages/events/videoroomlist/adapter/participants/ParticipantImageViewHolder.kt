/*
 * Binds one participant avatar cell. onBind has Glide load the participant's pictureUrl into the
 * image with a circle crop, using the avatar placeholder drawable as the placeholder, and the
 * swipe view comes from SwipeViewHelper.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants

import android.view.View
import android.widget.ImageView

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoomParticipant
import com.bumptech.glide.request.RequestOptions
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper

open class ParticipantImageViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    @BindView(R.id.image)
    lateinit var image: ImageView

    open fun onBind(participant: VideoRoomParticipant) {
        GlideProvider.loadImage(
                image.context,
                participant.pictureUrl,
                image,
                RequestOptions.circleCropTransform(),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_avatar))
    }

    override fun getSwipeView(): View = SwipeViewHelper.getSwipeView(this)
}

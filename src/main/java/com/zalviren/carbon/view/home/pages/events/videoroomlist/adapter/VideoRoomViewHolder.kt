/*
 * Binds one video room into a list row: its name, its description with HTML reduced to plain text
 * by Jsoup, a rounded icon loaded by Glide, a join button, and a horizontal strip of overlapping
 * participant avatars. onBind is the entry point and calls setDescriptionText and setJoinButton.
 * Because the holder is reused across rows, each bind rebuilds the nested list's layout manager
 * and adapter but adds the overlap decoration only once.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants.OverlapDecoration
import com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants.ParticipantImagesAdapter
import com.bumptech.glide.request.RequestOptions
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

open class VideoRoomViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    @BindView(R.id.text_name)
    lateinit var textName: TextView

    @BindView(R.id.text_description)
    lateinit var textDescription: TextView

    @BindView(R.id.image_icon)
    lateinit var imageIcon: ImageView

    @BindView(R.id.button_join)
    lateinit var buttonJoin: Button

    @BindView(R.id.frame_image_list)
    lateinit var frameImageList: FrameLayout

    @BindView(R.id.recycler_image_list)
    lateinit var recyclerImageList: RecyclerView

    /**
     * Falls through to an empty string when the description is null or empty or yields no text, so
     * a reused row never shows the previous room's description; for example "<p>Hi <b>all</b></p>"
     * is shown as "Hi all".
     */
    private fun setDescriptionText(videoRoom: VideoRoom) {
        val description = videoRoom.description

        if (description != null) {
            if (TextUtilsFrame.isNotEmpty(description)) {
                // Description is HTML; show its plain text
                val element: Element? = Jsoup.parse(description)

                if (element != null) {
                    val processedText = element.text()

                    if (TextUtilsFrame.isNotEmpty(processedText)) {
                        textDescription.text = processedText
                        return
                    }
                }
            }
        }

        textDescription.text = ""
    }

    /**
     * Sets the enabled state and the label together, so the button's label always matches whether
     * it can be pressed.
     */
    private fun setJoinButton(buttonJoin: Button, isEnabled: Boolean, @StringRes stringRes: Int) {
        buttonJoin.isEnabled = isEnabled
        buttonJoin.text = ResourceHelper.getString(stringRes)
    }

    open fun onBind(videoRoom: VideoRoom) {
        textName.text = videoRoom.name ?: ""

        setDescriptionText(videoRoom)

        // Set image
        GlideProvider.loadImage(
                imageIcon.context,
                videoRoom.pictureUrl,
                imageIcon,
                GlideProvider.getRoundedCorners(R.dimen.video_chat_common_radius),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_square))

        // Set button; a full room stays joinable for view type 1
        if (videoRoom.status == "enabled") {
            // Worked case: with status "enabled" and isFull true, view type 0 gets a disabled
            // "full" button while view type 1 gets an enabled "available" one; any status other
            // than "enabled", null included, gets the disabled "closed" button.
            if (videoRoom.isFull && itemViewType != 1) {
                setJoinButton(buttonJoin, false, R.string.video_room_join_button_full)
            } else {
                setJoinButton(buttonJoin, true, R.string.video_room_join_button_available)
            }
        } else {
            setJoinButton(buttonJoin, false, R.string.video_room_join_button_closed)
        }

        // Setup participant images
        recyclerImageList.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

        // Without this check each rebind of a reused holder would stack another OverlapDecoration
        // and multiply the overlap; an existing decoration is only told to recompute its offsets.
        if (recyclerImageList.itemDecorationCount == 0) {
            recyclerImageList.addItemDecoration(OverlapDecoration())
        } else {
            recyclerImageList.invalidateItemDecorations()
        }

        // The participants are copied into a new ArrayList, so the adapter keeps its own list
        // rather than the entity's.
        val participants = ArrayList(videoRoom.participants)
        recyclerImageList.adapter = ParticipantImagesAdapter(participants)
    }

    override fun getSwipeView(): View = SwipeViewHelper.getSwipeView(this)
}

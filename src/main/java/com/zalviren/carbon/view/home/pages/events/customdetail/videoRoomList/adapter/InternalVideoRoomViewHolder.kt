/*
 * Binds one video room into a list row. onBind sets the name and passes the description to
 * setDescriptionText, which turns the HTML into plain text and shows the view only when readable
 * text remains. The swipe view comes from SwipeViewHelper.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.adapter

import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper

import org.jsoup.Jsoup

class InternalVideoRoomViewHolder(itemView: View) : CommonItemViewHolder(itemView) {
    @BindView(R.id.text_description)
    lateinit var textDescription: TextView

    // Shows the description as plain text parsed from its HTML, or hides the view when there is none
    private fun setDescriptionText(videoRoom: VideoRoom) {
        val description = videoRoom.description
        if (description != null && TextUtilsFrame.isNotEmpty(description)) {
            val element = Jsoup.parse(description)
            if (element != null) {
                val text = element.text()
                // Markup with no text content yields an empty string. For example "<p></p>" gives
                // "", so the row hides the view instead of showing a blank line.
                if (TextUtilsFrame.isNotEmpty(text)) {
                    textDescription.text = text
                    textDescription.visibility = View.VISIBLE
                    return
                }
            }
        }
        // Every path that does not return reaches this line, so a reused row never keeps the
        // previous room's description visible.
        textDescription.visibility = View.GONE
    }

    fun onBind(videoRoom: VideoRoom) {
        textName.text = videoRoom.name
        setDescriptionText(videoRoom)
    }

    override fun getSwipeView(): View? =
        SwipeViewHelper.getSwipeView(this)
}

/*
 * Item decoration that pulls every participant image after the first one left by 8 dp, so the
 * images overlap.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OverlapDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            // Converted to pixels with the screen density. Example: density 2.0 gives a left
            // offset of -16 px.
            outRect.left = -(view.resources.displayMetrics.density * OVERLAP_DP).toInt()
        }
    }

    companion object {
        private const val OVERLAP_DP = 8
    }
}

// Stand-in for the Amazon Chime SDK: a GL video render view (here it renders nothing), and the
// SDK's default one as a plain view.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView

interface EglVideoRenderView : VideoRenderView

class DefaultVideoRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), EglVideoRenderView

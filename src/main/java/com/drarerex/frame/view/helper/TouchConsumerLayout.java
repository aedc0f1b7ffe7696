package com.drarerex.frame.view.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that takes the touches its children leave, so they do not reach the views below.
 */
public class TouchConsumerLayout extends FrameLayout {

    public TouchConsumerLayout(Context context) {
        super(context);
    }

    public TouchConsumerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}

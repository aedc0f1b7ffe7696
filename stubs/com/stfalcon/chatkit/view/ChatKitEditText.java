// Stand-in for the ChatKit fork's ChatKitEditText: an EditText that reports the user's touches.
package com.stfalcon.chatkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ChatKitEditText extends AppCompatEditText {

    private UserTouchListener userTouchListener;

    public ChatKitEditText(Context context) {
        super(context);
    }

    public ChatKitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserTouchListener(UserTouchListener userTouchListener) {
        this.userTouchListener = userTouchListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (userTouchListener != null) {
            userTouchListener.onUserTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public interface UserTouchListener {
        void onUserTouch(MotionEvent event);
    }
}

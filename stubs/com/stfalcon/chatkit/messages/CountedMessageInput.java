// Stand-in for the ChatKit fork's CountedMessageInput: a MessageInput whose text field takes the
// fork's id "message_input".
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

public class CountedMessageInput extends MessageInput {

    public CountedMessageInput(Context context) {
        this(context, null);
    }

    public CountedMessageInput(Context context, AttributeSet attrs) {
        super(context, attrs, "message_input");
    }
}

// Stand-in for ChatKit (com.stfalcon:chatkit): the message input, a text field and a send button.
// Send hands the text to the InputListener and clears the field when it returns true; typing
// starts and stops (1.5 s after the last change) are reported to the TypingListener. The views
// take the library's ids ("messageInput", "messageSendButton") where the app's resources declare
// them.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.stfalcon.chatkit.view.ChatKitEditText;

public class MessageInput extends LinearLayout implements TextWatcher {

    private final ChatKitEditText inputEditText;
    private final ImageButton button;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputListener inputListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Runnable stopTyping = () -> {
        typing = false;
        if (typingListener != null) {
            typingListener.onStopTyping();
        }
    };

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        this(context, attrs, "messageInput");
    }

    /**
     * The styled attributes that ChatKit's MessageInput reads from attrs, such as hint, colors and
     * the attachment button, are ignored here. Only the text field and send button are built in
     * code, so no attachment button or attachments listener exists.
     */
    MessageInput(Context context, AttributeSet attrs, String inputIdName) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputEditText = new ChatKitEditText(context);
        inputEditText.setId(idFor(inputIdName));
        inputEditText.addTextChangedListener(this);
        addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        button = new ImageButton(context);
        button.setId(idFor("messageSendButton"));
        button.setImageResource(android.R.drawable.ic_menu_send);
        button.setEnabled(false);
        button.setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(inputEditText.getText())) {
                inputEditText.setText("");
            }
        });
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int idFor(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        button.setEnabled(s.length() > 0);
        if (s.length() > 0) {
            if (!typing) {
                typing = true;
                if (typingListener != null) {
                    typingListener.onStartTyping();
                }
            }
            handler.removeCallbacks(stopTyping);
            handler.postDelayed(stopTyping, 1500);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}

package com.drarerex.frame.provider.utils.exception;

/**
 * An expected failure whose message is meant for the user, optionally with a title and a payload
 * for the handler.
 */
public class OnPurposeException extends RuntimeException {

    private final String title;
    private final Object payload;

    public OnPurposeException(String message) {
        this(null, message);
    }

    public OnPurposeException(String title, String message) {
        this(title, message, null);
    }

    public OnPurposeException(String title, String message, Object payload) {
        super(message);
        this.title = title;
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public Object getPayload() {
        return payload;
    }
}

package com.drarerex.frame.provider.utils.exception;

/**
 * An expected failure whose message is meant for the user, optionally with the server's code, a
 * title and a payload for the handler.
 */
public class OnPurposeException extends RuntimeException {

    private final String code;
    private final String title;
    private final Object payload;

    public OnPurposeException(String message) {
        this(null, message);
    }

    public OnPurposeException(String code, String message) {
        this(code, message, null, null);
    }

    public OnPurposeException(String code, String message, String title, Object payload) {
        super(message);
        this.code = code;
        this.title = title;
        this.payload = payload;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Object getPayload() {
        return payload;
    }
}

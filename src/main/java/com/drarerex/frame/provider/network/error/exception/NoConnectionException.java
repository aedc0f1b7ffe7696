package com.drarerex.frame.provider.network.error.exception;

import java.io.IOException;

/**
 * Thrown by a request made while the device has no network connection.
 */
public class NoConnectionException extends IOException {

    public NoConnectionException(String message) {
        super(message);
    }
}

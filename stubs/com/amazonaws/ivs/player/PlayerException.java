// Stand-in for the Amazon IVS player SDK: a player error.
package com.amazonaws.ivs.player;

public class PlayerException extends Exception {

    private final ErrorType errorType;

    PlayerException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}

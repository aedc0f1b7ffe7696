/*
 * Plain mutable holder that pairs an error message with an integer error type; nothing here limits
 * which type values may be used.
 */
package com.zalviren.carbon.model.entity;

public class Error {

    private String errorMessage;
    private int errorType;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}

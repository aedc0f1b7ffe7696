package com.drarerex.frame.provider.network.error.exception;

/**
 * The answer carried no content.
 */
public class NoContentException extends RuntimeException {
}

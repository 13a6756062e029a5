package com.norbevik.exception;

/**
 * A server answered, but not with what was asked for.
 */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}

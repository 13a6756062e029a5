package com.norbevik.exception;

/**
 * The network or the server could not be reached, or the exchange broke off.
 */
public class TransportException extends Exception {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.norbevik.exception;

public class ErrorResponceException extends Exception {
    public static String TIME_API_ERROR = "TIME_API_ERROR";

    /**
     * Field errorResponseCode
     */
    public String errorResponseCode;

    /**
     * Constructor ErrorResponceException creates a new ErrorResponceException instance.
     * 
     * @param message of type String
     * @param errorResponseCode of type String
     */
    public ErrorResponceException(String message, String errorResponseCode) {
        super(message);
        this.errorResponseCode = errorResponseCode;
    }

    /**
     * Constructor ErrorResponceException creates a new ErrorResponceException instance.
     * 
     * @param message of type String
     * @param cause of type Throwable
     * @param errorResponseCode of type String
     */
    public ErrorResponceException(String message, Throwable cause, String errorResponseCode) {
        super(message);
        // The cause can be set only once per Throwable, and it is set here, so a later initCause
        // call on this exception throws.
        initCause(cause);
        this.errorResponseCode = errorResponseCode;
    }

    /**
     * @return the message, followed by the cause if there is one
     */
    @Override
    public String toString() {
        // Leaves out this class's name but keeps the cause's. For example, message "bad time" with
        // an IOException cause "reset" gives "bad time: java.io.IOException: reset".
        return getCause() != null ? getLocalizedMessage() + ": " + getCause() : getLocalizedMessage();
    }
}

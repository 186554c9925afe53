package com.obtalia.reloaded.networking.exceptions;

/**
 * Thrown when the server answered, but the answer is an error or cannot be read.
 */
public class DataException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }
}

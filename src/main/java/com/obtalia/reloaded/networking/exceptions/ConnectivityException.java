package com.obtalia.reloaded.networking.exceptions;

/**
 * Thrown when a request got no answer from the server (no connection, timeout, refused).
 */
public class ConnectivityException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectivityException() {
        super();
    }
}

package com.obtalia.reloaded.networking.exceptions;

/**
 * Thrown when a download was terminated before an answer arrived (for example because its thread
 * was interrupted). No answer arrived, so it is a kind of connectivity failure.
 */
public class TerminatedException extends ConnectivityException {

    private static final long serialVersionUID = 1L;

    public TerminatedException() {
        super();
    }
}

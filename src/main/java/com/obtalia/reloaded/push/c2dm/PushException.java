package com.obtalia.reloaded.push.c2dm;

/**
 * A push registration step that failed: no registration stored, or the push server's call or
 * answer went wrong. The message says which.
 */
public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }
}
